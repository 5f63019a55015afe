/*
 * Builds Universal Image Loader option sets from one shared base and displays network images. Each
 * ImageView is tagged with the URL it was last asked to show. The tag makes a repeat request for
 * the same URL return early, and the listener clears it when a load fails or is cancelled so that
 * a later call retries.
 */
package com.evrinor.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lordemex.ui.WQXApplication;

public class ImageLoaderUtil {

    /**
     * your base image options
     * 
     * @return
     */
    private static DisplayImageOptions.Builder getBaseImageOption() {
        // The base caches in memory and on disk, scales to exactly the target size and decodes as
        // RGB_565, which uses two bytes per pixel instead of the four used by ARGB_8888.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    /**
     * Download your image options
     * 
     * @return
     */
    public static DisplayImageOptions.Builder getDownloadImageOption() {
        // Uses the same base with memory caching turned off, so a downloaded bitmap is kept on
        // disk only.
        return getBaseImageOption()
                .cacheInMemory(false);
    }

    /**
     * your protocol image options
     * 
     * @param imageRes
     * @return
     */
    public static DisplayImageOptions.Builder getImageOptionsBuilder(int imageRes) {
        // One resource serves as the empty-URL, loading and failure image.
        return getBaseImageOption().showImageForEmptyUri(imageRes).showImageOnLoading(imageRes)
                .showImageOnFail(imageRes);
    }

    /**
     * 加载网络图片, 统一管理ImageView和ImageLoading
     * 
     * @param imageView
     * @param url
     * @param options
     */
    public static void displayImage(ImageView imageView, String url, DisplayImageOptions options) {
        // The literal string "null", in any letter case, counts as an empty URL.
        if (TextUtils.isEmpty(url) || "null".equalsIgnoreCase(url)) {
            // 当url为空时显示的图片，可直接setImageResource
            if (options != null && options.shouldShowImageForEmptyUri()) {
                imageView.setImageDrawable(options.getImageForEmptyUri(WQXApplication.getRes()));
                // Clearing the tag means the next non-empty URL is never skipped by the check
                // below.
                imageView.setTag(null);
            }
        }
        else {
            // The comparison ignores case, so "A.PNG" followed by "a.png" counts as the same URL
            // and the second call does nothing.
            if (imageView.getTag() != null
                    && String.valueOf(imageView.getTag()).equalsIgnoreCase(url)) {
                return;
            }

            ImageLoader imageLoader = ImageLoader.getInstance();

            String currentLoadUri = imageLoader.getLoadingUriForView(imageView);
            String cacheUri = "";
            if (!TextUtils.isEmpty(currentLoadUri) && !currentLoadUri.equalsIgnoreCase(cacheUri)) {
                // 该View正在加载其他图片时取消当前加载
                imageLoader.cancelDisplayTask(imageView);
            }

            // The tag is set before loading starts, so a second call with the same URL during the
            // load returns early instead of queuing another task.
            imageView.setTag(url);
            // 如果图片已经被加载到对应key的内存里，不会进入SimpleImageLoadingListener
            Bitmap bitmap = imageLoader.getMemoryCache().get(cacheUri);
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageLoader.displayImage(url, imageView, options,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
                                if (view != null) {
                                    // Dropping the tag lets a later call with the same URL try
                                    // again instead of being skipped.
                                    view.setTag(null);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                    Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                if (view != null) {
                                    view.setTag(null);
                                }
                            }
                        });
            }
        }
    }

}
