/*
 * Wraps a news row's root view and resolves its cover image, title, source and two type labels on
 * the first getter call, caching each for reuse.
 */
package com.lordemex.ui.bean.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.ui.R;

public class NewsViewHolder {

    private View baseView;

    /**
     * These fields are package-private, so code in this package that reads them directly sees null
     * until the matching getter has run once.
     */
    ImageView coverImg;
    TextView titleTv;
    TextView fromTv;
    TextView type01Tv;
    TextView type02Tv;

    /**
     * Lookups are deferred; constructing the holder touches no child views.
     */
    public NewsViewHolder(View baseView){
        this.baseView = baseView;
    }

    public ImageView getCoverImg() {
        if (coverImg == null) {
            coverImg = (ImageView) baseView.findViewById(R.id.item_news_view_cover);
        }
        return coverImg;
    }

    public TextView getTitleTv() {
        if (titleTv == null) {
            titleTv = (TextView) baseView.findViewById(R.id.item_news_view_title);
        }
        return titleTv;
    }

    public TextView getFromTv() {
        if (fromTv == null) {
            fromTv = (TextView) baseView.findViewById(R.id.item_news_view_from);
        }
        return fromTv;
    }

    public TextView getType01Tv() {
        if (type01Tv == null) {
            type01Tv = (TextView) baseView.findViewById(R.id.item_news_view_type_01);
        }
        return type01Tv;
    }

    public TextView getType02Tv() {
        if (type02Tv == null) {
            type02Tv = (TextView) baseView.findViewById(R.id.item_news_view_type_02);
        }
        return type02Tv;
    }


}
