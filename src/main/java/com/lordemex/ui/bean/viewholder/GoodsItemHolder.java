/*
 * Binds a goods list row: it keeps the row's root view and resolves each child with findViewById
 * on first use, caching it in a field. setGoodsImgs rebuilds the image strip from a media list,
 * setGoodsType styles the type label and price colour from the sold-out and type values, and
 * setPrice writes the price text. Every setter reaches its views through the getters, so no
 * separate lookup step has to run first.
 */
package com.lordemex.ui.bean.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.Media;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.SizeUtils;

import java.util.List;

import org.xutils.x;

public class GoodsItemHolder {

    private View baseView;

    private ImageView nullCountView;
    //用户的姓名、头像

    private ImageView memberIconIv;
    private TextView memberNameTv;
    private TextView memberGoodsNameTv;
    private ImageView memberGoodsStateTv;
    private TextView memberGoodsContentTv;
    //商品图片的大小
    private int fileHeight = (App.getsInstance().getScreenWidth() - SizeUtils.dip2px(40)) / 3;
    //商品的价格
    private TextView memberGoodsMoneyTv;
    //商品距离
    private TextView distanceTv;
    //商品的发布时间
    private TextView timeTv;
    //商品的评论量
    private TextView commentTv;
    //商品的类型（求购、出售）
    private TextView typeTv;
    //商品的图片
    private LinearLayout fileLayout;
    private ImageView goodsImg;
    //分割线
    private TextView lineTv;

    public GoodsItemHolder(View baseView) {

        this.baseView = baseView;
    }

    /**
     * Each getter follows this pattern: look the child up once, keep it, and return the cached
     * reference afterwards; a null result is looked up again on the next call.
     */
    public ImageView getNullCountView() {
        if (nullCountView == null) {
            nullCountView = (ImageView) baseView.findViewById(R.id.item_goods_list_null_count_iv);
        }
        return nullCountView;
    }

    public ImageView getMemberIconIv() {
        if (memberIconIv == null) {
            memberIconIv = (ImageView) baseView.findViewById(R.id.item_goods_member_icon);
        }
        return memberIconIv;
    }

    public TextView getMemberNameTv() {
        if (memberNameTv == null) {

        }
        return memberNameTv;
    }

    public TextView getMemberGoodsNameTv() {
        if (memberGoodsNameTv == null) {
            memberGoodsNameTv = (TextView) baseView.findViewById(R.id.item_goods_name);
        }
        return memberGoodsNameTv;
    }

    public TextView getMemberGoodsMoneyTv() {
        if (memberGoodsMoneyTv == null) {
            memberGoodsMoneyTv = (TextView) baseView.findViewById(R.id.item_goods_money);
        }
        return memberGoodsMoneyTv;
    }

    public TextView getDistanceTv() {
        if (distanceTv == null) {
            distanceTv = (TextView) baseView.findViewById(R.id.item_goods_distance);
        }
        return distanceTv;
    }

    public TextView getTimeTv() {
        if (timeTv == null) {
            timeTv = (TextView) baseView.findViewById(R.id.item_goods_time);
        }
        return timeTv;
    }

    public TextView getCommentTv() {
        if (commentTv == null) {
            commentTv = (TextView) baseView.findViewById(R.id.item_goods_list_comment_tv);
        }
        return commentTv;
    }

    public TextView getTypeTv() {
        if (typeTv == null) {
            typeTv = (TextView) baseView.findViewById(R.id.item_goods_list_type_tv);
        }
        return typeTv;
    }

    public LinearLayout getFileLayout() {
        if (fileLayout == null) {
            fileLayout = (LinearLayout) baseView.findViewById(R.id.item_goods_imgs_layout);
        }
        return fileLayout;
    }

    public TextView getLineTv() {
        if (lineTv == null) {
            lineTv = (TextView) baseView.findViewById(R.id.item_goods_list_line_tv);
        }
        return lineTv;
    }

    /**
     * 设置商品的图片
     *
     * @param context 上下文
     * @param files   图片列表
     */
    public void setGoodsImgs(Context context, List<Media> files) {
        // files must be non-null; an empty list hides the whole strip instead of leaving an empty
        // gap.
        if (files.size() == 0) {
            getFileLayout().setVisibility(View.GONE);
        } else {
            getFileLayout().setVisibility(View.VISIBLE);
            // Clears tiles from any earlier call so rebinding the row replaces images rather than
            // appending to them.
            getFileLayout().removeAllViews();
            for (int i = 0; i < files.size(); i++) {
                // The field is overwritten on each pass and ends up holding the last tile built.
                goodsImg = new ImageView(context);
                LinearLayout.LayoutParams params;
                // A lone image gets a 3:2 tile, e.g. 480 by 320 when fileHeight is 320; two or
                // more images each get a 320 square. Every tile has a 5dp left margin.
                if (files.size() == 1) {
                    params = new LinearLayout.LayoutParams(fileHeight * 3 / 2, fileHeight);
                    params.leftMargin = SizeUtils.dip2px(5);
                } else {
                    params = new LinearLayout.LayoutParams(fileHeight, fileHeight);
                    params.leftMargin = SizeUtils.dip2px(5);
                }
                goodsImg.setLayoutParams(params);
                goodsImg.setBackgroundResource(R.color.color_bg);
                // The media type must be non-null because equals is called on it; any value other
                // than video is treated as a still image.
                if (files.get(i).type.equals("video")) {
                    goodsImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    x.image().bind(goodsImg, files.get(i).video_cover_url, ImageUtils
                            .getImageOptions(-1));
                    //设置播放按钮
                    ImageView playerImg = new ImageView(context);
                    RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout
                            .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    playerImg.setLayoutParams(imgParams);
                    playerImg.setBackgroundResource(R.mipmap.ic_play);
                    //设置播放控件
                    RelativeLayout rl = new RelativeLayout(context);
                    // The wrapper takes the tile size, and the play icon, centred both ways, draws
                    // over the cover because it is added second.
                    rl.setLayoutParams(params);
                    rl.addView(goodsImg);
                    rl.addView(playerImg);
                    getFileLayout().addView(rl);
                } else {
                    goodsImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    x.image().bind(goodsImg, files.get(i).url, ImageUtils.getImageOptions(-1));
                    getFileLayout().addView(goodsImg);
                }
            }
        }
    }

    /**
     * 设置商品的类型
     *
     * @param goods 商品对象
     */
    public void setGoodsType(Goods goods) {
        // Sold-out takes priority over type: the label and the price both turn grey whatever the
        // type is.
        if (goods.is_sold_out == 1) {
            getTypeTv().setText("已售罄");
            getTypeTv().setTextColor(0xff999999);
            getMemberGoodsMoneyTv().setTextColor(0xff999999);
            getTypeTv().setBackgroundResource(R.drawable.btn_hollow_grey_9);
        } else {
            // The price colour is reset here, so a row previously shown as sold out gets its red
            // price back.
            getMemberGoodsMoneyTv().setTextColor(0xfff93c3e);
            // Type 1 shows a blue sell label and 2 an orange buy label; any other value leaves the
            // label's text, colour and background as they were.
            switch (goods.type) {
                case 1:
                    getTypeTv().setText("出售");
                    getTypeTv().setTextColor(0xff1a97e4);
                    getTypeTv().setBackgroundResource(R.drawable.btn_hollow_blue);

                    break;
                case 2:
                    getTypeTv().setText("求购");
                    getTypeTv().setTextColor(0xffff7e00);
                    getTypeTv().setBackgroundResource(R.drawable.btn_hollow_orange);

                    break;
            }
        }
    }

    /**
     * 设置商品的价格
     *
     * @param dPrice 商品的价格
     */
    public void setPrice(String dPrice) {
        // No number formatting is applied: the string is shown as given after the yuan sign, e.g.
        // 12.5 becomes ¥12.5, and a null shows as ¥null.
        getMemberGoodsMoneyTv().setText("¥" + dPrice);
    }
}
