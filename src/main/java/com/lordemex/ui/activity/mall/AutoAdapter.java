/*
 * Builds one list row per AutoItem from a server-described layout and routes taps on those rows to
 * other screens. setAutoItems copies and filters the incoming items by close mode, and getView
 * hands each item to initView. initView switches on item.type to a builder that always returns a
 * RelativeLayout wrapper, then isClosed may lay a close button over it. Most builders tag a
 * clickable view with an AutoItem and attach the shared listener, which passes the item's action
 * to the static toAction, and toAction starts the Intent from getActionIntent, opens a share, or
 * sends a broadcast. Layout numbers on items are fractions of screen width that size() turns into
 * pixels, while delList, ropPending and the static msg hold state across rebuilds.
 */
package com.lordemex.ui.activity.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.customer.CustomerAct;
import com.lordemex.ui.activity.friend.HomepageAct;
import com.lordemex.ui.activity.friend.myfriend.FriendListAct;
import com.lordemex.ui.activity.mall.goods.GoodsAct;
import com.lordemex.ui.activity.mall.insurance.GiveInsuranceListAct;
import com.lordemex.ui.activity.mall.order.OrderDetailAct;
import com.lordemex.ui.activity.mall.rop.RopTimeListener;
import com.lordemex.ui.activity.mine.wallet.AccountLogAct;
import com.lordemex.ui.activity.money.InsCarAct;
import com.lordemex.ui.activity.money.InsuranceListAct;
import com.lordemex.ui.activity.news.NewsAct;
import com.lordemex.ui.activity.news.NewsArticleListAct;
import com.lordemex.ui.activity.news.NewsClassroomListAct;
import com.lordemex.ui.activity.news.NewsTestListAct;
import com.lordemex.ui.activity.news.NewsVideoAct;
import com.lordemex.ui.activity.poster.PosterHomeAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.AutoItem;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.Msg;
import com.lordemex.ui.bean.viewholder.GoodsItemHolder;
import com.lordemex.ui.bean.viewholder.InsViewHolder;
import com.lordemex.ui.bean.viewholder.NewsViewHolder;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.html.PDFReadAct;
import com.lordemex.ui.html.XWebView;
import com.lordemex.ui.http.api.NewsApi;
import com.lordemex.ui.thirdparty.share.ShareUtils;
import com.lordemex.ui.utils.AppMobclickAgent;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.TimeUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.TimerView;
import com.lordemex.util.AsyncCallback;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.listener.OnLoadImageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.BaseParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * getView never uses convertView, so every call builds a brand-new view tree for the row,
 * including any banner, web view or countdown timer inside it.
 */
public class AutoAdapter extends BaseAdapter {

    /**
     * The context this adapter was built with.
     */
    private Context context;
    /**
     * Log tag used by the XLog.d calls in initRopV2.
     */
    private String TAG = "[AutoAdapter]";

    /**
     * Ids of close-mode-2 items the user has closed. It lives only in this adapter's memory, so
     * such items come back once a new adapter is built. setAutoItems and isClosed both consult it.
     */
    private Map<String, Boolean> delList = new HashMap<>();
    /**
     * Static, so a single value is shared by every adapter instance and by the static
     * getActionIntent. It is null until setIdList is called, and each reader checks for null
     * first.
     */
    private static Msg msg;

    /** 播放到底时状态 **/
    public static final int END = 3;
    /** 准备播放状态 **/
    public static final int START = 2;
    /** 正在加载状态 **/
    public static final int LOADING = 1;

    /** 计时器 **/
    public Timer timer;

    /** 计时器任务 **/
    public TimerTask timerTask;

    /** 开始时间标志 **/
    public long time;

    /** 是否开始标志 **/
    public boolean isStart = false;
    public boolean isCall = false;

    private int test = 0;
    private StringBuilder sb = new StringBuilder();


    /**
     * Values of AutoItem.type that initView dispatches on. A type that matches none of the cases
     * there gets a zero-size placeholder row.
     */
    public static final String SHOW_TYPE_RAP = "rap";
    /** 全区域文本 **/
    public static final String SHOW_TYPE_TEXT = "text";
    /** 多图 **/
    public static final String SHOW_TYPE_PIC = "image";
    /** 库-条目 **/
    public static final String SHOW_TYPE_ITEM = "item";
    /** 分组列表 **/
    public static final String SHOW_TYPE_SECTION = "section";
    /** 普通列表(status为hot_article时为热文章样式)**/
    public static final String SHOW_TYPE_LIST = "list";
    /** 轮播图 **/
    public static final String SHOW_TYPE_SCROLL = "scroll";
    /** web视图 **/
    public static final String SHOW_TYPE_WEBVIEW = "webview";
    /** html视图 **/
    public static final String SHOW_TYPE_HTML = "html";
    /** 水平滑动面板 **/
    public static final String SHOW_TYPE_GALLERY = "level-scroll";

    /**
     * Values of Action.type read by toAction and getActionIntent. Types absent from toAction's
     * switch, such as book, news, video_list and video_single, do nothing when tapped, even though
     * the last two also serve as item types in initView.
     */
    public static final String ACTION_TYPE_WEB = "web";
    public static final String ACTION_TYPE_GOODS = "goods";
    public static final String ACTION_TYPE_CUSTOMER = "customer";
    public static final String ACTION_TYPE_USER = "user";
    public static final String ACTION_TYPE_SEARCH = "search";
    public static final String ACTION_TYPE_SHARE = "share";
    public static final String ACTION_TYPE_FRIEND = "friends";
    public static final String ACTION_TYPE_VIDEO_LIST = "video_list";
    public static final String ACTION_TYPE_NEW_LIST = "news_list";
    public static final String ACTION_TYPE_ORDER_DETAIL = "orderDetail";
    public static final String ACTION_TYPE_MAKE_MONEY = "make_money";
    public static final String ACTION_TYPE_FRIENDS_HOME = "friendsHome";
    public static final String ACTION_TYPE_TEAM = "team";
    public static final String ACTION_TYPE_POSTER = "poster";
    public static final String ACTION_TYPE_INS_LIST = "ins_list";
    public static final String ACTION_TYPE_DATUM_LIST = "datum_list";
    public static final String ACTION_TYPE_PAPER_LIST = "paper_list";
    public static final String ACTION_TYPE_COURSE = "course";
    public static final String ACTION_TYPE_BOOK = "book";
    public static final String ACTION_TYPE_NEWS_CLASS = "news_class";
    public static final String ACTION_TYPE_GIVING = "giving";
    public static final String ACTION_TYPE_EXCHANGES = "exchanges";
    public static final String ACTION_TYPE_COURSE_LIST = "course_list";
    public static final String ACTION_TYPE_INS_CAR = "ins_car";
    public static final String ACTION_TYPE_VIDEO_SINGLE = "video_single";
    public static final String ACTION_TYPE_NEW = "news";
    public static final String ACTION_TYPE_PREVIEW = "preview";
    public static final String ACTION_TYPE_PLAY_DETAIL = "play_detail";

    /**
     * More item types for initView. goods and news are the same strings as ACTION_TYPE_GOODS and
     * ACTION_TYPE_NEW, but item types and action types are matched in separate switches, so they
     * never collide.
     */
    public static final String SHOW_TYPE_GOODS = "goods";
    public static final String SHOW_TYPE_VIDEO_SCROLL = "video_scroll";
    public static final String SHOW_TYPE_INS = "insurance";
    public static final String SHOW_TYPE_NEWS = "news";
    public static final String SHOW_TYPE_DATUM = "datum";
    public static final String SHOW_TYPE_PAPER = "paper";

    /**
     * The rows being shown, owned by this adapter. setAutoItems refills it in place rather than
     * keeping the caller's list, and close buttons remove entries from it by position.
     */
    private List<AutoItem> autoItems = new ArrayList<>();

    /**
     * Replaces the rows with a filtered copy of the given list. An item with close 2 is dropped
     * when its id is in delList, one with close 3 when PreferencesUtil already holds a key equal
     * to its id, and every other item is kept. A null list throws at the loop. The method does not
     * call notifyDataSetChanged, so the caller must.
     */
    public void setAutoItems(List<AutoItem> autoItems) {
        this.autoItems.clear();
        for (AutoItem item : autoItems) {
            switch (item.close) {
                case 2:
                    if (!delList.containsKey(item.id)) {
                        this.autoItems.add(item);
                    }
                    break;
                case 3:
                    if (!PreferencesUtil.contains(item.id)) {
                        this.autoItems.add(item);
                    }
                    break;
                default:
                    this.autoItems.add(item);
                    break;
            }
        }
    }

    /**
     * Drives the red dot on list cells whose mark contains 培训 (see initList). It affects only
     * views built after setRead is called.
     */
    private boolean read = false;

    /**
     * Writes the static field, so the change reaches every AutoAdapter and every later toAction
     * call, including taps that did not come from this adapter.
     */
    public void setIdList(Msg msg) {
        AutoAdapter.msg = msg;
    }

    /**
     * Takes effect on the next rebuild, for example after notifyDataSetChanged.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    private RopTimeListener ropTimeListener;

    /**
     * Ids of rap items whose end-of-sale broadcast is already scheduled. initRopV2 runs on every
     * getView, so without this guard each rebuild would post another delayed task for the same
     * item.
     */
    private Map<String, Boolean> ropPending = new HashMap<>();

    public void setRopTimeListener(RopTimeListener ropTimeListener) {
        this.ropTimeListener = ropTimeListener;
    }

    public AutoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return autoItems.size();
    }

    @Override
    public AutoItem getItem(int position) {
        return autoItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever setAutoItems runs or a row is
        // closed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AutoItem item = autoItems.get(position);

        // Records the row's current index so the close button can remove the right entry. It is
        // refreshed on each getView because earlier removals shift later rows.
        item.uiPosition = position;

        // Nothing is recycled here: initView builds a fresh wrapper each time the row is shown.
        return initView(item, position, parent);
    }


    /**
     * Picks a builder by item.type. datum and paper share datumItem, and news and video_list share
     * initNews. Every branch, the default included, yields a RelativeLayout, which the cast before
     * isClosed relies on.
     */
    private View initView(AutoItem item, int position, ViewGroup parent) {
        View view;
        switch (item.type) {
            case SHOW_TYPE_RAP:
                view = initRopV2(item, position, parent);
                break;
            case SHOW_TYPE_LIST:
                view = initList(item);
                break;
            case SHOW_TYPE_SCROLL:
                view = initScroll(item);
                break;
            case SHOW_TYPE_TEXT:
                view = initText(item);
                break;
            case SHOW_TYPE_PIC:
                view = initPic(item);
                break;
            case SHOW_TYPE_ITEM:
                view = initItem(item);
                break;
            case SHOW_TYPE_SECTION:
                view = initSection(item);
                break;
            case SHOW_TYPE_WEBVIEW:
                view = initWebViewForUrl(item);
                break;
            case SHOW_TYPE_HTML:
                view = initWebViewForHtml(item);
                break;
            case SHOW_TYPE_GALLERY:
                view = initGallery(item);
                break;
            case SHOW_TYPE_VIDEO_SCROLL:
                view = initVideoGallery(item);
                break;
            case SHOW_TYPE_GOODS:
                view = initGoods(item);
                break;
            case SHOW_TYPE_NEWS:
            case ACTION_TYPE_VIDEO_LIST:
                view = initNews(item);
                break;
            case SHOW_TYPE_DATUM:
                view = datumItem(item);
                break;
            case SHOW_TYPE_PAPER:
                view = datumItem(item);
                break;
            case ACTION_TYPE_VIDEO_SINGLE:
                view = videoItem(item);
                break;
            case SHOW_TYPE_INS:
                view = initIns(item);
                break;
            default:
                // An unknown type gets an empty wrapper with 0x0 list params. The row takes no
                // space, but getCount still matches autoItems.
                view = new RelativeLayout(context);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 0);
                view.setLayoutParams(params);
                break;
        }

        // Must run after the builder, because it may add a close button as a child of the returned
        // wrapper.
        isClosed((RelativeLayout) view, item);

        return view;
    }


    /**
     * Inflates the goods row into a full-width wrapper and fills it through GoodsItemHolder from
     * item.data cast to Goods. If data is null, the inflated layout is shown unfilled. The wrapper
     * carries the item as its tag, so a tap goes through the shared listener to item.action.
     */
    private View initGoods(AutoItem item) {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        relativeLayout.setLayoutParams(params);

        View view = LayoutInflater.from(context).inflate(R.layout.item_goods_list, null);
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // margintop is a fraction of screen width. For example, 0.02 on a 1080 px wide screen
        // becomes 21 px after truncation in size().
        paramsImg.topMargin = size(item.margintop);
        view.setLayoutParams(paramsImg);

        GoodsItemHolder goodsHolder = new GoodsItemHolder(view);

        // The cast assumes item.data is a Goods; any other runtime type throws ClassCastException
        // here.
        Goods entity = (Goods) item.data;
        if (entity == null) {
        } else {

            //头像
            if (entity.avatar != null) {
                ImageOptions options = new ImageOptions.Builder()
                        .setCrop(true)
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .build();
                x.image().bind(goodsHolder.getMemberIconIv(), entity.avatar, options);

            }

            //昵称
            goodsHolder.getMemberGoodsNameTv().setText(entity.nick_name);

            //标题
            goodsHolder.getMemberGoodsNameTv().setText(entity.title);

            //金额
            goodsHolder.getMemberGoodsMoneyTv().setText("¥ " + entity.d_price);

            //时间
            goodsHolder.getTimeTv().setText(TimeUtils.getInterval(entity.addtime));

            //评论
            if (toCount(entity.comments) > 0) {
                // Appears only for a positive count. toCount reads null or empty as 0, so no
                // comment suffix is shown in that case.
                goodsHolder.getCommentTv().setText(" • " + entity.comments + " 评论");

            } else {
                goodsHolder.getCommentTv().setText("");
            }

            //地址
            if ("".equals(entity.address)) {
                // An empty address is written back into the Goods object itself, so the nationwide
                // label sticks to item.data. A null address is not replaced.
                entity.address = "全国";
            }
            goodsHolder.getDistanceTv().setText(entity.address);


            // Media thumbnails and the goods type badge are filled in by GoodsItemHolder.
            goodsHolder.setGoodsImgs(context, entity.medias);

            goodsHolder.setGoodsType(entity);

            goodsHolder.getLineTv().setVisibility(View.GONE);
        }

        relativeLayout.setTag(item);
        relativeLayout.setOnClickListener(listener);
        relativeLayout.addView(view);

        return relativeLayout;
    }


    /**
     * 文章类型item
     */
    private View initNews(AutoItem item) {

        // Builds an article row, or a video row when type is video_list. Both use the same news
        // layout and NewsViewHolder.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(params);
        View view = LayoutInflater.from(context).inflate(R.layout.item_news_view, null);
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsImg.topMargin = size(item.margintop);
        view.setLayoutParams(paramsImg);
        NewsViewHolder newsViewHolder = new NewsViewHolder(view);

        Goods entity = (Goods) item.data;
        // For video_list, the entity fields are remapped before the shared display code runs:
        // source takes comments, checks takes real_views, and thumb takes cover. These writes go
        // into item.data, so later rebuilds see the remapped values. The cover is also copied into
        // action.url, which getActionIntent passes as the video banner for play_detail.
        if (item.type.equals(ACTION_TYPE_VIDEO_LIST)) {
            if (entity != null) {
                if (item.data.cover != null) {
                    item.action.url = item.data.cover;
                }
                entity.source = entity.comments;
                entity.checks = entity.real_views;
                entity.thumb = entity.cover;
            }
            // The play icon appears only on video rows and is hidden for articles.
            view.findViewById(R.id.item_news_view_video).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.item_news_view_video).setVisibility(View.GONE);
        }

        // With null data only the video icon setting above applies, and the text and image views
        // keep the layout's defaults.
        if (entity == null) {
        } else {

            //标题
            if (entity.title != null) {
                newsViewHolder.getTitleTv().setText(entity.title);
            }

            //来源
            if (entity.source != null) {
                newsViewHolder.getFromTv().setText(entity.source);
            }

            ImageOptions options = new ImageOptions.Builder()
                    .setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .build();

            //配图
            if (entity.thumb != null && entity.thumb.length() > 0) {
                // Only a non-empty thumb is loaded from the network. Otherwise the bundled default
                // picture is shown.
                x.image().bind(newsViewHolder.getCoverImg(), entity.thumb, options);
            } else {
                newsViewHolder.getCoverImg().setImageResource(R.mipmap.ic_def_new_img);
            }


            //标签
            if (entity.nr_tag != null && entity.nr_tag.length() > 0) {
                // The tag label shows only when nr_tag is non-empty, and it is removed from layout
                // otherwise.
                newsViewHolder.getType01Tv().setVisibility(View.VISIBLE);
                newsViewHolder.getType01Tv().setText(entity.nr_tag);
            } else {
                newsViewHolder.getType01Tv().setVisibility(View.GONE);
            }

            // Replaces the source text set above with the comment count followed by the comment
            // suffix.
            newsViewHolder.getFromTv().setText(entity.comments + "评");


            if (item.type.equals(ACTION_TYPE_VIDEO_LIST)) {
                // For video_list the view count is real_views plus base_views, so 120 and 30 show
                // 150. When both are null it shows 0 directly, and when only one is null toCount
                // treats that one as 0.
                if (entity.real_views == null && entity.base_views == null) {
                    newsViewHolder.getType02Tv().setText("0观看");
                } else {
                    newsViewHolder.getType02Tv().setText((toCount(entity.real_views) + toCount(entity.base_views)) + "观看");
                }
            } else {
                // A null checks value skips the sum and shows 0, even if real_checks has a value.
                if (entity.checks != null) {
                    // The read count is checks plus real_checks; an empty or missing value counts
                    // as 0.
                    newsViewHolder.getType02Tv().setText((toCount(entity.checks) + toCount(entity.real_checks)) + "阅读");
                } else {
                    newsViewHolder.getType02Tv().setText("0阅读");
                }
            }

        }

        relativeLayout.setTag(item);
        relativeLayout.setOnClickListener(listener);
        relativeLayout.addView(view);

        return relativeLayout;
    }


    /**
     * 保险产品类型item
     */
    private View initIns(AutoItem item) {

        // Builds an insurance product row from item_goods_list_02 through InsViewHolder, with the
        // top margin scaled by screen width.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        relativeLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams paramsGoods = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.item_goods_list_02, null);
        paramsGoods.topMargin = size(item.margintop);

        view.setLayoutParams(paramsGoods);

        // As in the other Goods-based builders, item.data must be a Goods or null.
        Goods entity = (Goods) item.data;
        InsViewHolder insHolder = new InsViewHolder(view);

        ImageOptions options = new ImageOptions.Builder()
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();

        if (entity == null) {
        } else {

            //logo
            if (entity.cover_img != null && entity.cover_img.length() > 0) {
                // A non-empty cover_img is loaded, cropped to fill; otherwise the bundled default
                // picture is used.
                x.image().bind(insHolder.getInsImgView(), entity.cover_img, options);
            } else {
                insHolder.getInsImgView().setImageResource(R.mipmap.ic_def_new_img);
            }

            //title
            insHolder.getNameTv().setText(entity.title);

            //sub_title
            insHolder.getContentTv().setText(entity.sub_title);

            //price
            if (entity.price != null) {
                // price is set only when non-null, so otherwise the layout's own text stays.
                insHolder.getPriceTv().setText(entity.price);
            }

            //price 2
            if (!TextUtils.isEmpty(entity.activity_subsidies) && PreferencesUtil.getBoolean("SP_PRICE_CB", true)) {
                // The subsidy line needs a non-empty activity_subsidies and the SP_PRICE_CB
                // preference, which counts as true when it was never stored.
                insHolder.getPriceTv02().setVisibility(View.VISIBLE);
                insHolder.getPriceTv02().setText(entity.activity_subsidies);
            } else {
                insHolder.getPriceTv02().setVisibility(View.GONE);
            }

            //extra
            if (entity.commission_text != null && PreferencesUtil.getBoolean("SP_PRICE_CB", true) && App.getsInstance().isLogin()) {
                // Commission text also needs a logged-in user on top of the same preference.
                // Unlike the subsidy check, this one tests only for null, so an empty
                // commission_text still makes the view visible.
                insHolder.getExtraTv().setVisibility(View.VISIBLE);
                insHolder.getExtraTv().setText(entity.commission_text);
            } else {
                insHolder.getExtraTv().setVisibility(View.GONE);
            }
        }

        relativeLayout.setTag(item);
        relativeLayout.setOnClickListener(listener);
        relativeLayout.addView(view);

        return relativeLayout;
    }



    /***
     * 多列参数设置
     **/
    private View initList(AutoItem item) {

        // Builds a grid: a vertical container of horizontal rows, each holding up to colnum
        // equally weighted cells, one cell per entry in item.items. Each cell is tagged with its
        // own sub-item, so each cell opens its own action.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        relativeLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams paramsList = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        final LinearLayout ll = new LinearLayout(context);

        paramsList.topMargin = size(item.margintop);

        ll.setLayoutParams(paramsList);

        ll.setOrientation(LinearLayout.VERTICAL);

        // All four paddings are scaled from screen-width fractions, in the same way as margintop.
        ll.setPadding(size(item.paddingleft), size(item.paddingtop), size(item.paddingright), size(item.paddingbottom));

        // A background longer than four characters is either a URL starting with http, which is
        // loaded asynchronously, or a colour string. Anything shorter, including null, gives
        // white.
        if (item.background != null && item.background.length() > 4) {
            if (item.background.substring(0, 4).equals("http")) {
                ImageOptions options = new ImageOptions.Builder()
                        .setCrop(true)
                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                        .build();
                // loadDrawable is asynchronous, and the callback sets the container background
                // whenever the image arrives, which may be after the row has scrolled away. An
                // error or cancellation leaves the background unset.
                x.image().loadDrawable(item.background, options, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        // setBackground exists only from API 16; older versions use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ll.setBackground(result);
                        } else {
                            ll.setBackgroundDrawable(result);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onRequestSuccess(BaseParams result, Drawable out) {

                    }
                });
            } else {
                try {
                    // A 0x prefix is turned into # so both notations parse; for example 0xFF8800
                    // becomes #FF8800. An unparseable string throws inside parseColor, which is
                    // caught and printed, leaving no background colour.
                    ll.setBackgroundColor(Color.parseColor(item.background.replace("0x", "#")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {

            // Colour lookup through Resources, the same call getMyColor falls back to before API
            // 23.
            ll.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        }

        // The first row is added up front, and later rows are added after every colnum-th cell.
        LinearLayout rowLayout;
        rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        ll.addView(rowLayout);

        for (int i = 0; i < item.items.size(); i++) {

            LinearLayout cellLayout = new LinearLayout(context);

            // Width 0 with weight 1 splits a row evenly among its cells. A last row with fewer
            // cells gives each one a wider share; for example, two cells in a three-column grid
            // each take half the width.
            LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

            //热文章单独设置间距
            if (item.status != null) {
                // For hot_article, the first and second entries get a 4 dp gap on their inner
                // sides. Only indices 0 and 1 get this gap, so it applies to the first row's first
                // two cells.
                if (item.status.equals("hot_article")) {
                    if (i == 0) {
                        cParams.rightMargin = SizeUtils.dip2px(4);
                    }

                    if (i == 1) {
                        cParams.leftMargin = SizeUtils.dip2px(4);
                    }
                }
            }

            // Each sub-item's own margin and paddings are scaled by screen width, independently of
            // the parent item.
            cParams.topMargin = size(item.items.get(i).margintop);
            cParams.weight = 1;
            cellLayout.setLayoutParams(cParams);

            cellLayout.setPadding(size(item.items.get(i).paddingleft), size(item.items.get(i).paddingtop), size(item.items.get(i).paddingright), size(item.items.get(i).paddingbottom));

            cellLayout.setOrientation(LinearLayout.VERTICAL);

            cellLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Title, subtitle, mark and submark are each added only when non-null, parsed as HTML,
            // at 14 sp, and capped at two lines with an ellipsis. Inside the cell the order is
            // title, subtitle, picture, mark, submark.
            if (item.items.get(i).title != null) {
                TextView cTextView = new TextView(context);
                cTextView.setGravity(Gravity.CENTER);
                cTextView.setMaxLines(2);
                cTextView.setLayoutParams(textParams);
                cTextView.setEllipsize(TextUtils.TruncateAt.END);
                cTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                if (item.items.get(i).title != null) {
                    cTextView.setText(Html.fromHtml(item.items.get(i).title));
                }
                cellLayout.addView(cTextView);
            }

            if (item.items.get(i).subtitle != null) {
                TextView cTextView = new TextView(context);
                cTextView.setMaxLines(2);
                cTextView.setEllipsize(TextUtils.TruncateAt.END);
                cTextView.setGravity(Gravity.CENTER);
                cTextView.setLayoutParams(textParams);
                cTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                if (item.items.get(i).subtitle != null) {
                    cTextView.setText(Html.fromHtml(item.items.get(i).subtitle));
                }
                cellLayout.addView(cTextView);
            }

            if (item.items.get(i).pic != null) {
                LinearLayout.LayoutParams imgParams;
                //热文章单独设置尺寸
                if (item.status != null) {
                    if (item.status.equals("hot_article")) {
                        // hot_article pictures span the cell width at pic_height tall. Other lists
                        // use a pic_height square, so 0.1 on a 1080 px screen gives 108 by 108 px.
                        imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size(item.items.get(i).pic_height));
                    } else {
                        imgParams = new LinearLayout.LayoutParams(size(item.items.get(i).pic_height), size(item.items.get(i).pic_height));
                    }
                } else {
                    imgParams = new LinearLayout.LayoutParams(size(item.items.get(i).pic_height), size(item.items.get(i).pic_height));
                }
                // A fixed 5 dp gap separates the picture from the mark text below it.
                imgParams.bottomMargin = SizeUtils.dip2px(5);

                // A mark containing 培训 switches to the layout that has a red dot. The dot shows
                // only when the is_open_red_dot preference (true by default) is on and
                // setRead(true) was called.
                if (item.items.get(i).mark != null && item.items.get(i).mark.contains("培训")) {
                    View cImgView = LayoutInflater.from(context).inflate(R.layout.item_auto_adapter_read, null);
                    cImgView.setLayoutParams(imgParams);
                    ImageView imageView = (ImageView) cImgView.findViewById(R.id.image);
                    if (PreferencesUtil.getBoolean("is_open_red_dot", true)) {
                        if (read) {
                            cImgView.findViewById(R.id.title_right_red).setVisibility(View.VISIBLE);
                        } else {
                            cImgView.findViewById(R.id.title_right_red).setVisibility(View.GONE);
                        }
                    } else {
                        cImgView.findViewById(R.id.title_right_red).setVisibility(View.GONE);
                    }
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageOptions options = new ImageOptions.Builder()
                            .setCrop(true)
                            .setImageScaleType(ImageView.ScaleType.FIT_XY)
                            .build();
                    x.image().bind(imageView, item.items.get(i).pic, options);
                    cellLayout.addView(cImgView);
                } else {
                    // Every other picture is a plain ImageView stretched to its params with
                    // FIT_XY.
                    ImageView cImgView = new ImageView(context);
                    cImgView.setLayoutParams(imgParams);
                    cImgView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageOptions options = new ImageOptions.Builder()
                            .setCrop(true)
                            .setImageScaleType(ImageView.ScaleType.FIT_XY)
                            .build();
                    x.image().bind(cImgView, item.items.get(i).pic, options);
                    cellLayout.addView(cImgView);
                }
            }


            // The mark text is added after the picture; this is separate from the 培训 check above,
            // which only chooses the picture layout.
            if (item.items.get(i).mark != null) {
                TextView cTextView = new TextView(context);
                cTextView.setMaxLines(2);
                cTextView.setLayoutParams(textParams);
                cTextView.setEllipsize(TextUtils.TruncateAt.END);
                cTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                if (item.items.get(i).mark != null) {
                    cTextView.setText(Html.fromHtml(item.items.get(i).mark));
                }
                cellLayout.addView(cTextView);
            }

            if (item.items.get(i).submark != null) {
                TextView cTextView = new TextView(context);
                cTextView.setMaxLines(2);
                cTextView.setLayoutParams(textParams);
                cTextView.setEllipsize(TextUtils.TruncateAt.END);
                cTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                if (item.items.get(i).submark != null) {
                    cTextView.setText(Html.fromHtml(item.items.get(i).submark));
                }
                cellLayout.addView(cTextView);
            }

            // The cell goes into whichever row is current; the modulo check below decides whether
            // a new row starts after it.
            rowLayout.addView(cellLayout);

            // Tagging the cell rather than the wrapper makes each cell open its own sub-item's
            // action.
            cellLayout.setTag(item.items.get(i));
            cellLayout.setOnClickListener(listener);

            // A new row starts after every colnum-th cell; with colnum 3, indices 2 and 5 start
            // new rows. When the count is an exact multiple of colnum, an empty last row remains.
            // A colnum of 0 throws ArithmeticException.
            if ((i + 1) % item.colnum == 0) {
                rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                ll.addView(rowLayout);
            }
        }

        // Unlike most builders, the wrapper here gets no tag or listener, so only the cells
        // respond to taps.
        relativeLayout.addView(ll);

        return relativeLayout;
    }

    /***
     * 轮播图
     **/
    private View initScroll(AutoItem item) {

        // The row is size(height + margintop) tall, and the banner of size(height) sits below the
        // margin. For example, 0.4 and 0.02 on a 1080 px screen give a 453 px row holding a 432 px
        // banner.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size(item.height + item.margintop));

        RelativeLayout relativeLayout = new RelativeLayout(context);

        // With clipping off on the wrapper and the banner, pages may draw outside the banner's
        // bounds.
        relativeLayout.setClipChildren(false);

        relativeLayout.setLayoutParams(params);

        Banner banner = new Banner(context);

        RelativeLayout.LayoutParams paramsScroll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, size(item.height));

        paramsScroll.topMargin = size(item.margintop);

        banner.setLayoutParams(paramsScroll);

        banner.setClipChildren(false);

        // The ViewPager keeps up to five pages on each side of the current one alive.
        banner.getViewPager().setOffscreenPageLimit(5);

        banner.setIndicatorGravity(6);

        //设置自动循环
        if (item.autoplay == 0) {
            // autoplay is the interval in seconds, and 0 turns autoplay off; a value of 3 gives a
            // 3000 ms delay.
            banner.isAutoPlay(false);
        } else {
            banner.isAutoPlay(true);
            banner.setDelayTime(item.autoplay * 1000);
        }


        // Pictures and titles are gathered in item order, so index i of both lists belongs to
        // item.items entry i.
        List<String> imageUrls = new ArrayList<>();
        List<String> title = new ArrayList<>();

        for (int i = 0; i < item.items.size(); i++) {

            imageUrls.add(item.items.get(i).pic);

            title.add(item.items.get(i).title);
        }

        //多图设置banner样式
        if (imageUrls.size() > 1) {
            // A single picture turns autoplay off again, overriding the setting above.
            banner.setBannerStyle(1);
        } else {
            banner.setBannerStyle(0);
            banner.isAutoPlay(false);
        }

        // Every page image gets the screen width and size(height), and the same params object is
        // applied to all pages in OnLoadImage.
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(App.getsInstance().getScreenWidth(), size(item.height));

        boolean isConText;
        // showTitle 1 is the only value that passes true as the last argument to setImages.
        if (item.showTitle == 1) {
            isConText = true;
        } else {
            isConText = false;
        }

        banner.setImages(imageUrls, title, new OnLoadImageListener() {
            @Override
            public void OnLoadImage(ImageView view, Object url) {
                ImageOptions options = new ImageOptions.Builder()
                        .setCrop(true)
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .build();
                view.setLayoutParams(paramsImg);
                x.image().bind(view, (String) url, options);
            }
        }, isConText);

        banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                // Maps the reported position back to item.items. Positions 0 and 1 both open the
                // first entry, and any higher position p opens entry p - 1; for example, 3 opens
                // the third entry.
                if (position == 0) {
                    toAction(context, item.items.get(0).action);
                } else {
                    toAction(context, item.items.get(position - 1).action);
                }
                // Logged for each banner tap, after the action has been started.
                AppMobclickAgent.onEvent(context, "homeBanner");
            }
        });

        relativeLayout.addView(banner);

        return relativeLayout;
    }

    /***
     * HorizontalScrollView水平滑动面板
     **/
    private View initGallery(AutoItem item) {

        // A horizontal strip of images, each sized by its own sub-item's width and height
        // fractions, scrolling without a scroll bar.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        relativeLayout.setLayoutParams(params);


        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        RelativeLayout.LayoutParams paramsS = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsS.topMargin = size(item.margintop);
        horizontalScrollView.setLayoutParams(paramsS);
        horizontalScrollView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        // Only the vertical paddings are applied to the scroller; the horizontal spacing comes
        // from the image margins below.
        horizontalScrollView.setPadding(0, size(item.paddingtop), 0, size(item.paddingbottom));
        horizontalScrollView.setHorizontalScrollBarEnabled(false);

        LinearLayout imgLayout = new LinearLayout(context);
        imgLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalScrollView.addView(imgLayout);

        for (int i = 0; i < item.items.size(); i++) {

            ImageView imageView = new ImageView(context);

            LinearLayout.LayoutParams imgP = new LinearLayout.LayoutParams(size(item.items.get(i).width), size(item.items.get(i).height));
            // The parent's paddingleft becomes every image's left margin and also the last image's
            // right margin, so three images get four equal gaps.
            imgP.leftMargin = size(item.paddingleft);
            if (i == item.items.size() - 1) {
                imgP.rightMargin = size(item.paddingleft);
            } else {
                imgP.rightMargin = 0;
            }

            imageView.setLayoutParams(imgP);

            ImageOptions options = new ImageOptions.Builder()
                    .setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .build();
            x.image().bind(imageView, item.items.get(i).pic, options);

            imgLayout.addView(imageView);
            // Each image carries its own sub-item, so taps open that entry's action.
            imageView.setTag(item.items.get(i));
            imageView.setOnClickListener(listener);
        }

        relativeLayout.addView(horizontalScrollView);

        return relativeLayout;
    }

    /***
     * 视频水平滑动
     **/
    private View initVideoGallery(AutoItem item) {

        // Like initGallery, but each card is inflated with a title and subTitle. Only the card's
        // image is tagged and clickable.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        relativeLayout.setLayoutParams(params);


        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        RelativeLayout.LayoutParams paramsS = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsS.topMargin = size(item.margintop);
        horizontalScrollView.setLayoutParams(paramsS);
        horizontalScrollView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        horizontalScrollView.setPadding(0, size(item.paddingtop), 0, size(item.paddingbottom));
        horizontalScrollView.setHorizontalScrollBarEnabled(false);

        LinearLayout imgLayout = new LinearLayout(context);
        imgLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalScrollView.addView(imgLayout);

        for (int i = 0; i < item.items.size(); i++) {

            // A fresh card is inflated for each sub-item, and its size comes from that sub-item's
            // width and height.
            View view = LayoutInflater.from(context).inflate(R.layout.item_classroom_scrollview, null);
            ImageView iv = (ImageView) view.findViewById(R.id.item_classroom_bg_icon);
            TextView textView = (TextView) view.findViewById(R.id.item_classroom_title_tv);
            TextView date = (TextView) view.findViewById(R.id.item_classroom_join_tv);

            textView.setText(item.items.get(i).title);

            date.setText(item.items.get(i).subTitle);

            LinearLayout.LayoutParams imgP = new LinearLayout.LayoutParams(size(item.items.get(i).width), size(item.items.get(i).height));
            imgP.leftMargin = size(item.paddingleft);
            if (i == item.items.size() - 1) {
                imgP.rightMargin = size(item.paddingleft);
            } else {
                imgP.rightMargin = 0;
            }

            view.setLayoutParams(imgP);

            ImageOptions options = new ImageOptions.Builder()
                    .setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .build();
            x.image().bind(iv, item.items.get(i).pic, options);

            imgLayout.addView(view);

            // A sub-item's picture is copied into its action.url when the view is built, so a
            // later play_detail tap passes it on as the video banner.
            if (item.items.get(i).pic != null) {
                item.items.get(i).action.url = item.items.get(i).pic;
            }

            // Only the image receives the tag and the listener; taps on the title area do nothing.
            iv.setTag(item.items.get(i));
            iv.setOnClickListener(listener);
        }

        relativeLayout.addView(horizontalScrollView);

        return relativeLayout;
    }


    /**
     * 主要条目
     **/
    private View initItem(AutoItem item) {

        // A single row with a left title and an optional right subtitle. center 1 selects the
        // other layout, whose divider is shown only when showLine is 1.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        relativeLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams paramsScroll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        paramsScroll.topMargin = size(item.margintop);

        View view;
        // The default layout has no divider, so showLine is read only for the centred one.
        if (item.center == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.view_main_item01, null);

            if (item.showLine == 1) {
                view.findViewById(R.id.view_main_item_line).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.view_main_item_line).setVisibility(View.GONE);
            }
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.view_main_item, null);
        }
        view.setLayoutParams(paramsScroll);
        TextView liftTV = (TextView) view.findViewById(R.id.view_main_item_lift_tv);
        TextView rightTV = (TextView) view.findViewById(R.id.view_main_item_right_tv);

        liftTV.setText(item.title);


        // An empty or null subtitle hides the right text altogether.
        if (TextUtils.isEmpty(item.subtitle)) {
            rightTV.setVisibility(View.GONE);
        } else {
            rightTV.setVisibility(View.VISIBLE);
            rightTV.setText(item.subtitle);
        }

        relativeLayout.addView(view);

        // The whole row is tappable and follows item.action.
        relativeLayout.setTag(item);
        relativeLayout.setOnClickListener(listener);

        return relativeLayout;
    }

    /**
     * 培训资料/试卷
     **/
    private View datumItem(AutoItem item) {

        // Row for a paper or a datum item. Both use item_news_test_adapter, with a red dot driven
        // by the static msg.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        relativeLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams paramsScroll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.item_news_test_adapter, null);

        TextView title = (TextView) view.findViewById(R.id.item_news_test_exam_num_tv);
        TextView date = (TextView) view.findViewById(R.id.item_news_test_topic_num_tv);

        // A paper shows completed and total question counts; 3 and 10 read as three done out of
        // ten in total.
        if (item.type.equals(SHOW_TYPE_PAPER)) {
            title.setText(item.data.title);
            date.setText(Html.fromHtml("您已经完成<font color='#3598FE'>" + item.data.completed_qst_num + "</font>题/总共" + item.data.qst_num + "题"));
            // When the id is in msg.paper, it is copied into action.id, so the web action in
            // getActionIntent can later report this paper as read.
            if (msg != null && msg.paper.contains(item.id)) {
                item.action.id = item.id;
                view.findViewById(R.id.item_system_msg_red).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.item_system_msg_red).setVisibility(View.GONE);
            }
        } else {
            // A datum row hides the arrow and shows the name and date with a published suffix. Its
            // read report happens on every preview open rather than here.
            view.findViewById(R.id.item_news_test_topic_arrow_iv).setVisibility(View.GONE);
            title.setText(item.data.name);
            date.setText(item.data.date + "发布");
            // The red dot follows membership in msg.datum; with no msg set it stays hidden.
            if (msg != null && msg.datum.contains(item.id)) {
                view.findViewById(R.id.item_system_msg_red).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.item_system_msg_red).setVisibility(View.GONE);
            }
        }
        view.setLayoutParams(paramsScroll);

        relativeLayout.addView(view);

        relativeLayout.setTag(item);
        relativeLayout.setOnClickListener(listener);

        return relativeLayout;
    }

    /**
     * 视频
     **/
    private View videoItem(AutoItem item) {
        // Single video card: the cover falls back to a bundled banner picture, and the title, view
        // count, comment count and tag come from item.data when it is present.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        relativeLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams paramsScroll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        View newView = LayoutInflater.from(context).inflate(R.layout.item_news_class_test, null);

        ImageView videoIcon = (ImageView) newView.findViewById(R.id.item_news_class_banner_icon);
        TextView newsIcon = (TextView) newView.findViewById(R.id.item_news_class_news_tv);
        TextView titleTv = (TextView) newView.findViewById(R.id.item_news_class_title_tv);
        TextView personTv = (TextView) newView.findViewById(R.id.item_news_class_person_tv);
        TextView messageTv = (TextView) newView.findViewById(R.id.item_news_class_message_tv);

        ImageOptions options = new ImageOptions.Builder()
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();
        // Only a non-empty cover is loaded; a null data or cover gives the bundled banner.
        if (item.data != null && item.data.cover != null && item.data.cover.length() > 0) {
            x.image().bind(videoIcon, item.data.cover, options);
        } else {
            videoIcon.setImageResource(R.mipmap.pic_train_normal_banner_bg);
        }

        // With null data, the text views keep the layout's defaults.
        if (item.data != null) {
            titleTv.setText(item.data.title);
            // base_views plus real_views; an empty or missing value counts as 0.
            personTv.setText((toCount(item.data.base_views) + toCount(item.data.real_views)) + "");
            messageTv.setText(item.data.comments);

            // The tag badge is shown only for non-empty tag_text.
            if (!TextUtils.isEmpty(item.data.tag_text)) {
                newsIcon.setVisibility(View.VISIBLE);
                newsIcon.setText(item.data.tag_text);
            } else {
                newsIcon.setVisibility(View.GONE);
            }
        }

        newView.setLayoutParams(paramsScroll);

        relativeLayout.addView(newView);

        // The cover goes into action.url for the same reason as in initNews: play_detail passes it
        // on as the video banner.
        if (item.data != null && item.data.cover != null) {
            item.action.url = item.data.cover;
        }

        relativeLayout.setTag(item);
        relativeLayout.setOnClickListener(listener);

        return relativeLayout;
    }

    /**
     * 全区域文本
     **/
    private View initText(AutoItem item) {

        // Full-width HTML text on white, with paddings scaled from screen width. The whole row is
        // tappable.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        relativeLayout.setLayoutParams(params);

        TextView textView = new TextView(context);

        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        paramsText.topMargin = size(item.margintop);

        textView.setLayoutParams(paramsText);

        textView.setBackgroundColor(context.getResources().getColor(R.color.color_white));

        // As elsewhere, all four paddings are fractions of screen width.
        textView.setPadding(size(item.paddingleft), size(item.paddingtop), size(item.paddingright), size(item.paddingbottom));
        // A null text leaves the TextView empty.
        if (item.text != null) {
            textView.setText(Html.fromHtml(item.text));
        }
        relativeLayout.setTag(item);
        relativeLayout.setOnClickListener(listener);
        relativeLayout.addView(textView);

        return relativeLayout;
    }

    /***
     * 多图
     **/
    private View initPic(AutoItem item) {

        // A single horizontal line of equally weighted images, size(height) tall below the margin,
        // each tagged with its own sub-item.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size(item.height + item.margintop));

        RelativeLayout relativeLayout = new RelativeLayout(context);

        relativeLayout.setLayoutParams(params);

        LinearLayout hLayout = new LinearLayout(context);

        RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, size(item.height));

        hLayout.setOrientation(LinearLayout.HORIZONTAL);

        paramsLayout.topMargin = size(item.margintop);

        hLayout.setPadding(size(item.paddingleft), size(item.paddingtop), size(item.paddingright), size(item.paddingbottom));

        hLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        hLayout.setLayoutParams(paramsLayout);

        relativeLayout.addView(hLayout);

        // One params object is shared by every image, so the right margin set in the loop is
        // identical for all of them, the last one included.
        LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paramsImg.weight = 1;

        for (AutoItem item1 : item.items) {

            ImageView imageView = new ImageView(context);

            // The parent's paddingleft is reused as the gap after each image.
            paramsImg.rightMargin = size(item.paddingleft);

            imageView.setLayoutParams(paramsImg);

            imageView.setPadding(size(item1.paddingleft), size(item1.paddingtop), size(item1.paddingright), size(item1.paddingbottom));

            ImageOptions options = new ImageOptions.Builder()
                    .setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .build();

            x.image().bind(imageView, item1.pic, options);

            imageView.setTag(item1);
            imageView.setOnClickListener(listener);

            hLayout.addView(imageView);

        }

        return relativeLayout;
    }


    /***
     * 分组列表
     **/
    private View initSection(AutoItem item) {

        // The row height is size(height + margintop) plus one pixel per divider, so four entries
        // add 3 px for the 1 px lines between rows.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (size(item.height + item.margintop) + (item.items.size() - 1)));

        RelativeLayout relativeLayout = new RelativeLayout(context);

        relativeLayout.setLayoutParams(params);

        LinearLayout hLayout = new LinearLayout(context);

        RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        paramsLayout.topMargin = size(item.margintop);

        hLayout.setLayoutParams(paramsLayout);

        hLayout.setOrientation(LinearLayout.VERTICAL);

        hLayout.setBackgroundResource(R.drawable.bg_item_shape);

        hLayout.setPadding(size(item.paddingleft), size(item.paddingtop), size(item.paddingright), size(item.paddingbottom));

        for (int i = 0; i < item.items.size(); i++) {

            LinearLayout rowLayout = new LinearLayout(context);

            // The section height is divided evenly among the entries before scaling, so each row
            // gets the same share.
            LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size(item.height / item.items.size()));

            rowLayout.setLayoutParams(cParams);

            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

            rowLayout.setPadding(size(item.items.get(i).paddingleft), size(item.items.get(i).paddingtop), size(item.items.get(i).paddingright), size(item.items.get(i).paddingbottom));

            rowLayout.setGravity(Gravity.CENTER_VERTICAL);

            // The icon is a pic_height square with 5 dp on every side, added only when pic is
            // non-null.
            if (item.items.get(i).pic != null) {
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(size(item.items.get(i).pic_height), size(item.items.get(i).pic_height));
                imgParams.bottomMargin = SizeUtils.dip2px(5);
                imgParams.topMargin = SizeUtils.dip2px(5);
                imgParams.leftMargin = SizeUtils.dip2px(5);
                imgParams.rightMargin = SizeUtils.dip2px(5);
                ImageView cImgView = new ImageView(context);
                cImgView.setLayoutParams(imgParams);
                x.image().bind(cImgView, item.items.get(i).pic, ImageUtils.getImageOptions(-1));
                rowLayout.addView(cImgView);
            }

            if (item.items.get(i).title != null) {

                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView cTextView = new TextView(context);

                // Each titled row shows a right arrow drawn at the end of its text.
                cTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.ic_right_arrow), null);

                cTextView.setLayoutParams(textParams);
                cTextView.setGravity(Gravity.CENTER_VERTICAL);

                if (item.items.get(i).title != null) {
                    cTextView.setText(Html.fromHtml(item.items.get(i).title));
                }
                rowLayout.addView(cTextView);
            }

            rowLayout.setTag(item.items.get(i));
            rowLayout.setOnClickListener(listener);
            hLayout.addView(rowLayout);

            // Dividers go only between rows, never after the last one.
            if (i < item.items.size() - 1) {
                TextView cTextView = new TextView(context);
                cTextView.setBackgroundColor(context.getResources().getColor(R.color.line_color_item_side_divider));
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                cTextView.setLayoutParams(lineParams);
                hLayout.addView(cTextView);
            }
        }

        relativeLayout.addView(hLayout);

        return relativeLayout;
    }

    /***
     * WEB VIEW
     **/

    private View initWebViewForUrl(AutoItem item) {
        // Loads item.text as a URL into an XWebView of size(height), placed below the scaled top
        // margin.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size(item.height + item.margintop));

        RelativeLayout relativeLayout = new RelativeLayout(context);

        relativeLayout.setLayoutParams(params);


        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, size(item.height));

        XWebView webView = new XWebView(context);

        paramsImg.topMargin = size(item.margintop);

        webView.setLayoutParams(paramsImg);

        webView.setPadding(size(item.paddingleft), size(item.paddingtop), size(item.paddingright), size(item.paddingbottom));

        // item.text is treated as an address here, whereas initWebViewForHtml treats it as markup.
        webView.loadUrl(item.text);

        relativeLayout.setTag(item);
        relativeLayout.setOnClickListener(listener);

        relativeLayout.addView(webView);

        return relativeLayout;
    }

    /***
     * HTML VIEW
     **/

    private View initWebViewForHtml(AutoItem item) {
        // Same frame as initWebViewForUrl, but item.text is rendered as HTML markup.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size(item.height + item.margintop));

        RelativeLayout relativeLayout = new RelativeLayout(context);

        relativeLayout.setLayoutParams(params);


        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, size(item.height));

        XWebView webView = new XWebView(context);

        paramsImg.topMargin = size(item.margintop);

        webView.setLayoutParams(paramsImg);

        webView.setPadding(size(item.paddingleft), size(item.paddingtop), size(item.paddingright), size(item.paddingbottom));

        // No base URL is given, so relative links inside the markup have nothing to resolve
        // against.
        webView.getWebView().loadDataWithBaseURL(null, item.text, "text/html", "utf-8", null);

        relativeLayout.setTag(item);
        relativeLayout.setOnClickListener(listener);

        relativeLayout.addView(webView);

        return relativeLayout;
    }


    /***
     * initRopV2 Item
     **/

    private View initRopV2(AutoItem item, int position, ViewGroup parent) {

        // Builds a timed-sale row whose state comes from ropType. item.title is the start time and
        // item.subtitle the end time, both in seconds stored as strings, and item.ntime is the
        // current time in seconds.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size(item.height + item.margintop));

        RelativeLayout relativeLayout = new RelativeLayout(context);

        relativeLayout.setLayoutParams(params);

        View view = LayoutInflater.from(context).inflate(R.layout.item_rop_customer_view_v2, null);

        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(paramsImg);

        TextView titleTv = (TextView) view.findViewById(R.id.item_rop_customer_title);
        TextView contentTv = (TextView) view.findViewById(R.id.item_rop_customer_content);
        TimerView timerView = (TimerView) view.findViewById(R.id.item_rop_customer_time);
        ImageView startImg = (ImageView) view.findViewById(R.id.item_rop_customer_start);
        LinearLayout centerLayout = (LinearLayout) view.findViewById(R.id.item_rop_customer_center_layout);

        timerView.setTextSize(13);
        timerView.setTextColor(R.color.white);
        timerView.setTextUColor(R.color.color_black);
        timerView.setTimerStyle(1);

        titleTv.setText(autoItems.get(position).msg);
        contentTv.setText(autoItems.get(position).submsg);

        // The switch branches on ropType's result: 1 before the start, 2 during the sale, and 3
        // otherwise.
        switch (ropType(item)) {
            //待开抢
            case 1:

                centerLayout.setVisibility(View.VISIBLE);

                startImg.setImageResource(R.mipmap.ic_pop_customer_def);

                // The countdown appears only when the start time and ntime fall on the same day
                // under the yyyy-MM-dd format. On other days the content text is shown instead.
                String starTime = TimeUtils.getDateToString(Long.valueOf(item.title), "yyyy-MM-dd");
                String nowTime = TimeUtils.getDateToString(item.ntime, "yyyy-MM-dd");

                if (starTime.equals(nowTime)) {
                    timerView.setVisibility(View.VISIBLE);
                    contentTv.setVisibility(View.GONE);

                    XLog.d(TAG, PreferencesUtil.getLong("loading", 0));
                    // The target moment is stored once under the single loading key as
                    // elapsedRealtime plus the remaining seconds in milliseconds, so rebuilt rows
                    // keep counting toward the same moment; start 1000 and ntime 940 store now
                    // plus 60000. elapsedRealtime keeps running during sleep and ignores
                    // wall-clock changes.
                    if (PreferencesUtil.getLong("loading", 0) == 0) {
                        long loadingTime = Long.valueOf(item.title) - item.ntime;
                        PreferencesUtil.putLong("loading", SystemClock.elapsedRealtime() + (loadingTime * 1000));
                        XLog.d(TAG, "重置时间 : " + loadingTime);
                    }

                    // The seconds left are recomputed from the stored moment on every build, so
                    // 15000 ms after the example above this gives 45.
                    long chronometerTime = (PreferencesUtil.getLong("loading") - SystemClock.elapsedRealtime()) / 1000;

                    timerView.startTiming(chronometerTime);
                    // timeFrame ignores each tick; only the end of the countdown matters.
                    timerView.setOnTimerListener(new TimerView.OnTimerListener() {
                        @Override
                        public void timeFrame(long time) {
                        }

                        @Override
                        public void timeOver() {
                            // When the countdown ends, the key is cleared, ntime is moved to the
                            // start time so ropType now returns 2, and the adapter redraws.
                            PreferencesUtil.putLong("loading", 0);
                            timerView.stopTimingViews();
                            item.ntime = Long.valueOf(item.title);
                            notifyDataSetChanged();
                        }
                    });

                } else {
                    timerView.setVisibility(View.GONE);
                    contentTv.setVisibility(View.VISIBLE);
                }
                break;
            //抢购中
            case 2:

                // Entering the sale state clears the stored countdown, so the next upcoming sale
                // computes a fresh target.
                PreferencesUtil.putLong("loading", 0);

                centerLayout.setVisibility(View.GONE);

                startImg.setImageResource(R.mipmap.ic_pop_customer_start);

                XLog.d(TAG, (Long.valueOf(item.subtitle) - Long.valueOf(item.title)) * 1000);


                // The delay is the rest of the sale window, end minus ntime in seconds, times
                // 1000. Example: ntime 1000 and end 1600 give 600000 ms. One refresh per item is
                // pending at a time.
                if (!ropPending.containsKey(item.id)) {
                    ropPending.put(item.id, true);
                    // After the delay, the id is freed from ropPending and the refresh broadcast
                    // goes out. This is the only refresh this case schedules; the row does not
                    // redraw itself.
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ropPending.remove(item.id);
                            XLog.d(TAG, "task run");
                            context.sendBroadcast(new Intent().setAction("com.lordemex.ui.re_mall"));
                        }
                    }, (Long.valueOf(item.subtitle) - item.ntime) * 1000);
                }

                break;
            //已结束
            case 3:
                // An ended sale shows the content text and the default icon with no countdown.
                timerView.setVisibility(View.GONE);
                contentTv.setVisibility(View.VISIBLE);
                centerLayout.setVisibility(View.VISIBLE);
                startImg.setImageResource(R.mipmap.ic_pop_customer_def);

                break;

        }

        relativeLayout.setTag(item);
        // Rap rows get their own listener, which sends a logged-out user to login instead of
        // following the action.
        relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AutoItem item = (AutoItem) v.getTag();
                // The login check comes first, so a logged-out tap never reaches toAction.
                if (App.getsInstance().isLogin()) {
                    if (item != null && item.action != null) {
                        toAction(context, item.action);
                    }
                } else {
                    App.getsInstance().goLogin();
                }
            }
        });

        relativeLayout.addView(view);

        return relativeLayout;
    }

    /**
     * 抢购状态: 1待开抢 2抢购中 3其余情况
     **/

    private int ropType(AutoItem item) {
        // Starts at 3 and stays 3 if any parse fails. With start 1000 and end 1600, ntime 900
        // gives 1, 1000 to 1599 give 2, and 1600 or later give 3 whether or not restartTime has
        // been reached.
        int status = 3;
        try {
            // Long.valueOf throws on a non-numeric title or subtitle, and the catch below turns
            // that into status 3.
            if (item.ntime < Long.valueOf(item.title)) {
                status = 1;
            } else if (item.ntime >= Long.valueOf(item.title) && item.ntime < Long.valueOf(item.subtitle)) {
                status = 2;
            } else if (item.ntime >= Long.valueOf(item.subtitle) && item.ntime < item.restartTime) {
                status = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }


    /**
     * 点击事件
     **/

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Shared by most builders. It reads the AutoItem stored in the view's tag, so a view
            // with no tag or no action does nothing.
            AutoItem item = (AutoItem) v.getTag();
            if (item != null && item.action != null) {
                toAction(context, item.action);
            }
        }
    };


    /**
     * 是否为限制类型
     **/
    private void isClosed(RelativeLayout view, AutoItem item) {

        // Close mode 1 always gets a button, mode 2 unless the id is in delList, and mode 3 unless
        // the id is in preferences. Any other value adds nothing.
        switch (item.close) {
            //关闭后仅从当前列表移除
            case 1:
                addClosedView(view, item);
                break;
            //关闭后在本适配器内不再显示
            case 2:
                if (!delList.containsKey(item.id)) {
                    addClosedView(view, item);
                }
                break;
            //关闭后记录到本地,永久不再显示
            case 3:
                if (!PreferencesUtil.contains(item.id)) {
                    addClosedView(view, item);
                }
                break;
        }
    }

    /**
     * 添加关闭按钮
     **/
    private void addClosedView(RelativeLayout view, AutoItem item) {
        // Aligned to the wrapper's right edge, on top of the row content.
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ImageView close = new ImageView(context);
        close.setImageResource(R.mipmap.ic_close);
        // The top padding includes the row's scaled top margin, so the icon lines up with the
        // visible content instead of the empty margin above it.
        close.setPadding(SizeUtils.dip2px(5), SizeUtils.dip2px(5) + size(item.margintop), SizeUtils.dip2px(5), SizeUtils.dip2px(5));
        close.setLayoutParams(paramsImg);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 2 remembers the id in delList for this adapter's life. Mode 3 stores it in
                // preferences, so setAutoItems drops it in later sessions as well. Mode 1 removes
                // the row only for now, so it returns on the next setAutoItems.
                switch (item.close) {
                    case 2:
                        delList.put(item.id, true);
                        break;
                    case 3:
                        PreferencesUtil.putInt(item.id, 1);
                        break;
                }
                // Removes by the uiPosition that getView last recorded, then redraws so the
                // remaining rows get new positions.
                autoItems.remove(item.uiPosition);
                notifyDataSetChanged();
            }
        });
        view.addView(close);
    }


    /**
     * 尺寸转换
     **/
    private int size(float parms) {
        // Turns a fraction of screen width into pixels by truncation; 0.25 on a 1080 px screen
        // gives 270, and 0 gives 0.
        return (int) (App.getsInstance().getScreenWidth() * parms);
    }

    private static int toCount(String value) {
        // Null or empty counts as 0. Any other text must be a decimal integer, or Integer.valueOf
        // throws NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Integer.valueOf(value);
    }

    /***
     * 智能跳转
     **/
    public static void toAction(Context context, AutoItem.Action action) {
        // Does nothing for a null action or type. The large first group starts an intent only when
        // getActionIntent builds one, so poster or team when logged out, or play_detail without a
        // video, open nothing, yet homeProductcell is logged every time.
        if (action != null && action.type != null) {
            switch (action.type) {
                //浏览器
                case ACTION_TYPE_WEB:
                case ACTION_TYPE_GOODS:
                case ACTION_TYPE_USER:
                case ACTION_TYPE_SEARCH:
                case ACTION_TYPE_ORDER_DETAIL:
                case ACTION_TYPE_EXCHANGES:
                case ACTION_TYPE_FRIENDS_HOME:
                case ACTION_TYPE_TEAM:
                case ACTION_TYPE_GIVING:
                case ACTION_TYPE_CUSTOMER:
                case ACTION_TYPE_NEW_LIST:
                case ACTION_TYPE_COURSE:
                case ACTION_TYPE_POSTER:
                case ACTION_TYPE_INS_LIST:
                case ACTION_TYPE_INS_CAR:
                case ACTION_TYPE_DATUM_LIST:
                case ACTION_TYPE_PREVIEW:
                case ACTION_TYPE_PAPER_LIST:
                case ACTION_TYPE_PLAY_DETAIL:
                case ACTION_TYPE_COURSE_LIST:
                case ACTION_TYPE_NEWS_CLASS:
                    // getActionIntent may already have sent the user to login before it returns
                    // null.
                    Intent intent = getActionIntent(context, action);
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                    AppMobclickAgent.onEvent(context, "homeProductcell");
                    break;
                case ACTION_TYPE_FRIEND:
                    // The friends list checks login here instead of inside getActionIntent.
                    if (App.getsInstance().isLogin()) {
                        context.startActivity(getActionIntent(context, action));
                    } else {
                        App.getsInstance().goLogin();
                    }
                    break;
                case ACTION_TYPE_SHARE:
                    int[] shareType;
                    // No channels means channels 1 and 2. Otherwise the entries "1", "2" and "3"
                    // map to 1, 2 and 16 in order, so ["3","1"] becomes {16, 1}, and unrecognised
                    // entries stay 0.
                    if (action.channels.size() == 0) {
                        shareType = new int[]{1, 2};
                    } else {
                        shareType = new int[action.channels.size()];
                        for (int i = 0; i < action.channels.size(); i++) {
                            if (action.channels.get(i).equals("1")) {
                                shareType[i] = 1;
                            }
                            if (action.channels.get(i).equals("2")) {
                                shareType[i] = 2;
                            }
                            if (action.channels.get(i).equals("3")) {
                                shareType[i] = 16;
                            }
                        }
                    }
                    // The share text falls back to subtitle when content is empty, and the image
                    // to img when pic is empty. The context must be an Activity, or the cast
                    // throws.
                    new ShareUtils.Builder()
                            .setTitle(action.title)
                            .setShareText(!TextUtils.isEmpty(action.content) ? action.content : action.subtitle)
                            .setUrl(action.url)
                            .setImageUrl(!TextUtils.isEmpty(action.pic) ? action.pic : action.img)
                            .build()
                            .share((Activity) context, shareType);
                    break;
                case ACTION_TYPE_MAKE_MONEY:
                    // make_money starts no screen; it only sends a broadcast for listeners to
                    // handle.
                    context.sendBroadcast(new Intent().setAction("com.lordemex.ui.main_tab_02"));
                    break;
            }
        }
    }

    /***
     * 智能跳转意图
     **/
    public static Intent getActionIntent(Context context, AutoItem.Action action) {
        // Returns null for types it does not handle, and for poster and team when logged out,
        // after starting login, so callers must check. The action and its type must be non-null,
        // as toAction ensures, because switching on a null String throws.
        Intent intent = null;
        switch (action.type) {
            case ACTION_TYPE_EXCHANGES:
                intent = new Intent(context, AccountLogAct.class);
                break;
            case ACTION_TYPE_GIVING:
                intent = new Intent(context, GiveInsuranceListAct.class);
                break;
            case ACTION_TYPE_POSTER:
                if (App.getsInstance().isLogin()) {
                    intent = new Intent(context, PosterHomeAct.class);
                } else {
                    App.getsInstance().goLogin();
                }
                break;
            case ACTION_TYPE_COURSE_LIST:
                // course_list, news_class, datum_list and paper_list all pass the action's id and
                // title under the same two extra keys.
                intent = new Intent(context, NewsClassroomListAct.class).putExtra("news_test_list_id", action.id).putExtra("news_test_list_title", action.title);
                break;
            case ACTION_TYPE_NEWS_CLASS:
                intent = new Intent(context, NewsArticleListAct.class).putExtra("news_test_list_id", action.id).putExtra("news_test_list_title", action.title);
                break;
            case ACTION_TYPE_INS_CAR:
                intent = new Intent(context, InsCarAct.class);
                break;
            case ACTION_TYPE_INS_LIST:
                // ins_list passes showarg as EXTRA_ARGS, while search passes it to MallListAct as
                // EXTRA_FILTERS.
                intent = new Intent(context, InsuranceListAct.class).putExtra("EXTRA_ARGS", action.showarg);
                break;
            case ACTION_TYPE_SEARCH:
                // MallListAct is referenced without an import, so it sits in this same package.
                intent = new Intent(context, MallListAct.class).putExtra("EXTRA_FILTERS", action.showarg).putExtra("MALL_INIT", "");
                break;
            case ACTION_TYPE_GOODS:
                // Only the id is copied from the action into the new Goods that gets passed on.
                Goods goods = new Goods();
                goods.id = action.id;
                if (goods.goods_type == 4) {
                    intent = new Intent(context, H5Act.class).putExtra("url", goods.goods_url);
                } else {
                    intent = new Intent(context, GoodsAct.class).putExtra("goods", goods);
                }
                break;
            case ACTION_TYPE_USER:
                intent = new Intent(context, HomepageAct.class).putExtra("uid", action.id);
                break;
            case ACTION_TYPE_WEB:
                // When the id is among the static msg's paper ids, the paper is reported as read
                // before the URL opens; datumItem copies the item id into action.id for this.
                if (msg != null && msg.paper.contains(action.id)) {
                    read("paper", action.id);
                }
                intent = new Intent(context, H5Act.class).putExtra("url", action.url);
                break;
            case ACTION_TYPE_FRIENDS_HOME:
                // MainAct receives type as a byte, 1 here and 2 for team, so it must read the
                // extra as a byte.
                intent = new Intent(context, MainAct.class).putExtra("type", (byte) 1);
                break;
            case ACTION_TYPE_TEAM:
                if (App.getsInstance().isLogin()) {
                    intent = new Intent(context, MainAct.class).putExtra("type", (byte) 2);
                } else {
                    App.getsInstance().goLogin();
                }
                break;
            case ACTION_TYPE_ORDER_DETAIL:
                intent = new Intent(context, OrderDetailAct.class).putExtra("EXTRA_ORDER_ID", action.id);
                break;
            case ACTION_TYPE_FRIEND:
                intent = new Intent(context, FriendListAct.class);
                break;
            case ACTION_TYPE_CUSTOMER:
                intent = new Intent(context, CustomerAct.class);
                break;
            case ACTION_TYPE_NEW_LIST:
            case ACTION_TYPE_COURSE:
                intent = new Intent(context, NewsAct.class);
                break;
            case ACTION_TYPE_PLAY_DETAIL:
                // Without a video_url no intent is built. action.url carries the cover copied in
                // by initNews, initVideoGallery or videoItem.
                if (!TextUtils.isEmpty(action.video_url)) {
                    intent = new Intent(context, NewsVideoAct.class)
                            .putExtra("video_url", action.video_url)
                            .putExtra("video_id", action.id)
                            .putExtra("video_banner", action.url);

                }

                break;
            case ACTION_TYPE_DATUM_LIST:
                intent = new Intent(context, NewsTestListAct.class).putExtra("news_test_list_id", action.id).putExtra("news_test_list_title", action.title);
                break;
            case ACTION_TYPE_PAPER_LIST:
                intent = new Intent(context, NewsTestListAct.class).putExtra("news_test_list_id", action.id).putExtra("news_test_list_title", action.title).putExtra("news_test_list_exam", "");
                break;
            case ACTION_TYPE_PREVIEW:
                // Every preview counts a view and reports the datum as read, whether or not it was
                // marked in msg.
                addCount(action.id);
                read("datum", action.id);
                // A URL ending in .pdf, matched case-sensitively, opens in PDFReadAct. Any other
                // URL is passed encoded to an external document viewer page inside H5Act.
                if (".pdf".equals(action.url.substring(action.url.length() - 4, action.url.length()))) {
                    intent = new Intent(context, PDFReadAct.class)
                            .putExtra("EXTRA_PDF_PATH", action.url)
                            .putExtra("EXTRA_PDF_TITLE", action.title);
                } else {
                    intent = new Intent(context, H5Act.class).putExtra("url", "https://view.officeapps.live.com/op/view.aspx?src=" + Uri.encode(action.url)).putExtra("title", action.title);
                }
                break;
        }
        return intent;
    }


    /**
     * 自适应颜色转换
     **/
    public int getMyColor(int resId) {
        // Context.getColor exists only from API 23; earlier versions use the Resources call.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getColor(resId) : context.getResources().getColor(resId);
    }


    /**
     * Reports one view of a datum item. The callback ignores the result, so the caller proceeds
     * without waiting.
     */
    public static void addCount(String id) {
        NewsApi.count(id, "datum", new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
            }
        });
    }

    /**
     * Reports an item of the given type, paper or datum in this adapter, as read on the server,
     * and notifies listeners only when the call succeeds.
     */
    public static void read(String type, String toId) {
        NewsApi.trainRead(type, toId, new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                // This uses the application context. The broadcast lets listeners refresh their
                // read markers.
                x.app().sendBroadcast(new Intent().setAction("com.lordemex.ui.msg_train_adapter_read"));
            }
        });
    }
}
