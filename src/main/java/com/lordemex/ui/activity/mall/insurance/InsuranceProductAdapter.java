/*
 * Shows a list of insurance products, one row per SelectIns entry, from the Goods object that
 * entry holds. Each row gets a cover image, the title with the first match of the search keyword
 * coloured blue through an HTML font tag, a subtitle and a price. Two more lines, a subsidy and a
 * commission, depend on a stored preference. setData supplies the context, list, selection mode
 * and keyword that getView reads, so it must be called before rows are drawn. setMapSelect
 * supplies the map of chosen entries that decides each row's checkbox icon.
 */
package com.lordemex.ui.activity.mall.insurance;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lordemex.ui.R;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.SelectIns;
import com.lordemex.ui.bean.viewholder.InsViewHolder;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.xutils.x;

/**
 *  备注:保险产品列表
 */

public class InsuranceProductAdapter extends BaseAdapter{
    private Context context ;
    /**
     * Starts empty, so getCount returns 0 until setData is called.
     */
    private List<SelectIns> selectIns = new ArrayList<>();

    private boolean isSelect ;
    private String keyword ;               // 搜索词

    /**
     * Entries counted as checked, looked up by SelectIns id.
     */
    private Map<String,SelectIns> selectInsMap = new HashMap<>();
    /**
     * When true, getView first copies the goods id into each entry's id, so the map must then be
     * keyed by goods ids.
     */
    private boolean commentSelect = false ;

    /**
     * Keeps the caller's list reference itself, so getData returns that same list.
     */
    public void setData(Context context, List<SelectIns> selectIns,boolean isSelect,String keyword){
        this.context = context ;
        this.selectIns = selectIns;
        this.isSelect = isSelect ;
        this.keyword = keyword ;
    }
    public void setMapSelect(Map<String,SelectIns> selectInsObj,boolean select){
        selectInsMap = selectInsObj ;
        commentSelect = select ;
    }
    public List<SelectIns> getData() {
        return selectIns ;
    }

    @Override
    public int getCount() {
        return selectIns.size();
    }

    @Override
    public SelectIns getItem(int position) {
        return selectIns.get(position) ;
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        InsViewHolder holder ;
        // New rows are inflated and given a holder in their tag; recycled rows reuse that holder.
        if(convertView == null){

            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_list_02,null);
            holder = new InsViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (InsViewHolder) convertView.getTag();
        }

        SelectIns mInsBean = getItem(position);// 当前商品
        Goods mGoods = new Goods();
        // The entry's data may be null; a null value gets the default image here and an empty
        // placeholder below.
        mGoods = mInsBean.data ;

        if (mGoods != null) {
            if(mGoods.cover_img != null && mGoods.cover_img.length() > 0){
            }
            // Loads the cover image into the row through xUtils with the options from
            // getImageOptions(3).
            x.image().bind(holder.getInsImgView(), mGoods.cover_img, ImageUtils.getImageOptions(3));
        } else {
            holder.getInsImgView()	.setImageResource(R.mipmap.ic_def_new_img); // 默认图
        }

        // Pattern.quote makes the keyword match literally, so characters such as "." or "(" are
        // not treated as regex. The whole text before or after the match is shown.
        if (mGoods == null) {
            // The empty title lets the keyword checks below run; other fields stay null, and a
            // null price becomes empty text.
            mGoods = new Goods();
            mGoods.title = "";
        }
        // keyword must not be null here; an empty keyword shows the title unchanged.
        if(keyword.equals("")){// 没有搜索词
            holder.getNameTv().setText(mGoods.title);
        }else{// 有搜索词，高亮显示
            // Prefix, then suffix, then middle are tried in that order, and only one occurrence is
            // coloured. For "车险车" with "车", the prefix branch colours only the leading "车".
            if(mGoods.title.startsWith(keyword)){
                String[] key = mGoods.title.split(Pattern.quote(keyword), 2);
                // With a limit of 2, key[1] is the whole rest of the title. For example, "车险车"
                // split by "车" gives ["", "险车"], and "车" split by "车" gives ["", ""].
                if(key.length > 1){
                    holder.getNameTv().setText(Html.fromHtml("<font color='#3598FE'>" + keyword + "</font>" + key[1]));
                }else{
                    holder.getNameTv().setText(Html.fromHtml("<font color='#3598FE'>" + keyword + "</font>"));
                }
            }else if(mGoods.title.endsWith(keyword)){
                // The text before the trailing keyword: "险意外险" with "险" gives "险意外".
                holder.getNameTv().setText(Html.fromHtml(mGoods.title.substring(0, mGoods.title.length() - keyword.length()) + "<font color='#3598FE'>" + keyword + "</font>"));

            }else if(mGoods.title.contains(keyword)){
                String[] key = mGoods.title.split(Pattern.quote(keyword), 2);
                // key[0] is the text before the first match and key[1] the text after it: "综合意外险"
                // with "意外" gives ["综合", "险"].
                holder.getNameTv().setText(Html.fromHtml(key[0] +"<font color='#3598FE'>" + keyword + "</font>" + key[1]));
            }else{
                holder.getNameTv().setText(mGoods.title);
            }
        }
        holder.getContentTv().setText(mGoods.sub_title);// 描述
        if(mGoods.price != null){
            holder.getPriceTv().setText(mGoods.price);// 原价
        } else {
            holder.getPriceTv().setText("");
        }
        // 价格开关
        if(!TextUtils.isEmpty(mGoods.activity_subsidies) && PreferencesUtil.getBoolean("SP_PRICE_CB", true)){
            holder.getPriceTv02().setVisibility(View.VISIBLE);
            holder.getPriceTv02().setText(mGoods.activity_subsidies);// 优惠价
        }else{
            holder.getPriceTv02().setVisibility(View.GONE);
        }
        if(mGoods.commission_text != null && PreferencesUtil.getBoolean("SP_PRICE_CB", true)){
            holder.getExtraTv().setVisibility(View.VISIBLE);
            holder.getExtraTv().setText(mGoods.commission_text);// 佣金
        }else{
            holder.getExtraTv().setVisibility(View.GONE);
        }

        // The featured tag goes on the first row whatever its data.
        if(position == 0){
            holder.getSelectTv().setVisibility(View.VISIBLE);//默认总是第一个精选
        }else{
            holder.getSelectTv().setVisibility(View.GONE);
        }

        if(isSelect){
            holder.getImage().setVisibility(View.VISIBLE);
            if(commentSelect){
                // Writes into the list entry itself, so the change outlives this call.
                mInsBean.id = mGoods.id;
            }
            // The checkbox icon reflects whether the entry id is a key in the map.
            if(selectInsMap.containsKey(mInsBean.id)){
                holder.getImage().setImageResource(R.mipmap.icon_me_item_checkbox_select);
            }else{
                holder.getImage().setImageResource(R.mipmap.icon_me_item_checkbox_normal);
            }
        }else{
            holder.getImage().setVisibility(View.GONE);
        }

        return convertView;
    }
}
