/*
 * Renders the Activity's decor view into an ARGB_8888 bitmap and inserts it into the MediaStore
 * image collection.
 */
package com.lordemex.ui.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

/**
 * 截屏
 */
public class ScreenUtil {

    /**
     * 把当前界面画成图片存入系统相册，成功返回 true
     */
    public static boolean takeScreenShot(Activity activity) {
        try {
            View view = activity.getWindow().getDecorView();
            // Before the first layout the decor view is 0 wide or high and createBitmap would
            // throw, so this returns false instead.
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                return false;
            }
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                    "screenshot_" + System.currentTimeMillis(), null);
            bitmap.recycle();
            // insertImage returns null on failure. The bitmap is recycled beforehand because
            // MediaStore has already stored the image.
            return uri != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
