/*
 * Holds one row's root view and lazily finds its image, name, content, three price texts, an extra
 * text, and a selection icon and label; each is looked up by findViewById on its getter's first
 * call and reused afterwards.
 */
package com.lordemex.ui.bean.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.ui.R;

public class InsViewHolder {

    private View baseView;

    private ImageView insImgView;
    private TextView nameTv;
    private TextView contentTv;
    private TextView priceTv;
    private TextView priceTv01;
    private TextView priceTv02;
    private TextView extraTv;
    private ImageView selectIm;
    private TextView selectTv;


    /**
     * Only stores the root; lookups wait until a getter is called, so the view must contain these
     * ids by then.
     */
    public InsViewHolder(View baseView){
        this.baseView = baseView;
    }

    public ImageView getInsImgView() {
        if (insImgView == null) {
            insImgView = (ImageView) baseView.findViewById(R.id.item_goods_list_02_img);
        }
        return insImgView;
    }

    public TextView getNameTv() {
        if (nameTv == null) {
            nameTv = (TextView) baseView.findViewById(R.id.item_goods_list_02_name);
        }
        return nameTv;
    }

    public TextView getContentTv() {
        if (contentTv == null) {
            contentTv = (TextView) baseView.findViewById(R.id.item_goods_list_02_context);
        }
        return contentTv;
    }

    /**
     * Field and id numbering differ: priceTv reads _price_01, priceTv01 reads _price_02, and
     * priceTv02 reads _price_04.
     */
    public TextView getPriceTv() {
        if (priceTv == null) {
            priceTv = (TextView) baseView.findViewById(R.id.item_goods_list_02_price_01);
        }
        return priceTv;
    }

    public TextView getPriceTv01() {
        if (priceTv01 == null) {
            priceTv01 = (TextView) baseView.findViewById(R.id.item_goods_list_02_price_02);
        }
        return priceTv01;
    }

    public TextView getPriceTv02() {
        if (priceTv02 == null) {
            priceTv02 = (TextView) baseView.findViewById(R.id.item_goods_list_02_price_04);
        }
        return priceTv02;
    }

    public TextView getExtraTv() {
        if (extraTv == null) {
            extraTv = (TextView) baseView.findViewById(R.id.item_goods_list_02_extra);
        }
        return extraTv;
    }

    public TextView getSelectTv() {
        if (selectTv == null) {
            selectTv = (TextView) baseView.findViewById(R.id.select_ins_tv);
        }
        return selectTv;
    }

    /**
     * Returns the icon cached in selectIm, found under an id from the insurance search screen's
     * layout rather than the item_goods_list_02 group.
     */
    public ImageView getImage() {
        if (selectIm == null) {
            selectIm = (ImageView) baseView.findViewById(R.id.act_search_insurance_im);
        }
        return selectIm;
    }

}
