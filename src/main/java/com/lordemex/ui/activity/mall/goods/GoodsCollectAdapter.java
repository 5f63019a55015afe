/*
 * Renders each row of a goods list into the item_collect layout, reusing row views through a
 * Holder stored in the view tag. setData swaps the list by reference without notifying, so the
 * caller must refresh the list view. Each row shows the title, price, author, avatar, a
 * region-and-time line, a comment count, an image strip and a status tag. Thumbnail size comes
 * from the screen width, split three ways.
 */
package com.lordemex.ui.activity.mall.goods;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.Media;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 交易列表
 */
public class GoodsCollectAdapter extends BaseAdapter {

	private Context context;
	private List<Goods> list = new ArrayList<>();
	/**
	 * Side length of one thumbnail: the screen width minus 40 dp, split into three. For a 1080 px
	 * screen where dip2px(40) is 120, each thumbnail is 320 px.
	 */
	private int fileHeight = (App.getsInstance().getScreenWidth() - SizeUtils
			.dip2px(40)) / 3;

	public GoodsCollectAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Goods> list) {
		// Keeps the caller's list itself and does not call notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Goods getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Holder holder;
		final Goods goods;

		// A new row is inflated and its views are cached only when no recycled view is passed in;
		// otherwise the cached Holder is reused.
		if (view == null) {
			holder = new Holder();
			view = LayoutInflater.from(context).inflate(R.layout.item_collect, null);
			holder.avatar = (ImageView) view.findViewById(R.id.item_collect_avatar);
			holder.titleTv = (TextView) view.findViewById(R.id.item_collect_title_tv);
			holder.timeTv = (TextView) view.findViewById(R.id.item_collect_city_and_time_tv);
			holder.moneyTv = (TextView) view.findViewById(R.id.item_collect_money_tv);
			holder.nameTv = (TextView) view.findViewById(R.id.item_collect_name_tv);
			holder.commentLayout = (LinearLayout) view.findViewById(R.id.item_collect_comment_layout);
			holder.commentCountTv = (TextView) view.findViewById(R.id.item_collect_msg_count);
			holder.imgLayout = (LinearLayout) view.findViewById(R.id.item_collect_img_layout);
			holder.statueTv = (TextView) view.findViewById(R.id.item_collect_statue_tv);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		goods = getItem(i);
		holder.titleTv.setText(getItem(i).title);
		holder.moneyTv.setText("¥ " + getItem(i).d_price);
		holder.nameTv.setText(getItem(i).nick_name);

		x.image().bind(holder.avatar, getItem(i).avatar,ImageUtils.getImageOptions(1));
		// The comment layout is hidden in every row of this list.
		holder.commentLayout.setVisibility(View.GONE);

		// The line is the address, or the nationwide fallback, followed by the publish label and
		// TimeUtils' interval for addtime.
		StringBuilder sb = new StringBuilder();
		if (BaseActivity.isNotNull(goods.address)) {
			sb.append(goods.address);
		} else {
			sb.append("全国");
		}
		sb.append(" | 发布于");
		sb.append(TimeUtils.getInterval(goods.addtime));

		holder.timeTv.setText(sb.toString());
		sb.setLength(0);

		// An empty count or a count of 0 shows the plain label; any other value is shown as the
		// number.
		if(TextUtils.isEmpty(goods.comments) || Integer.valueOf(goods.comments) == 0){
			holder.commentCountTv.setText("留言");
		}else {
			holder.commentCountTv.setText(String.valueOf(goods.comments));
		}
		// A recycled row still holds the previous row's images, so they are cleared before the new
		// ones are added.
		holder.imgLayout.removeAllViews();

		if (getItem(i).medias.size() > 0) {
			holder.imgLayout.setVisibility(View.VISIBLE);
			setGoodsImgs(holder.imgLayout, getItem(i).medias);
		} else {
			holder.imgLayout.setVisibility(View.GONE);
		}

		// The sold-out state overrides the type tag and greys both the tag and the price.
		// Otherwise the price turns blue and the tag follows the type.
		if (goods.is_sold_out == 1) {
			holder.statueTv.setText("已售罄");
			holder.statueTv.setTextColor(0xff999999);
			holder.moneyTv.setTextColor(0xff999999);
			holder.statueTv.setBackgroundResource(R.drawable.btn_hollow_grey_9);
		} else {
			holder.moneyTv.setTextColor(0xff4083f5);
			switch (goods.type) {
			case 1:
				holder.statueTv.setText("出售");
				holder.statueTv.setTextColor(0xff1a97e4);
				holder.statueTv.setBackgroundResource(R.drawable.btn_hollow_blue);
				break;
			case 2:
				holder.statueTv.setText("求购");
				holder.statueTv.setTextColor(0xffff7e00);
				holder.statueTv.setBackgroundResource(R.drawable.btn_hollow_orange);
				break;
			default:
				break;
			}
		}

		return view;
	}

	/**
	 * A single image is drawn at a 3:2 width, for example 480×320 when fileHeight is 320. Two or
	 * more images are square; every image gets a 5 dp left margin and is center-cropped.
	 */
	public void setGoodsImgs(LinearLayout imgLayout, List<Media> files) {
		imgLayout.removeAllViews();
		if (files.size() == 0) {
			imgLayout.setVisibility(View.GONE);
		} else {
			imgLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < files.size(); i++) {
				ImageView goodsImg = new ImageView(context);
				LinearLayout.LayoutParams params;
				if (files.size() == 1) {
					params = new LinearLayout.LayoutParams(fileHeight * 3 / 2,
							fileHeight);
					params.leftMargin = SizeUtils.dip2px(5);
				} else {
					params = new LinearLayout.LayoutParams(fileHeight,
							fileHeight);
					params.leftMargin = SizeUtils.dip2px(5);
				}
				goodsImg.setLayoutParams(params);
				goodsImg.setBackgroundResource(R.color.color_bg);
				goodsImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				x.image().bind(goodsImg, files.get(i).url,ImageUtils.getImageOptions(-1));

				imgLayout.addView(goodsImg);
			}
		}
	}

	private class Holder {
		private ImageView avatar;
		private TextView titleTv;
		private TextView timeTv;
		private TextView moneyTv;
		private TextView nameTv;
		private LinearLayout commentLayout;
		private TextView commentCountTv;
		private LinearLayout imgLayout;
		private TextView statueTv;
	}

}
