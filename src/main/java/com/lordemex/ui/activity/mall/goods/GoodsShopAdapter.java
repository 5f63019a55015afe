/*
 * Renders a shop's goods as rows with the first image, title, sold-over-total count, current price
 * and, for type 1, a struck-through original price. Type 2 and type 1 rows get their own label
 * text, color and outline drawable. setData holds the list by reference and must run with a
 * non-null list before the adapter is attached, because getCount reads its size.
 */
package com.lordemex.ui.activity.mall.goods;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.utils.ImageUtils;

import java.util.List;

import org.xutils.x;

public class GoodsShopAdapter extends BaseAdapter {
    private Context context;
    /**
     * No default list; stays null until setData.
     */
    private List<Goods> goodsList;

    public GoodsShopAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Goods> list) {
        goodsList = list;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Goods getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder;
        // Views are looked up once per inflated row and cached in the tag; recycled rows reuse
        // them and are rebound below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_shop, null);
            holder = new Holder();
            holder.goodsImg = (ImageView) view.findViewById(R.id.item_shop_img);
            holder.numberTv = (TextView) view.findViewById(R.id.item_shop_num_tv);
            holder.titleTv = (TextView) view.findViewById(R.id.item_shop_title_tv);
            holder.priceTv = (TextView) view.findViewById(R.id.item_shop_price_tv);
            holder.typeTv = (TextView) view.findViewById(R.id.item_shop_type_tv);
            holder.originalTv = (TextView) view.findViewById(R.id.item_shop_original_price_tv);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        holder.titleTv.setText(getItem(position).title);
        // Type 2 hides the original price, while type 1 shows it struck through.
        if (getItem(position).type == 2) {
            //求购
            holder.originalTv.setVisibility(View.GONE);
        } else if (getItem(position).type == 1) {
            holder.originalTv.setVisibility(View.VISIBLE);
            holder.originalTv.setText(getItem(position).price + "元");
            // setFlags replaces all paint flags, so anti-aliasing is set again together with
            // strike-through.
            holder.originalTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        }
        holder.priceTv.setText(getItem(position).d_price + "元");
        // Shows sold over total, e.g. sellnum 3 and num 10 give "3/10份".
        holder.numberTv.setText(getItem(position).sellnum + "/" + getItem(position).num + "份");
        if (getItem(position).type == 2) {
            //求购
            holder.typeTv.setText("求购");
            // Full-opacity ARGB colors, each paired with the matching orange or blue outline
            // drawable.
            holder.typeTv.setTextColor(0xFFFF7E00);
            holder.typeTv.setBackgroundResource(R.drawable.btn_hollow_orange);
        } else if (getItem(position).type == 1) {
            holder.typeTv.setText("出售");
            holder.typeTv.setTextColor(0xFF1A97E4);
            holder.typeTv.setBackgroundResource(R.drawable.btn_hollow_blue);
        }

        // Only the first media is shown. medias must not be null. With no media, the image is
        // cleared.
        if (getItem(position).medias.size() > 0) {
            x.image().bind(holder.goodsImg, getItem(position).medias.get(0).url,
                    ImageUtils.getImageOptions(-1));
        } else {
            holder.goodsImg.setImageDrawable(null);
        }
        return view;
    }

    private class Holder {
        private TextView titleTv, priceTv, numberTv, typeTv, originalTv;
        private ImageView goodsImg;
    }
}
