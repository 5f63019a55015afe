/*
 * Binds Goods to rows of item_goods_list through a GoodsItemHolder that owns the row's views and
 * its image, price and type helpers. setGoodses swaps the backing list by reference, and getView
 * reads it by position, hides any row past its end and rebinds every field on reused rows.
 */
package com.lordemex.ui.activity.mall.goods;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lordemex.ui.R;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.viewholder.GoodsItemHolder;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class GoodsListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty; setGoodses must not pass null, since getCount calls size on whatever list is
     * stored.
     */
    private List<Goods> goodses = new ArrayList<>();

    public GoodsListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setGoodses(List<Goods> goodses) {
        this.goodses = goodses;
    }

    @Override
    public int getCount() {
        return goodses.size();
    }

    @Override
    public Goods getItem(int position) {
        return goodses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsItemHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_goods_list, null);
            holder = new GoodsItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GoodsItemHolder) convertView.getTag();
        }
        Goods goods = null;
        // A position beyond the list leaves goods null; that row is made invisible but still keeps
        // its slot in the layout.
        if (goodses.size() > position) {
            goods = getItem(position);
        }
        if (null != goods) {
            convertView.setVisibility(View.VISIBLE);
            // The avatar is bound only when a URL is present.
            if (goods.avatar != null) {
                x.image().bind(holder.getMemberIconIv(), goods.avatar,
                        ImageUtils.getImageOptions(3));
            }
            holder.getMemberGoodsNameTv().setText(goods.nick_name);
            holder.getMemberGoodsNameTv().setText(goods.title);
            holder.setPrice(goods.d_price);
            holder.getTimeTv().setText(TimeUtils.getInterval(goods.addtime));
            // An empty or missing comment count shows no comment text.
            if (!TextUtils.isEmpty(goods.comments) && Integer.valueOf(goods.comments) > 0)
                holder.getCommentTv().setText(" • " + goods.comments + " 评论");
            else holder.getCommentTv().setText("");
            // An empty address is replaced with a fixed fallback text and written back into the
            // Goods object, so later reads of the item see the fallback too.
            if ("".equals(goods.address)) {
                goods.address = "全国";
            }
            holder.getDistanceTv().setText(goods.address);
            holder.setGoodsImgs(context, goods.medias);
            holder.setGoodsType(goods);
        } else {
            convertView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }


}
