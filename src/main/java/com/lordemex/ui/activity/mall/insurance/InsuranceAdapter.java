/*
 * Binds a list of Goods to rows of item_goods_list_02, recycling each row view through an
 * InsViewHolder kept in its tag. setData must run before the list draws, because getView inflates
 * new rows with the stored Context. The subsidy and commission lines appear only while the
 * "SP_PRICE_CB" preference is true, and it defaults to true when unset.
 */
package com.lordemex.ui.activity.mall.insurance;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lordemex.ui.R;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.viewholder.InsViewHolder;
import com.lordemex.ui.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class InsuranceAdapter extends BaseAdapter {

	private Context context;
	private List<Goods> insGoods = new ArrayList<Goods>();

	private ImageOptions imageOptions;

	public InsuranceAdapter() {
		imageOptions = new ImageOptions.Builder()
				.setCrop(true)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
	}

	/**
	 * Keeps the caller's list reference rather than a copy. Items the caller adds later appear
	 * after notifyDataSetChanged, with no need to call setData again.
	 */
	public void setData(List<Goods> goods, Context context) {
		insGoods = goods;
		this.context = context;
	}

	public List<Goods> getData() {
		return insGoods;
	}

	public int getCount() {
		return insGoods.size();
	}

	public Goods getItem(int position) {
		return insGoods.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		InsViewHolder holder = null;
		// A recycled row already holds its holder in its tag, so only new rows are inflated and
		// wrapped.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_goods_list_02, null);
			holder = new InsViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (InsViewHolder) convertView.getTag();
		}

		Goods goods = getItem(pos);

		if (goods != null) {

			// A missing or empty cover URL falls back to the default image. Without this, a
			// recycled row would keep the previous item's picture.
			if (goods.cover_img != null && goods.cover_img.length() > 0) {
				x.image().bind(holder.getInsImgView(), goods.cover_img, imageOptions);
			} else {
				holder.getInsImgView().setImageResource(R.mipmap.ic_def_new_img);
			}

			holder.getNameTv().setText(goods.title);
			holder.getContentTv().setText(goods.sub_title);

			// A null price clears whatever text the recycled row showed before.
			if (goods.price != null) {
				holder.getPriceTv().setText(goods.price);
			} else {
				holder.getPriceTv().setText("");
			}

			// The subsidy view needs both non-empty text and the preference. The commission view
			// below checks only for null, so an empty commission string still leaves that view
			// visible with no text.
			if (!TextUtils.isEmpty(goods.activity_subsidies)
					&& PreferencesUtil.getBoolean("SP_PRICE_CB",
							true)) {
				holder.getPriceTv02().setVisibility(View.VISIBLE);
				holder.getPriceTv02().setText(goods.activity_subsidies);
			} else {
				holder.getPriceTv02().setVisibility(View.GONE);
			}

			if (goods.commission_text != null
					&& PreferencesUtil.getBoolean("SP_PRICE_CB",
							true)) {
				holder.getExtraTv().setVisibility(View.VISIBLE);
				holder.getExtraTv().setText(goods.commission_text);
			} else {
				holder.getExtraTv().setVisibility(View.GONE);
			}
		}
		return convertView;
	}

}
