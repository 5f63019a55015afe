/*
 * Maps an integer style code to an xUtils ImageOptions that sets crop, corner radius, scale type
 * and the placeholder shown while loading or after failure. The avatar styles share one helper and
 * differ only in radius and placeholder. It also reads local files into Bitmaps.
 */
package com.lordemex.ui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lordemex.ui.R;

import java.io.File;

import org.xutils.image.ImageOptions;

/**
 * xUtils 图片加载参数
 */
public class ImageUtils {

    /**
     * 按样式取 ImageOptions
     * <p> 1、2、3、4、6、65：圆形头像（半径依次 30、25、20、35、15、30dp）
     * <p> 5、7：身份证正反面；8：银行卡背景；9：资讯封面；其他（-1）：普通图片
     */
    public static ImageOptions getImageOptions(int style) {
        switch (style) {
            case 1:
            case 65:
                // Style 65 builds exactly the same options as style 1.
                return avatar(30, R.mipmap.ic_default_avatar);
            case 2:
                return avatar(25, R.mipmap.ic_default_avatars);
            case 3:
                return avatar(20, R.mipmap.ic_default_avatar);
            case 4:
                return avatar(35, R.mipmap.ic_default_avatar);
            case 6:
                return avatar(15, R.mipmap.ic_default_avatars);
            case 5:
            case 7:
                // Stretched with FIT_XY to fill the view, with pic_default shown both while
                // loading and on failure.
                return new ImageOptions.Builder().setCrop(true)
                        .setLoadingDrawableId(R.mipmap.pic_default).setFailureDrawableId(R.mipmap.pic_default)
                        .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            case 8:
                // No loading or failure drawable is set, so the view stays empty until the image
                // arrives; corners are rounded by 5dp converted to pixels.
                return new ImageOptions.Builder().setRadius(SizeUtils.dip2px(5)).setCrop(true)
                        .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            case 9:
                return new ImageOptions.Builder().setCrop(true)
                        .setLoadingDrawableId(R.mipmap.pic_order_default).setFailureDrawableId(R.mipmap.pic_order_default)
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
            default:
                return new ImageOptions.Builder()
                        .setLoadingDrawableId(R.mipmap.pic_order_default).setFailureDrawableId(R.mipmap.pic_order_default)
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
        }
    }

    /**
     * The radius is given in dp and converted by SizeUtils.dip2px, so radius 30 at density 2
     * becomes 60 px. The same drawable serves as both loading and failure placeholder.
     */
    private static ImageOptions avatar(int radiusDp, int defaultRes) {
        return new ImageOptions.Builder().setRadius(SizeUtils.dip2px(radiusDp)).setCrop(true)
                .setLoadingDrawableId(defaultRes).setFailureDrawableId(defaultRes)
                .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
    }

    /**
     * 读取本地图片，文件不存在时返回 null
     */
    public static Bitmap getDiskBitmap(String path) {
        // A null or missing path returns null without touching BitmapFactory. A file that exists
        // but can't be decoded also yields null, and the image is decoded at full size.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
