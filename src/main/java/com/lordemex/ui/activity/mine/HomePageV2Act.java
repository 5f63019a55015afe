/*
 * Shows a member's business card. It loads the profile for a given member id, or the logged-in
 * user's own, along with that member's insurance product list and, optionally, team statistics,
 * then fills the views and wires buttons for calling, texting, chatting, sharing, editing and
 * showing a vCard QR code. initView binds views and listeners before initData reads the Intent
 * extras and starts the requests. Each callback writes into views and into fields such as account,
 * url, insGoods and medias, which later clicks read. showCardQr returns early while account is
 * null and encodes the vCard text built in requestUserInfo. initView creates one Dialog and also
 * publishes it through the static VersionManager.dialog slot, which onDestroy clears.
 */
package com.lordemex.ui.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.friend.newfriend.MyQrCodeAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.app.VersionManager;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.Media;
import com.lordemex.ui.bean.entity.Team;
import com.lordemex.ui.bean.entity.TeamSum;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.InsApi;
import com.lordemex.ui.http.api.TeamApi;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.thirdparty.im.IMControl;
import com.lordemex.ui.thirdparty.share.ShareUtils;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.image.ImageViewer;
import com.lordemex.util.AsyncCallback;
import com.zxing.support.library.qrcode.QRCodeEncode;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HomePageV2Act extends BaseActivity {

    /**
     * Intent extra holding the member id (mid) whose card to show; when absent the logged-in
     * user's own card is requested, and when equal to the user's mid the share and edit buttons
     * stay visible.
     */
    public static final String EXTRA_USER_ID ="EXTRA_USER_ID";//mid

    /**
     * Serializable TeamSum extra; when present, initData shows its totals in the team panel
     * straight away.
     */
    public static final String EXTRA_TEAM_DATA ="EXTRA_TEAM_DATA";

    /**
     * Only its presence is checked: when set, the team totals from requestSum's response are not
     * written to the team panel.
     */
    public static final String EXTRA_TEAM_JS ="EXTRA_TEAM_JS";

    private Account account;
    private ImageView  accountIcon,bottomBtn, editBtn;
    private TextView accountMobileTv, accountDescTv, accountsiteTv,
            accountNameTv,authTv, companyTv, messageTv,nullImgText,photoNumTv,productNumTv,profileLine;
    private TextView accountServiceTv, accountOkOrderTv;
    private ListView productView;
    private TextView crewTv,oneMonthNumTv,oneMonthMoneyTv;

    private LinearLayout imgLayout,photoLayout,teamView,profileLayout;
    private LinearLayout isShowView;//底部是否显示View
    private List<Goods> insGoods = new ArrayList<>();//保险列表数据
    private String mid;//根据mid请求用户信息
    private ProductAdapter adapter;
    private boolean openIM = false;//如果为true则进行IM对话,false进行短信发送
    /**
     * Collects the four address parts in requestUserInfo; it is cleared with setLength(0) only
     * after a non-empty address has been shown.
     */
    private StringBuffer buffer = new StringBuffer();

    private TeamSum teamSum;
    /**
     * Holds vCard text, filled at the end of requestUserInfo's callback; null until then.
     */
    private String  url;//生成二维码的参数
    private List<Media> medias = new ArrayList<>();
    /**
     * Created once in initView and shared with the static VersionManager.dialog; showCardQr reuses
     * it and replaces its content view each time.
     */
    private Dialog cardDialog;

    /**
     * Width in pixels of each photo thumbnail in setImgs: screen width minus 40dp, split in three,
     * so three thumbnails fit across. For example, a 1080px screen where dip2px(40) gives 120
     * yields (1080 - 120) / 3 = 320px.
     */
    private int fileHeight = (App.getsInstance().getScreenWidth()
            - SizeUtils.dip2px(40)) / 3;

    /**
     * Binds views and click listeners; every id registered here is dispatched in onClick.
     */
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_home_page_v2);
        authTv = (TextView) findViewById(R.id.act_profile_acth_tv);
        accountDescTv = (TextView) findViewById(R.id.act_profile_desc_tv);
        accountsiteTv = (TextView) findViewById(R.id.act_profile_site_tv);
        accountNameTv = (TextView) findViewById(R.id.view_customer_name);
        accountMobileTv = (TextView) findViewById(R.id.view_customer_mobile);
        accountServiceTv = (TextView) findViewById(R.id.view_customer_service_tv);
        accountOkOrderTv = (TextView) findViewById(R.id.view_customer_ok_order_tv);
        accountIcon = (ImageView) findViewById(R.id.view_customer_icon);

        findViewById(R.id.act_home_page_qr_code_iv).setOnClickListener(this);


        bottomBtn = (ImageView) findViewById(R.id.act_profile_share_btn);

        findViewById(R.id.view_customer_detail_call_layout).setOnClickListener(this);
        findViewById(R.id.view_customer_detail_sms_layout).setOnClickListener(this);

        nullImgText = (TextView) findViewById(R.id.act_profile_img_tv);
        photoNumTv = (TextView) findViewById(R.id.act_profile_photo_num_tv);
        productNumTv = (TextView) findViewById(R.id.act_profile_num_tv);
        imgLayout = (LinearLayout) findViewById(R.id.act_profile_img_layout);
        isShowView = (LinearLayout) findViewById(R.id.view_customer_detail_layout);

        photoLayout = (LinearLayout) findViewById(R.id.act_profile_photo_layout);
        profileLayout = (LinearLayout) findViewById(R.id.act_profile_layout);
        profileLine  = (TextView) findViewById(R.id.act_profile_line);
        productView = (ListView) findViewById(R.id.act_profile_list_view);
        bottomBtn.setOnClickListener(this);
        accountIcon.setOnClickListener(this);

        companyTv = (TextView) findViewById(R.id.view_customer_company_tv);

        findViewById(R.id.view_customer_card_qr_tv).setOnClickListener(this);
        findViewById(R.id.view_customer_card_phone_tv).setOnClickListener(this);
        messageTv = (TextView) findViewById(R.id.view_customer_card_message_tv);
        messageTv.setOnClickListener(this);
        findViewById(R.id.view_customer_back_iv).setOnClickListener(this);


        editBtn = (ImageView) findViewById(R.id.act_profile_edit_btn);
        editBtn.setOnClickListener(this);
        // Assigns the new dialog both to the field and to the static VersionManager.dialog slot;
        // onDestroy compares the two before clearing the static reference.
        VersionManager.dialog = cardDialog = new Dialog(this, R.style.DialogFullScreenZoomAnim);

        // Each row opens the product's goods_url in H5Act; position indexes insGoods, the same
        // list the adapter reads, so the click always matches the row shown.
        productView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(HomePageV2Act.this, H5Act.class)
                .putExtra("url", insGoods.get(position).goods_url));
            }
        });
        teamView = (LinearLayout) findViewById(R.id.act_home_page_team_layout);
        crewTv = (TextView) findViewById(R.id.act_home_page_team_crew_tv);
        oneMonthNumTv = (TextView) findViewById(R.id.act_home_page_team_onemonth_num_tv);
        oneMonthMoneyTv = (TextView) findViewById(R.id.act_home_page_team_onemonth_money_tv);
     }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("名片");
    }
    /**
     * Reads the Intent extras and starts the network requests. It is also re-run from
     * onActivityResult after the editor returns result code 1, so it runs again on a page that is
     * already filled.
     */
    @Override
    protected void initData() {
        super.initData();
        if(getIntent().hasExtra(EXTRA_USER_ID)){
            mid = getIntent().getStringExtra(EXTRA_USER_ID);
            // Viewing another member: share and edit are hidden, the message button switches to
            // opening an IM chat through openIM, that member's team summary is requested and the
            // message layout is shown.
            if(!mid.equals(App.getsInstance().getUser_2().mid)){//跳转到其他用户的名片界面
               bottomBtn.setVisibility(View.GONE);
               editBtn.setVisibility(View.GONE);
                messageTv.setText("联系TA");
                openIM = true;//可以进行聊天
                requestSum(mid);
                findViewById(R.id.view_customer_msg_layout).setVisibility(View.VISIBLE);
             }else{//跳转到自己的工作名片界面
                findViewById(R.id.view_customer_msg_layout).setVisibility(View.GONE);
             }
            requestUserInfo(mid);
        }else{//自己的名片
            // No member id passed: the profile is fetched by the logged-in user's mid, while the
            // mid field keeps its previous value (null on the first call), which
            // requestProductList then passes on.
            requestUserInfo(App.getsInstance().getUser_2().mid);
        }
        requestProductList();
        // A TeamSum passed in by the caller fills the team panel without a request. The crew count
        // is first set raw, then replaced by setNum's shortened form when non-empty; the monthly
        // values are set only when non-empty.
        if(getIntent().hasExtra(EXTRA_TEAM_DATA)){
            teamSum = (TeamSum) getIntent().getSerializableExtra(EXTRA_TEAM_DATA);
            teamView.setVisibility(View.VISIBLE);
            crewTv.setText(teamSum.total_number);
            if(!TextUtils.isEmpty(teamSum.total_number)){
                setNum(crewTv, teamSum.total_number);
            }
            if(!TextUtils.isEmpty(teamSum.month_order_num)){
                setNum(oneMonthNumTv, teamSum.month_order_num);
            }
            if(!TextUtils.isEmpty(teamSum.month_premium)){
                setNum(oneMonthMoneyTv, teamSum.month_premium);
            }
        }

    }

    /**
     * Shows a count or amount, shortening it to units of ten thousand (万) or a hundred million (亿)
     * with one decimal digit. Only the integer part before the dot decides the range: "9999.5" is
     * below 10000 and shown as is, "123456.78" gives 123456 / 10000 = 12.3456, cut to "12.3万", and
     * "250000000" gives "2.5亿". The cut truncates rather than rounds. An integer part that
     * Integer.valueOf cannot parse throws NumberFormatException.
     */
    public void setNum(TextView tv,String num){
        String money;
        if(num.contains(".")){//证明是 有小数点的
            String[] m =   num.split("\\.");
            money=m[0];
        }else{
            money = num;
        }
        if(Integer.valueOf(money)<10000){
            tv.setText(num);
        }else{
            if(Integer.valueOf(money)<100000000){
                // In both shortened branches the quotient is at least 1 and below 10^7, so
                // Double's string form is plain decimal with a dot, and indexOf(".") + 2 keeps
                // exactly one decimal digit; 10000 gives "1.0".
                String s = String.valueOf((double)Integer.valueOf(money)/10000);
                s = s.substring(0,s.indexOf(".")+2);
                tv.setText(s+"万");
            }else{
                String s = String.valueOf((double)Integer.valueOf(money)/100000000);
                s = s.substring(0,s.indexOf(".")+2);
                tv.setText(s+"亿");
            }
        }
    }

    /**
     * Fetches the viewed member's team summary and is called only when viewing someone else's
     * card; the type argument is "a" unless the logged-in user's member_type is 4, then "b".
     */
    private void requestSum(String mid){
        String type;
        if(App.getsInstance().getUser_2().member_type != 4){
           type = "a";
        }else{
            type = "b";
        }
        TeamApi.requestTeamHome(mid, type, new AsyncCallback(){
            @Override
            public void onSuccess(Object obj) {
                Team team = (Team) obj;
                // A null Team leaves the panel untouched; when EXTRA_TEAM_JS is present the
                // response is ignored and the panel keeps whatever initData showed.
                if(team == null)return;
                if(!getIntent().hasExtra(EXTRA_TEAM_JS)){
                    teamView.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(team.total_number)){
                        setNum(crewTv, team.total_number);
                    }
                    if(!TextUtils.isEmpty(team.team_month_num)){
                        setNum(oneMonthNumTv, team.team_month_num);
                    }
                    if(!TextUtils.isEmpty(team.team_month_premium)){
                        setNum(oneMonthMoneyTv, team.team_month_premium);
                    }
                }
            }
        });

    }

    /**
     * The if chain and the switch both run for every click. The ids handled by the chain fall to
     * the switch's default branch, so each id triggers a single action.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.act_home_page_qr_code_iv) {
            startActivity(new Intent(this,MyQrCodeAct.class));
        }else if(v.getId() == R.id.act_profile_share_btn){
            // Sharing requires login; otherwise the login flow starts and nothing else happens for
            // this click.
            if(!App.getsInstance().isLogin()){
                App.getsInstance().goLogin();
                return;
            }
            // Own card: shares a title built from the real name when auth_status is 1, else the
            // nickname, with the user's share_url and avatar; when self_sign is null a fixed
            // promotional text is used. Another member's loaded card: opens an IM chat instead.
            // Before the profile loads (account null) the tap does nothing.
            if (account != null && account.mid.equals(App.getsInstance().getUser_2().mid)) {
                String name;
                if(App.getsInstance().getUser_2().auth_status==1){
                    name=App.getsInstance().getUser_2().member_name;
                }else{
                    name=App.getsInstance().getUser_2().nick_name;
                }
                new ShareUtils.Builder()
                        .setTitle(name + "的专属名片")
                        .setShareText(account.self_sign != null ? account.self_sign : "保险代理人的拓客神器啊，天天客户抢到手软，速来拓客赚钱呀！")
                        .setUrl(App.getsInstance().getUser_2().share_url)
                        .setImageUrl(App.getsInstance().getUser_2().avatar)
                        .build()
                        .share(this, new int[]{1, 2});
            } else if (account != null) {
                IMControl.getInstance().gotoChat(this, account.mid);
            }
        }
            switch (v.getId()) {
                case R.id.view_customer_card_qr_tv:
                    showCardQr();
                    break;
                case R.id.view_customer_card_phone_tv:
                    // Both dial entries open the dialer pre-filled with the number rather than
                    // calling directly; nothing happens until a profile with a mobile number has
                    // loaded.
                    if (account != null && account.mobile != null) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                .parse("tel:" + account.mobile));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    break;
                case R.id.view_customer_card_message_tv://底部 聊天功能
                    // openIM is true only when viewing another member, as set in initData: it
                    // opens the chat with that member's mid, or shows a toast when the IM kit is
                    // unavailable. On one's own card this button opens an SMS composer for
                    // account.mobile instead.
                    if(openIM){
                        YWIMKit ywimKit = IMControl.getInstance().getIMKit();
                        if (ywimKit != null) {
                            Intent intent = ywimKit.getChattingActivityIntent(mid, "");
                            startActivity(intent);
                        } else {
                            UIUtils.toastShort("即时通讯暂时不可用");
                        }
                    }else{
                        if (account != null && account.mobile != null) {
                            Intent intent = new Intent(
                                    android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:"
                                    + account.mobile));
                            startActivity(intent);
                        }
                    }

                    break;
                case R.id.view_customer_back_iv:
                    onBackPressed();
                    break;
                case R.id.act_profile_edit_btn:
                    // Request code 1; onActivityResult reloads the page when the editor returns
                    // result code 1.
                    startActivityForResult(new Intent(this, MyProfileAct.class), 1);
                    break;
                case R.id.view_customer_detail_call_layout://底部 拨打电话
                    if (account != null && account.mobile != null) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                .parse("tel:" + account.mobile));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    break;
                case R.id.view_customer_detail_sms_layout://底部 发送短信
                    if (account != null && account.mobile != null) {
                        Intent intent = new Intent(
                                android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:"
                                + account.mobile));
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }

    }

    /**
     * Loads the profile for the given mid and fills the card. The callback stores the result in
     * account, which the click handlers and showCardQr read, and ends by building the vCard text
     * in url.
     */
    private void requestUserInfo(String mid) {
        UserApi.getUserInfo(mid, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                account = (Account) obj;
                if (account.avatar != null) {
                    ImageOptions imageOptions = new ImageOptions.Builder().setRadius(
                            SizeUtils.dip2px(40)).setCrop(true)
                            .setLoadingDrawableId(R.mipmap.ic_default_avatar)
                            .setFailureDrawableId(R.mipmap.ic_default_avatar)
                            .setImageScaleType(
                                    ImageView.ScaleType.FIT_XY).build();
                    // Circular avatar via a 40dp corner radius, with the default avatar shown
                    // while loading and on failure; a null avatar keeps whatever the view already
                    // shows.
                    x.image().bind(accountIcon, account.avatar,
                            imageOptions);
                }
                accountMobileTv.setText(account.mobile);
                if (TextUtils.isEmpty(account.self_sign)) {
                    accountDescTv.setText("这个人很懒什么也没留下");
                } else {
                    accountDescTv.setText("个人简介: " + account.self_sign);
                }
                // A null address part is appended as empty text.
                buffer.append(orEmpty(account.company_province)).append(orEmpty(account.company_city))
                        .append(orEmpty(account.company_region)).append(orEmpty(account.company_address)) ;
                // An address whose four parts are all null or empty shows the not-set text instead
                // of the address.
                if(TextUtils.isEmpty(buffer.toString())){
                    accountsiteTv.setText("地址: 暂无设置");

                }else{
                    accountsiteTv.setText("地址: " + buffer.toString());
                    buffer.setLength(0);
                }


                accountServiceTv.setText(account.serve_clients);
                accountOkOrderTv.setText(account.policies_success_num);
                if (TextUtils.isEmpty(account.company)) {
                    companyTv.setText("暂无认证公司");
                } else {
                    companyTv.setText(account.company);
                }
                // auth_status 0 shows the unverified badge with the nickname, and 1 shows the
                // verified badge with the real member_name; any other value leaves the badge and
                // name unchanged.
                if (account.auth_status == 0) {
                    authTv.setText("未实名");
                    authTv.setBackgroundResource(R.drawable.bg_shape_orange);
                    accountNameTv.setText(account.nick_name);
                } else if (account.auth_status == 1) {
                    authTv.setText("已实名");
                    authTv.setBackgroundResource(R.drawable.bg_shape_green);
                    accountNameTv.setText(account.member_name);
                }
                // mien holds photo URLs; a non-empty list shows the photo strip with its count,
                // while an empty one hides the strip and shows the no-photos text.
                if(account.mien.size()>0){
                    nullImgText.setVisibility(View.GONE);
                    photoLayout.setVisibility(View.VISIBLE);
                    profileLine.setVisibility(View.VISIBLE);
                    setImgs(imgLayout, account.mien);
                    photoNumTv.setText(account.mien.size() + "张");
                }else{
                    nullImgText.setVisibility(View.VISIBLE);
                    photoLayout.setVisibility(View.GONE);
                    imgLayout.setVisibility(View.GONE);
                    profileLine.setVisibility(View.GONE);
                }
                // The "my card" title and the right-hand edit action appear only when logged in
                // and the loaded account is the user's own; otherwise the title is the member's
                // nickname plus the card suffix.
                if (App.getsInstance().isLogin() && account.mid
                        .equals(App.getsInstance().getUser_2().mid)) {
                    setTitleContent("我的名片");
                    registerTitleRightText("编辑", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityForResult(new Intent(HomePageV2Act.this, MyProfileAct.class), 1);
                        }
                    });
                } else {
                    setTitleContent(account.nick_name  + "的名片");
                }
             // Builds a vCard with FN, TEL, URL, ROLE, TITLE and ADR lines between BEGIN and END,
             // separated by CRLF; showCardQr encodes this text as the QR content.
             url = "BEGIN:VCARD\r\n" +
                    "FN:" + account.nick_name +
                    "\r\nTEL;CELL;VOICE:" + account.mobile +
                    "\r\nURL:" + account.share_url +
                    "\r\nROLE:" +account.company +
                    "\r\nTITLE:" + account.member_position +
                    "\r\nADR;WORK;POSTAL:" + account.company_province
                             + account.company_city + account.company_region
                             + account.company_address +
                    "\r\nEND:VCARD";
            }
        });
    }

    /**
     * 保险列表
     */
    private void requestProductList() {
        // Requests page 1 of the product list for the mid field. A non-empty result replaces
        // insGoods and refreshes the list, while an empty one hides the whole product section. The
        // loading dialog is dismissed only in the non-empty branch.
        InsApi.productList(1, mid, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Goods> insG = (List<Goods>) obj;
                if (insG.size() > 0) {
                    productNumTv.setText(insG.size() + "款");
                    UIUtils.dismissLoadingDialog();
                    insGoods = insG;
                    adapterData();
                }else{//如果产品显示不出来  则隐藏
                    profileLayout.setVisibility(View.GONE);
                 }
            }
        });
    }

    /**
     * 保险适配器
     */
    public class ProductAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(HomePageV2Act.this);

        /**
         * Count and items come straight from the activity's insGoods field on every call, so
         * assigning a new list and calling notifyDataSetChanged is enough to update the rows.
         */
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
            // The row id is just the position, because the items carry no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // View holder pattern: the views are looked up once when a row is inflated, kept in
            // the tag, and reused when the row is recycled.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_goods_list_02, null);
                viewHolder = new ViewHolder();
                viewHolder.coverImg = (ImageView) convertView.findViewById(R.id.item_goods_list_02_img);
                viewHolder.selectImg = (ImageView) convertView.findViewById(R.id.act_search_insurance_im);
                viewHolder.insTitleTv = (TextView) convertView.findViewById(R.id.item_goods_list_02_name);
                viewHolder.titleBgTv = (TextView) convertView.findViewById(R.id.select_ins_tv);
                viewHolder.insContextTv = (TextView) convertView.findViewById(R.id.item_goods_list_02_context);
                viewHolder.insPriceTv = (TextView) convertView.findViewById(R.id.item_goods_list_02_price_01);
                viewHolder.insBackPriceTv = (TextView) convertView.findViewById(R.id.item_goods_list_02_extra);
                viewHolder.noShowTv = (TextView) convertView.findViewById(R.id.item_goods_list_02_price_04);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Goods ins = getItem(position);
            // The extra price view is hidden on every bind, so recycled rows never show it.
            viewHolder.noShowTv.setVisibility(View.GONE);
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setCrop(true)
                    .setImageScaleType(
                            ImageView.ScaleType.FIT_XY).build();
            x.image().bind(viewHolder.coverImg, ins.cover_img, imageOptions);

            viewHolder.insTitleTv.setText(ins.title);
            viewHolder.insContextTv.setText(ins.sub_title);
            viewHolder.insPriceTv.setText(ins.price);
            viewHolder.insBackPriceTv.setText(ins.commission_text);
            return convertView;
        }

        class ViewHolder {
            ImageView coverImg, selectImg;
            TextView insTitleTv, titleBgTv, insContextTv, insPriceTv, noShowTv,
                    insBackPriceTv;
        }
    }

    /**
     * 产品列表数据
     */
    private void adapterData() {
        // Sets the adapter on the first non-empty load and only notifies it afterwards, so the
        // ListView keeps a single adapter instance across reloads.
        if (adapter == null) {
            adapter = new ProductAdapter();
            productView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // The static slot is cleared only while it still refers to this activity's dialog, so a
        // dialog stored there by another screen is left alone. Dismissing and nulling it keeps the
        // static field from holding this activity's Dialog after destruction.
        if (cardDialog != null && VersionManager.dialog == cardDialog) {
            cardDialog.dismiss();
            VersionManager.dialog = null;
        }
        super.onDestroy();
    }

    /**
     * Maps null to an empty string, so address parts can be appended to the buffer without the
     * text "null" appearing.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 triggers a full reload through initData, which requests the profile,
        // products and team data again.
        if (resultCode == 1) {
            initData();
        }
    }

    /**
     * Rebuilds the photo strip from URLs. It clears the old thumbnails and rebuilds medias in the
     * same order for the full-screen viewer, then adds one thumbnail of width fileHeight per URL.
     * An empty list hides the container.
     */
    public void setImgs(LinearLayout viewGroup, final List<String> files) {
        viewGroup.removeAllViews();
        if (files.size() == 0) {
            viewGroup.setVisibility(View.GONE);
        } else {
            viewGroup.setVisibility(View.VISIBLE);
            medias.clear();
            for (String url: files) {//完善一份图片集合用来预览图片
                Media media = new Media();
                media.url = url;
                media.type = "image";
                medias.add(media);
            }
            for (int i = 0; i < files.size(); i++) {
                ImageView goodsImg = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        fileHeight, ViewGroup.LayoutParams.MATCH_PARENT);
                // Each thumbnail gets a 9dp left margin and fills the strip's height.
                params.leftMargin = SizeUtils.dip2px(9);
                // finalI captures the loop index, so each thumbnail opens the viewer at its own
                // picture in medias, which shares the order of files.
                final int finalI = i;
                goodsImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageViewer.getInstance()
                                .init(HomePageV2Act.this)
                                .addFileList(medias)
                                .addPosition(finalI)
                                .show();
                    }
                });
                goodsImg.setLayoutParams(params);
                goodsImg.setBackgroundResource(R.color.white);
                goodsImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setImageScaleType(
                                ImageView.ScaleType.CENTER_CROP)
                        .build();
                x.image().bind(goodsImg, files.get(i), imageOptions);
                viewGroup.addView(goodsImg);
            }
        }
    }
    /**
     * Fills the shared dialog with the avatar, nickname and a QR code of the vCard text in url,
     * then shows it; it does nothing until the profile has loaded. The static slot is set again
     * here so it refers to this activity's dialog while shown.
     */
    public void showCardQr(){//二维码
        if (account == null) return;
        VersionManager.dialog = cardDialog;
        VersionManager.dialog.setContentView(R.layout.dialog_home_page);
        VersionManager.dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = VersionManager.dialog.getWindow();
        // Removing the decor padding and setting the width to MATCH_PARENT lets the content span
        // the screen width, centred horizontally, with the height following the content.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow
                .getAttributes();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        ImageView photoIv = (ImageView) VersionManager.dialog.findViewById(R.id.dialog_home_page_photo_iv);
        TextView nameDiaTv = (TextView) VersionManager.dialog.findViewById(R.id.dialog_home_page_name_tv);
        ImageView qrCodeIv = (ImageView) VersionManager.dialog.findViewById(R.id.dialog_home_page_code_tv);
        if (account.avatar != null) {
            ImageOptions imageOptions = new ImageOptions.Builder().setRadius(
                    SizeUtils.dip2px(30)).setCrop(true)
                    .setLoadingDrawableId(R.mipmap.ic_default_avatar)
                    .setFailureDrawableId(R.mipmap.ic_default_avatar)
                    .setImageScaleType(
                            ImageView.ScaleType.FIT_XY).build();
            x.image().bind(photoIv, account.avatar,
                    imageOptions);
        }
        // A null nickname shows as empty text.
        nameDiaTv.setText(account.nick_name!=null?account.nick_name:"");
        // The QR bitmap is a 145dp square on a white background with padding 1, encoding url.
        int size=SizeUtils.dip2px(145);
        QRCodeEncode.Builder builder=new QRCodeEncode.Builder();
        builder.setBackgroundColor(Color.parseColor("#ffffff"))
                .setOutputBitmapWidth(size)
                .setOutputBitmapHeight(size)
                .setOutputBitmapPadding(1);

        qrCodeIv.setImageBitmap(builder.build().encode(url));

        VersionManager.dialog.show();
    }
}
