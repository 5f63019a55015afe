/*
 * Binds a list of Goods to rows that show a cover, a logo, a title, info, a price and optional
 * commission text. The caller supplies the list through setInsGoods and must notify the adapter;
 * until then the count is 0, because the field starts as an empty list. Row views are cached in a
 * ViewHolder kept in each row's tag.
 */
package com.lordemex.ui.activity.mall.insurance;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class InsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Goods> insGoods = new ArrayList<>();

    /**
     * Stores the given reference without copying it or notifying; the caller must call
     * notifyDataSetChanged for the rows to update.
     */
    public void setInsGoods(List<Goods> insGoods) {
        this.insGoods = insGoods;
    }

    public InsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return insGoods.size();
    }

    @Override
    public Goods getItem(int position) {
        return insGoods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            // Inflated with no parent, and the holder is made only for new rows.
            convertView = inflater.inflate(R.layout.item_insurance_list, null);
            viewHolder = new ViewHolder();
            viewHolder.coverImg = (ImageView) convertView.findViewById(R.id.item_goods_list_ins_cover);
            viewHolder.insTitleTv = (TextView) convertView.findViewById(R.id.item_goods_list_ins_name);
            viewHolder.insContextTv = (TextView) convertView.findViewById(R.id.item_goods_list_ins_context);
            viewHolder.insIconImg = (ImageView) convertView.findViewById(R.id.item_goods_list_ins_icon);
            viewHolder.insPriceTv = (TextView) convertView.findViewById(R.id.item_goods_list_ins_price);
            viewHolder.insBackPriceTv = (TextView) convertView.findViewById(R.id.item_goods_list_ins_back_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Goods ins = getItem(position);
        // Options are built again on each bind and shared by the cover and the logo: cropped and
        // stretched to fill.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();

        x.image().bind(viewHolder.coverImg, ins.big_cover, imageOptions);

        x.image().bind(viewHolder.insIconImg, ins.logo, imageOptions);

        viewHolder.insTitleTv.setText(ins.title);

        viewHolder.insContextTv.setText(ins.info);

        viewHolder.insPriceTv.setText(ins.price_text);

        // Commission is shown only when present and the SP_PRICE_CB preference is on, which it is
        // by default. Otherwise this text view is cleared.
        if (ins.commission_text != null && PreferencesUtil.getBoolean("SP_PRICE_CB", true)) {
            // commission_text is parsed as HTML, so markup in it is rendered, not shown as raw
            // text.
            viewHolder.insBackPriceTv.setText(Html.fromHtml(ins.commission_text));
        } else {
            // Clearing is needed because a recycled row may still hold an earlier row's
            // commission.
            viewHolder.insBackPriceTv.setText("");
        }

        return convertView;
    }


    /**
     * Caches each row's six views so that binding skips findViewById.
     */
    class ViewHolder {
        ImageView coverImg;
        ImageView insIconImg;
        TextView insTitleTv;
        TextView insContextTv;
        TextView insPriceTv;
        TextView insBackPriceTv;
    }
}
