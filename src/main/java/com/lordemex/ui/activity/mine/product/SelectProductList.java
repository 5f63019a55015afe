/*
 * Shows the signed-in user's shop page. The header shows the user's name, company, verification
 * badge and avatar, read from App's current user, next to a share button. Below it is a pull-down
 * list of the user's recommended insurance products, loaded through InsApi.productList. The list
 * data lives in insGoods: the request callback replaces or extends it, and ProductAdapter reads it
 * directly. Each row opens its goods page in H5Act, or deletes the product through a swipe menu
 * after a confirmation, which calls UserApi.delIns and reloads. The title area opens
 * SelectInsuranceAct with the current products, and a RESULT_OK return reloads the list.
 */
package com.lordemex.ui.activity.mine.product;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.mall.insurance.SelectInsuranceAct;
import com.lordemex.ui.activity.mine.HomePageV2Act;
import com.lordemex.ui.app.App;
import com.lordemex.ui.app.VersionManager;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.BaseApi;
import com.lordemex.ui.http.api.InsApi;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.thirdparty.share.ShareUtils;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SelectProductList extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    /**
     * 真实昵称
     */
    private TextView nameTv;
    /**
     * 认证状态
     */
    private TextView authTv;

    private TextView companyTv;
    /**
     * 推荐列表
     */
    private PullToRefreshListView listView;
    /**
     * 无产品时的默认布局
     */
    private LinearLayout collectDefault;
    /**
     * 是否刷新
     */
    private boolean isRefresh = false;
    /**
     * 当前页数码
     */
    private int currPage = 1;
    /**
     * 用户头像
     */
    private ImageView avatarIv;
    /**
     * 标题布局
     */
    private BaseTitle baseTitle;
    /**
     * 名片信息（vCard）
     */
    private String vCard;
    /**
     * 保险产品
     */
    private List<Goods> insGoods = new ArrayList<>();
    /**
     * 适配器
     */
    private ProductAdapter adapter;

    /**
     * Emptied when uploadInsurance succeeds.
     */
    private Map<String, Goods> dataMap = new HashMap<>();

    private StringBuilder sb = new StringBuilder();

    private TextView contentTitleTv;

    /**
     * This dialog is also stored in the static VersionManager.dialog. Keeping it here lets
     * onDestroy tell whether the static still points at this activity's dialog.
     */
    private Dialog versionDialog;

    /**
     * Only pull-from-start is enabled, so the list refreshes by pulling down. A full-screen dialog
     * is created here and published to VersionManager.dialog.
     */
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_select_product_list);
        listView = (PullToRefreshListView) findViewById(R.id.act_select_product_list_view);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        collectDefault = (LinearLayout) findViewById(R.id.act_select_product_list_def_view);
        avatarIv = (ImageView) findViewById(R.id.act_select_avatar_iv);
        avatarIv.setOnClickListener(this);
        nameTv = (TextView) findViewById(R.id.act_select_name_tv);
        companyTv = (TextView) findViewById(R.id.act_select_company_tv);
        authTv = (TextView) findViewById(R.id.act_select_acth_tv);
        findViewById(R.id.act_select_content_title_layout).setOnClickListener(this);
        contentTitleTv = (TextView) findViewById(R.id.act_select_content_title);
        VersionManager.dialog = versionDialog = new Dialog(this, R.style.DialogFullScreenZoomAnim);
        baseTitle = (BaseTitle) findViewById(R.id.title);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle.setTitleBgResource(R.color.transparent);
        registerTitleBack();
        baseTitle.getLeftImage().setImageResource(R.mipmap.ic_title_back);
        baseTitle.getRightImage().setImageResource(R.mipmap.icon_me_card_share);
        // The share text is the user's self_sign when it is non-null, otherwise a sentence built
        // around nick_name. The link is WEB_HOME_PATH plus vdian/index/ plus the user's mid, and
        // it is offered to the SHARE_WX and SHARE_WX_F targets.
        baseTitle.getRightImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareUtils.Builder()
                        .setTitle(App.getUserName() + "的云铺")
                        .setShareText(App.getsInstance().getUser_2().self_sign != null ?
                                App.getsInstance().getUser_2().self_sign :
                                "我是" + App.getsInstance().getUser_2().nick_name + ",点击查看我的云铺。安康保让生活和事业多一份保障！")
                        .setUrl(BaseApi.WEB_HOME_PATH + "vdian/index/" + App.getsInstance().getUser_2().mid)
                        .setImageUrl(App.getsInstance().getUser_2().avatar)
                        .build()
                        .share(SelectProductList.this, new int[]{ShareUtils.SHARE_WX, ShareUtils.SHARE_WX_F});
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The product request starts before the header is filled. Its reply arrives later through
        // the callback, so the header text appears first.
        requestProductList();
        // auth_status 0 gives an orange unverified badge and 1 a green verified one; any other
        // value leaves the badge as the layout defines it.
        if (App.getsInstance().getUser_2().auth_status == 0) {
            authTv.setText("未实名");
            authTv.setBackgroundResource(R.drawable.bg_shape_orange);
        } else if (App.getsInstance().getUser_2().auth_status == 1) {
            authTv.setText("已实名");
            authTv.setBackgroundResource(R.drawable.bg_shape_green);
        }

        if (TextUtils.isEmpty(App.getsInstance().getUser_2().company)) {
            companyTv.setText("暂无认证公司");
        } else {
            companyTv.setText(App.getsInstance().getUser_2().company);
        }

        // Verified users show their member_name, and everyone else their nick_name.
        if (App.getsInstance().getUser_2().auth_status == 1) {
            nameTv.setText(App.getsInstance().getUser_2().member_name);
        } else {
            nameTv.setText(App.getsInstance().getUser_2().nick_name);
        }

        // The avatar is drawn with corners rounded by 29dp converted to pixels, and the default
        // avatar shows while loading or on failure. A null avatar leaves the layout's image.
        if (App.getsInstance().getUser_2().avatar != null) {
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setRadius(SizeUtils.dip2px(29))
                    .setCrop(true)
                    .setLoadingDrawableId(R.mipmap.ic_default_avatar)
                    .setFailureDrawableId(R.mipmap.ic_default_avatar)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .build();
            x.image().bind(avatarIv, App.getsInstance().getUser_2().avatar, imageOptions);
        }

        // Builds vCard-style text from the user's name, mobile, share_url, company, position and
        // the joined company address parts. Each line ends with a space and CRLF, and string
        // concatenation writes any null field as the text null.
        vCard = "BEGIN:VCARD \r\n"
                + " FN:"
                + App.getsInstance().getUser_2().nick_name
                + " \r\n"
                + " TEL;CELL;VOICE:"
                + App.getsInstance().getUser_2().mobile
                + " \r\n"
                + " URL:"
                + App.getsInstance().getUser_2().share_url
                + " \r\n"
                + " ROLE:"
                + App.getsInstance().getUser_2().company
                + " \r\n"
                + " TITLE:"
                + App.getsInstance().getUser_2().member_position
                + " \r\n"
                + " ADR;WORK;POSTAL:"
                + App.getsInstance().getUser_2().company_province
                + App.getsInstance().getUser_2().company_city
                + App.getsInstance().getUser_2().company_region
                + App.getsInstance().getUser_2().company_address
                + " \r\n"
                + " END:VCARD";
    }

    /**
     * Requests page currPage with an empty string as the second argument. A non-empty reply sets
     * the title to 添加产品 and hides the empty view. An empty reply sets the title to 上架产品 instead.
     */
    private void requestProductList() {
        InsApi.productList(currPage, "", new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                List<Goods> insG = (List<Goods>) obj;
                UIUtils.dismissLoadingDialog();
                if (insG.size() > 0) {
                    contentTitleTv.setText("添加产品");
                    collectDefault.setVisibility(View.GONE);
                    // With isRefresh set, the reply replaces the list; otherwise the page is
                    // appended.
                    if (isRefresh) {
                        if (insGoods != null) {
                            insGoods.clear();
                        }
                        // Replacing the field is enough for the adapter, because ProductAdapter
                        // reads insGoods on every call instead of keeping its own list.
                        insGoods = insG;
                    } else {
                        insGoods.addAll(insG);
                    }
                    adapterData();
                } else {
                    contentTitleTv.setText("上架产品");
                    // An empty page 1 shows the empty view and empties the list. An empty later
                    // page steps currPage back, for example 2 to 1.
                    if (currPage == 1) {
                        collectDefault.setVisibility(View.VISIBLE);
                        if (insGoods != null) {
                            insGoods.clear();
                        }
                        insGoods = insG;
                        adapterData();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // A failure only ends the refresh animation and leaves currPage as it is.
                listView.onRefreshComplete();
            }
        });
    }


    /**
     * The first call attaches a new adapter; later calls only redraw, since the adapter reads
     * insGoods directly.
     */
    private void adapterData() {
        if (adapter == null) {
            adapter = new ProductAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Row taps are handled by itemListener on each row's layout, so this list-level callback does
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * The avatar opens HomePageV2Act. The title area opens SelectInsuranceAct with request code 1,
     * passing the current product list cast to Serializable under recomment_ins.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_select_avatar_iv:
                startActivity(new Intent(this, HomePageV2Act.class));
                break;
            case R.id.act_select_content_title_layout:
                startActivityForResult(new Intent(this, SelectInsuranceAct.class)
                        .putExtra("recomment_ins", (Serializable) insGoods), 1);
                break;
        }
    }

    /**
     * Sends ins_id as the account's rec_products through updateUserInfo. On success it empties
     * dataMap, flags a refresh so the reply replaces the list, reloads, and shows the delete
     * toast.
     */
    private void uploadInsurance(String ins_id) {
        Account user = new Account();
        user.rec_products = ins_id;
        UserApi.updateUserInfo(user, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                dataMap.clear();
                isRefresh = true;
                requestProductList();
                UIUtils.toastShort("删除成功");
            }
        });
    }

    /**
     * Deletes one product by id. On success it flags a refresh so the reply replaces the list,
     * requests the current page again and shows the delete toast.
     */
    private void delInsurance(String ins_id) {
        UserApi.delIns(ins_id, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                isRefresh = true;
                requestProductList();
                UIUtils.toastShort("删除成功");
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down goes back to page 1 and flags the reply as a replacement.
        isRefresh = true;
        currPage = 1;
        requestProductList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up advances the page and appends the reply, and an empty reply steps the page back.
        isRefresh = false;
        currPage++;
        requestProductList();
    }

    /**
     * Row adapter over the activity's insGoods field, so count and items follow whichever list the
     * field holds at the time of each call.
     */
    public class ProductAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater.from(SelectProductList.this);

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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled. A row is inflated and its views cached in a ViewHolder tag only
            // when no old row is given; otherwise the cached holder is reused. For that reason
            // every view below is set on each call, so no value from a previous product remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_goods_list_04, null);
                viewHolder = new ViewHolder();

                viewHolder.coverImg = (ImageView) convertView.findViewById(R.id.item_goods_list_02_img);
                viewHolder.selectImg = (ImageView) convertView.findViewById(R.id.act_search_insurance_im);

                viewHolder.insTitleTv = (TextView) convertView.findViewById(R.id.item_goods_list_02_name);
                viewHolder.insContextTv = (TextView) convertView.findViewById(R.id.item_goods_list_02_context);
                viewHolder.insPriceTv = (TextView) convertView.findViewById(R.id.item_goods_list_02_price_01);
                viewHolder.insBackPriceTv = (TextView) convertView.findViewById(R.id.item_goods_list_02_extra);
                viewHolder.noShowTv = (TextView) convertView.findViewById(R.id.item_goods_list_02_price_04);
                viewHolder.delTv = (TextView) convertView.findViewById(R.id.item_goods_list_del_tv);
                viewHolder.totalLayout = (LinearLayout) convertView.findViewById(R.id.item_goods_list_layout);
                viewHolder.view = (SwipeMenuLayout) convertView.findViewById(R.id.swipe_activity_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Goods ins = getItem(position);

            // noShowTv is hidden on every row.
            viewHolder.noShowTv.setVisibility(View.GONE);

            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .build();
            // The cover is cropped and stretched with FIT_XY to fill its view.
            x.image().bind(viewHolder.coverImg, ins.cover_img, imageOptions);

            viewHolder.insTitleTv.setText(ins.title);
            viewHolder.insContextTv.setText(ins.sub_title);
            viewHolder.insPriceTv.setText(ins.price);

            // The delete button carries the row's swipe layout and the product id under two tag
            // keys. This lets one shared delClickListener know which row and product was tapped.
            viewHolder.delTv.setTag(R.id.tag_select_view, viewHolder.view);
            viewHolder.delTv.setTag(R.id.tag_select_id, ins.id);
            viewHolder.delTv.setOnClickListener(delClickListener);

            // The row body carries its goods_url as a tag for itemListener.
            viewHolder.totalLayout.setTag(ins.goods_url);
            viewHolder.totalLayout.setOnClickListener(itemListener);

            // The commission text shows only when it is non-empty and the SP_PRICE_CB preference
            // is true, which is the default when the preference was never set. Otherwise the view
            // is hidden, so a recycled row does not keep an old commission.
            if (!TextUtils.isEmpty(ins.commission_text) && PreferencesUtil.getBoolean("SP_PRICE_CB", true)) {
                viewHolder.insBackPriceTv.setVisibility(View.VISIBLE);
                viewHolder.insBackPriceTv.setText(ins.commission_text);
            } else {
                viewHolder.insBackPriceTv.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches a row's child views, so findViewById runs once per inflated row.
         */
        class ViewHolder {
            ImageView coverImg, selectImg;
            TextView insTitleTv, insContextTv, insPriceTv, insBackPriceTv, noShowTv, delTv;
            LinearLayout totalLayout;
            SwipeMenuLayout view;
        }
    }

    /**
     * Reads the swipe layout and product id from the tapped button's tags, then asks for
     * confirmation. Only the confirm listener deletes: on the UI thread it starts the delete,
     * closes that row's swipe menu and dismisses the alert.
     */
    View.OnClickListener delClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final SwipeMenuLayout view = (SwipeMenuLayout) v.getTag(R.id.tag_select_view);

            final String id = (String) v.getTag(R.id.tag_select_id);

            UIUtils.alert(SelectProductList.this, "删除产品",
                    "产品删除后需要重新去产品库添加，是否确定删除？", "取消", "确定", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    delInsurance(id);
                                    view.smoothClose();
                                    UIUtils.dismissAlertDialog();
                                }
                            });
                        }
                    });
        }
    };


    /**
     * Opens the tapped row's goods_url in H5Act; getView stored the url in the view's tag.
     */
    View.OnClickListener itemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String goods_url = (String) v.getTag();

            startActivity(new Intent(SelectProductList.this, H5Act.class)
                    .putExtra("url", goods_url));
        }
    };

    /**
     * Any RESULT_OK return empties the list, redraws it empty and reloads. currPage and isRefresh
     * keep their values, so when isRefresh is false the reply is appended to the emptied list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            insGoods.clear();
            adapterData();
            requestProductList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static dialog is cleared only while it is still this activity's dialog, so a dialog
        // set later by another screen is not dropped.
        if (VersionManager.dialog == versionDialog) {
            VersionManager.dialog = null;
        }
    }
}
