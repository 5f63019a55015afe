package com.lordemex.ui.activity.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lordemex.ui.R;
import com.lordemex.ui.bean.entity.News;
import com.lordemex.ui.bean.viewholder.NewsViewHolder;
import com.lordemex.ui.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * List adapter for news rows. It reuses row views through a NewsViewHolder kept as the view tag.
 */
public class NewAdapter extends BaseAdapter {

    private String TAG = "[NewAdapter]";
    private Context context;
    private LayoutInflater inflater;
    private List<News> newsList = new ArrayList<>();

    public NewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The caller's list is kept by reference, so the caller calls notifyDataSetChanged after
     * changing it.
     */
    public void setNewsList(List<News> newsList) {
        this.newsList = newsList;
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public News getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NewsViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_news_view, null);
            viewHolder = new NewsViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NewsViewHolder) convertView.getTag();
        }

        News news = getItem(position);
        // Both branches set the image, so a recycled row never keeps the previous item's cover.
        // The same applies to the tag's visibility below.
        if (news.thumb != null && news.thumb.length() > 0){
            x.image().bind(viewHolder.getCoverImg(), news.thumb, ImageUtils.getImageOptions(9));
        }else {
            viewHolder.getCoverImg().setImageResource(R.mipmap.ic_def_new_img);
        }

        if (news.nr_tag != null && news.nr_tag.length() > 0){
            viewHolder.getType01Tv().setVisibility(View.VISIBLE);
            viewHolder.getType01Tv().setText(news.nr_tag);
        }else {
            viewHolder.getType01Tv().setVisibility(View.GONE);
        }

        if (news.comments != null){
            viewHolder.getFromTv().setText(news.comments + "评");
        }else {
            viewHolder.getFromTv().setText("0评");
        }

        if (news.checks != null){
            // The shown read count is checks plus real_checks, e.g. "120" and "30" give "150阅读".
            // An empty or missing value counts as 0.
            viewHolder.getType02Tv().setText((toCount(news.checks) + toCount(news.real_checks)) + "阅读");
        }else {
            viewHolder.getType02Tv().setText("0阅读");
        }

        if (news.title != null){
            viewHolder.getTitleTv().setText(news.title);
        }else {
            viewHolder.getTitleTv().setText("");
        }

        return convertView;
    }

    private static int toCount(String value) {
        return TextUtils.isEmpty(value) ? 0 : Integer.valueOf(value);
    }
}
