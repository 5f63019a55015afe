// Stand-in for the youth Banner library's Banner (not served by any registry): a ViewPager of
// ImageViews, each image loaded through the app's OnLoadImageListener; a click reports the page
// position counted from 1, as the library does. No indicator, titles or auto play.
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.listener.OnLoadImageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Only setImages and setOnBannerClickListener take effect in this stub; the gravity, auto-play,
 * delay and style setters keep nothing, whereas the library applies them to the banner.
 */
public class Banner extends FrameLayout {
    private final ViewPager viewPager;
    private List<?> urls = new ArrayList<>();
    private OnLoadImageListener loadImageListener;
    private OnBannerClickListener bannerClickListener;

    public Banner(Context context) {
        super(context);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setIndicatorGravity(int gravity) {
    }

    public void isAutoPlay(boolean autoPlay) {
    }

    public void setDelayTime(int delayTime) {
    }

    public void setBannerStyle(int style) {
    }

    public void setImages(List<?> urls, List<String> titles, OnLoadImageListener listener, boolean showTitle) {
        this.urls = urls;
        this.loadImageListener = listener;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return Banner.this.urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView view = new ImageView(getContext());
                container.addView(view);
                if (loadImageListener != null) loadImageListener.OnLoadImage(view, Banner.this.urls.get(position));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bannerClickListener != null) bannerClickListener.OnBannerClick(position + 1);
                    }
                });
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.bannerClickListener = listener;
    }
}
