/*
 * Binds a list of Goods to rows of the item_goods layout, showing title, price, place, sold and
 * total counts, listing status, days left and the first image. Each bind rebuilds the row's action
 * buttons: a listed item (upstatus 1) gets one unlist button, and any other gets a relist and a
 * delete button. A click reads the button's tag to choose a MarketApi request. On success the
 * callback changes the shared Goods or list and calls notifyDataSetChanged, which redraws the rows
 * with the new buttons. setList swaps in the caller's list without notifying, so the caller must
 * refresh the view itself.
 */
package com.lordemex.ui.activity.mall.goods;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.http.api.MarketApi;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class MyGoodsAdapter extends BaseAdapter{

    private Context context;
    /**
     * Starts empty so getCount returns 0 before setList is called.
     */
    private List<Goods> list = new ArrayList<>();
    private int goodsType;

    public MyGoodsAdapter(Context context){
        this.context = context;
    }

    /**
     * Keeps the caller's list object itself, so a deletion made here also removes the entry from
     * the caller's list.
     */
    public void setList(List<Goods> list) {
        this.list = list;
    }

    public List<Goods> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public void setGoodsType(int type) {
        this.goodsType = type;
    }

    @Override
    public Goods getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflates and looks up the child views only for a new row view; a recycled view brings
        // its Holder back through the tag.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods,null);
            holder = new Holder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.item_goods_title_tv);
            holder.statusTv = (TextView) convertView.findViewById(R.id.item_goods_status_tv);
            holder.cityTv = (TextView) convertView.findViewById(R.id.item_goods_city_tv);
            holder.numberTv = (TextView) convertView.findViewById(R.id.item_goods_number_tv);
            holder.moneyTv = (TextView) convertView.findViewById(R.id.item_goods_money_tv);
            holder.dayTv = (TextView) convertView.findViewById(R.id.item_goods_day_tv);
            holder.goodsImg = (ImageView) convertView.findViewById(R.id.item_goods_img);
            holder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.item_goods_button_layout);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }

        holder.titleTv.setText(getItem(position).title);
        holder.moneyTv.setText("¥ "+getItem(position).d_price);
        // Only an exact empty string takes the fixed fallback label; a null address is not equal
        // to "" and goes to the else branch.
        if ("".equals(getItem(position).address)){
            holder.cityTv.setText("全国");
        }else {
            holder.cityTv.setText(getItem(position).address);
        }
        // For example, sellnum 3 and num 10 show as 3/10 followed by the unit suffix.
        holder.numberTv.setText(getItem(position).sellnum+"/"+getItem(position).num+"份");

        // Only upstatus 1 shows the green listed label; 0, which is set after a successful unlist,
        // and any other value show the red label.
        if (getItem(position).upstatus == 1){
            holder.statusTv.setText("上架中");
            holder.statusTv.setTextColor(context.getResources().getColor(R.color.text_color_green));
        }else {
            holder.statusTv.setText("已下架");
            holder.statusTv.setTextColor(context.getResources().getColor(R.color.text_color_red));
        }

        int left_day = getItem(position).left_day;
        // Zero or negative days show as 0: left_day -2 gives an orange 0, and 5 gives an orange 5.
        if (left_day > 0){
            holder.dayTv.setText(Html.fromHtml("<font color='#FF7E00'>"+left_day+"</font>天"));
        }else {
            holder.dayTv.setText(Html.fromHtml("<font color='#FF7E00'>0</font>天"));
        }

        // Only the first media item is bound. An empty media list clears the ImageView.
        if (getItem(position).medias.size() > 0 ){
            x.image().bind(holder.goodsImg, getItem(position).medias.get(0).url, ImageUtils.getImageOptions(-1));
        }else {
            holder.goodsImg.setImageDrawable(null);
        }
        
        // A recycled row still holds the buttons of the item it showed before, so without this
        // they would pile up on each bind.
        holder.buttonLayout.removeAllViews();

        if (getItem(position).upstatus == 1){
            holder.buttonLayout.addView(getDownButton(position));
        }else {
            holder.buttonLayout.addView(getUpButton(position));
            holder.buttonLayout.addView(getDeleteButton(position));
        }

        return convertView;
    }
    
    /**
     * Caches the row's child views in the row's tag so findViewById runs once for each inflated
     * row.
     */
    private class Holder{
        private TextView titleTv;
        private TextView statusTv;
        private TextView cityTv;
        private TextView numberTv;
        private TextView moneyTv;
        private TextView dayTv;
        private ImageView goodsImg;
        private LinearLayout buttonLayout;
    }

    /**
     * These values go into each button's tag, and the shared click listener switches on them.
     */
    private static final int TYPE_BTN_DOWN = 1;
    private static final int TYPE_BTN_UP = 2;
    private static final int TYPE_BTN_DELETE = 3;

    /**
     * Builds the common style and click handling. Each caller sets an Integer tag on the result,
     * and the listener reads it back on click. The captured position fits the current row because
     * getView rebuilds the buttons on every bind.
     */
    private Button getButton(final int position){
        Button button = new Button(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // The left margin is in raw pixels, while the padding and minimum width go through dip2px.
        lp.leftMargin = 10;
        button.setPadding(SizeUtils.dip2px(5),SizeUtils.dip2px(5),SizeUtils.dip2px(5),SizeUtils.dip2px(5));
        button.setLayoutParams(lp);
        button.setMinWidth(SizeUtils.dip2px(75));
        button.setBackgroundResource(R.drawable.bg_corner_hollow_blue_small);
        button.setTextColor(context.getResources().getColor(R.color.text_color_blue));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tempType = (int)v.getTag();
                switch (tempType){
                    case TYPE_BTN_DOWN:
                        requestUpDownGoods(false,getItem(position).id,position);
                        break;
                    case TYPE_BTN_UP:
                        requestUpDownGoods(true,getItem(position).id,position);
                        break;
                    case TYPE_BTN_DELETE:
                        // The id is read now, so the confirmation acts on the item that was
                        // clicked even though the dialog closes later.
                        final String deleteGid = getItem(position).id;
                        UIUtils.alert(context, "确定删除吗", "", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestDeleteGoods(deleteGid,position);
                                // The request is asynchronous, so the dialog closes right away and
                                // the list changes only when the callback runs.
                                UIUtils.dismissAlertDialog();
                            }
                        });
                        break;
                }
            }
        });

        return button;
    }

    /**
     * Overrides the blue text and background set by getButton with red ones.
     */
    private Button getDeleteButton(int position){
        Button btn = getButton(position);
        btn.setText("删除");
        btn.setTag(TYPE_BTN_DELETE);
        btn.setTextColor(context.getResources().getColor(R.color.text_color_red));
        btn.setBackgroundResource(R.drawable.bg_corner_hollow_red);
        return btn;
    }

    private Button getUpButton(int position){
        Button btn = getButton(position);
        btn.setText("上架");
        btn.setTag(TYPE_BTN_UP);
        return btn;
    }

    private Button getDownButton(int position){
        Button btn = getButton(position);
        btn.setText("下架");
        btn.setTag(TYPE_BTN_DOWN);
        return btn;
    }

    /**
     * 上下架
     * @param isUp
     */
    private void requestUpDownGoods(final boolean isUp,String gid, final int position){
        // The Goods object is captured before the request, so the callback updates that object
        // even if its position has changed meanwhile.
        final Goods goods = getItem(position);
        MarketApi.getInstance().upDownGoods(isUp, gid, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Flips the status locally instead of reloading. The redraw then swaps the row's
                // buttons between unlist and relist plus delete.
                if (isUp){
                    goods.upstatus = 1;
                }else {
                    goods.upstatus = 0;
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFail(int ret, String msg) {
                // On failure the item and its buttons stay as they were.
                super.onFail(ret, msg);
            }
        });
    }

    /**
     * 删除
     * @param gid
     */
    private void requestDeleteGoods(final String gid,final int position){
        // On success the row with this gid is removed from the shared list. On failure nothing
        // changes locally.
        MarketApi.getInstance().deleteGoods(gid, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Finds the row by gid rather than by the captured position and removes the first
                // match only. If no entry matches, the list stays the same, but the view is still
                // refreshed.
                for (int i = 0; i < list.size(); i++) {
                    if (gid.equals(list.get(i).id)) {
                        list.remove(i);
                        break;
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
            }
        });
    }
}
