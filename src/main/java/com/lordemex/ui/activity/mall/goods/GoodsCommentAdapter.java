/*
 * Feeds a list view with goods comments, one row per Comment showing nick name, address, text,
 * city with relative post time, and avatar. setData replaces the list and addData grows it at the
 * front, and getView reads it by position. Neither mutator notifies the view, so the caller must
 * call notifyDataSetChanged afterwards. Tapping an avatar opens HomePageV2Act for that comment's
 * author.
 */
package com.lordemex.ui.activity.mall.goods;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.mine.HomePageV2Act;
import com.lordemex.ui.bean.entity.Comment;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class GoodsCommentAdapter extends BaseAdapter {
    private static final String TAG = "GoodsCommentAdapter";
    private Context context;

    /**
     * Starts empty so getCount is 0 before any setData; setData then stores the caller's list by
     * reference rather than copying it.
     */
    private List<Comment> commentList = new ArrayList<>();

    public GoodsCommentAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Comment> pCommentList) {
        // A null list is ignored, keeping the current rows.
        if (pCommentList != null) {
            this.commentList = pCommentList;
        }
    }

    /**
     * Inserts at index 0 so the newest comment shows as the first row; when the list came from
     * setData, the caller's own list sees the insert too.
     */
    public void addData(Comment comment) {
        if (comment != null)
            commentList.add(0, comment);
    }

    public List<Comment> getData() {
        return commentList;
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Holder holder;
        // Views are looked up and cached in a Holder only for a freshly inflated row; recycled
        // rows reuse the tag, so every field below is rebound on each call.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout.item_goods_comment, null);
            holder.nameTv = (TextView) view.findViewById(R.id.item_goods_comment_name_tv);
            holder.typeTv = (TextView) view.findViewById(R.id.item_goods_comment_type_tv);
            holder.cityTv = (TextView) view.findViewById(R.id.item_goods_comment_city_tv);
            holder.contentTv = (TextView) view.findViewById(R.id.item_goods_comment_content_tv);
            holder.timeTv = (TextView) view.findViewById(R.id.item_goods_comment_time_tv);
            holder.delTv = (TextView) view.findViewById(R.id.item_goods_comment_del_tv);
            holder.avatar = (ImageView) view.findViewById(R.id.item_goods_comment_avatar);
            view.setTag(holder);
        } else holder = (Holder) view.getTag();
        holder.nameTv.setText(commentList.get(position).nick_name);
        // Only the exact empty string triggers the fixed fallback text.
        if (!"".equals(commentList.get(position).address))
            holder.cityTv.setText(commentList.get(position).address);
        else holder.cityTv.setText("火星");
        holder.contentTv.setText(commentList.get(position).content);
        // The time line joins the comment's city, a fixed label and the relative interval that
        // TimeUtils.getInterval derives from addtime.
        holder.timeTv.setText(commentList.get(position).city + " 发表于"
                + TimeUtils.getInterval(commentList.get(position).addtime));
        x.image().bind(holder.avatar, commentList.get(position).avatar, ImageUtils.getImageOptions(3));
        // A new listener is set on every bind so a recycled avatar opens the profile of the
        // comment now at this position, passing its uid as EXTRA_USER_ID.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, HomePageV2Act.class)
                        .putExtra("EXTRA_USER_ID", commentList.get(position).uid));
            }
        });
        return view;
    }

    private class Holder {
        private TextView nameTv, typeTv, cityTv, contentTv, timeTv, delTv;
        private ImageView avatar;
    }

}
