/*
 * Shows the profile page of the user whose id arrives in the launching Intent: a header with the
 * user's details, a pull-to-refresh list of that user's goods, and a row of friends shared with
 * the viewer. initData reads the id, sets up the title-bar right action, then starts separate
 * asynchronous requests whose callbacks fill the header (initUserInfo), the goods list
 * (initAdapter) and the shared-friends row (initAvatarLayout). initUserInfo reads views bound in
 * initView and the moreImg layout set in initTitleRight. The friend button, the shared-friends
 * row, the avatar and the title-bar menu lead to chat, follow, friend list, image viewer and
 * unfollow flows.
 */
package com.lordemex.ui.activity.friend;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.green.dao.Friends;
import com.green.dao.FriendsDao;
import com.green.dao.NewFriend;
import com.green.dao.NewFriendDao;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.friend.myfriend.FriendListAct;
import com.lordemex.ui.activity.mall.goods.GoodsAct;
import com.lordemex.ui.activity.mall.goods.GoodsShopAdapter;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.Media;
import com.lordemex.ui.db.DBManager;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.ui.http.api.MarketApi;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.thirdparty.im.IMControl;
import com.lordemex.ui.thirdparty.share.ShareUtils;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.DialogBuilder;
import com.lordemex.ui.view.image.ImageViewer;
import com.lordemex.util.AsyncCallback;

import de.greenrobot.dao.query.Query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class HomepageAct extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    /**
     * Intent extra key for the profile's user id; initData does nothing when the extra is absent.
     */
    public static final String UID = "uid";

    private String uid;
    private PullToRefreshListView listView;
    private GoodsShopAdapter adapter;
    private RelativeLayout moreImg;
    private ImageView avatar;
    private Button friendBtn;
    private LinearLayout mAvatarsLayout;
    private TextView mCommonFriendsNumTv;
    private ImageView mSexImg;
    private LinearLayout mFriendsLayout;
    private TextView friendNoneTv;
    /**
     * Last list returned by the shared-friends request, handed as a Serializable extra to
     * FriendListAct when the row is tapped.
     */
    private List<Account> commonFriends;
    /**
     * Built from the avatar URL in initUserInfo, so it stays null until user info has arrived.
     */
    private Media media;
    private TextView mCompanyTv;
    private TextView mFriendsNumTv;
    private TextView customerTv;
    private TextView totalAmountTv;
    private ImageView authImg;
    private TextView mPositionTv;
    private TextView goodsNoneTv;

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_homepage);
        listView = (PullToRefreshListView) findViewById(R.id.act_homepage_list_view);
        // The inflated header becomes a ListView header view, which is why onItemClick subtracts
        // the header count before indexing the adapter.
        listView.getRefreshableView().addHeaderView(LayoutInflater.from(this)
                .inflate(R.layout.view_homepage_header, null));
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);

        friendBtn = (Button) findViewById(R.id.act_homepage_friend_btn);
        // These click listeners point at this activity, so taps reach the onClick override below.
        friendBtn.setOnClickListener(this);
        mCompanyTv = (TextView) findViewById(R.id.view_homepage_company_tv);
        mPositionTv = (TextView) findViewById(R.id.view_homepage_position_tv);
        mFriendsNumTv = (TextView) findViewById(R.id.view_homepage_friends_num_tv);
        mCommonFriendsNumTv = (TextView) findViewById(R.id.view_homepage_common_friends_num_tv);
        mSexImg = (ImageView) findViewById(R.id.view_homepage_sex_img);
        mFriendsLayout = (LinearLayout) findViewById(R.id.view_homepage_common_friends_layout);
        mFriendsLayout.setOnClickListener(this);
        mAvatarsLayout = (LinearLayout) findViewById(R.id.view_homepage_common_friends_avatar_layout);
        friendNoneTv = (TextView) findViewById(R.id.view_homepage_common_friends_none_tv);
        avatar=(ImageView)findViewById(R.id.view_homepage_avatar);
        avatar.setOnClickListener(this);

        customerTv=(TextView)findViewById(R.id.act_homepage_customers_tv);
        totalAmountTv=(TextView)findViewById(R.id.act_homepage_total_amount_tv);
        authImg=(ImageView)findViewById(R.id.act_homepage_auth_img);
        goodsNoneTv=(TextView)findViewById(R.id.view_homepage_goods_none_tv);

    }

    @Override
    protected void initData() {
        super.initData();
        // Without the uid extra no request is made and the page stays as laid out.
        if (getIntent().hasExtra(UID)) {
            // The extra is read through getExtras().get and cast, so the caller must put it as a
            // String.
            uid = (String) getIntent().getExtras().get(UID);
            initTitleRight();
            requestUserInfo();   //请求用户信息
            requestGoods(); //请求商品
            // Shared friends are only requested for a logged-in viewer; otherwise the row is left
            // to initUserInfo, which hides it.
            if(App.getsInstance().isLogin()){
                requestCommonFriend(); //请求共同好友
            }
        }
    }

    private void initTitleRight() {
        // The viewer's own page gets a share icon; any other page gets a more menu. The share
        // title uses nick_name, or mobile when nick_name is empty.
        if (App.getsInstance().getUser_2()!=null&&uid.equals(App.getsInstance().getUser_2().mid)) {
            registerTitleRightImg(R.mipmap.ic_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils shareUtils=new ShareUtils.Builder()
                            .setTitle((!"".equals(App.getsInstance().getUser_2().nick_name)?App.getsInstance().getUser_2().nick_name:App
                                    .getsInstance().getUser_2().mobile)+"的云铺")
                            .setShareText("保险代理人的拓客神器啊，天天客户抢到手软，速来拓客赚钱呀！")
                            .setUrl(App.getsInstance().getUser_2().share_url)
                            .setImageUrl(App.getsInstance().getUser_2().avatar).build();
                    shareUtils.share(HomepageAct.this,new int[]{1, 2});
                }
            });
        } else {
            // The more icon's right layout is kept in moreImg and starts hidden; initUserInfo
            // shows it only when friend_status is 2.
            moreImg = registerTitleRightImg(R.mipmap.ic_more, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final DialogBuilder dialogBuilder = DialogBuilder.start(HomepageAct.this, DialogBuilder.TYPE_SINGLE_SELECT);
                    dialogBuilder.addOptionArray(1, new String[]{"删除好友"});
                    dialogBuilder.done().show();
                    // The dialog offers a single option, so position 0 is the only choice and it
                    // starts the unfollow request.
                    dialogBuilder.setListener(new DialogBuilder.OnItemOptionListener() {
                        @Override
                        public void itemOption(int optionGroup, String content, int position) {
                            if (position == 0) {  // 删除好友
                                requestUnfollowFriend();
                            }
                        }
                    });
                }
            }).getRightLayout();
            moreImg.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header from the fetched account. Company and position are shown only when
     * non-empty and are never hidden again here, so after a refresh they stay visible.
     */
    private void initUserInfo(Account account) {
        if(!"".equals(account.company)){
            mCompanyTv.setVisibility(View.VISIBLE);
            mCompanyTv.setText(account.company);
        }
        if(!"".equals(account.member_position)){
            mPositionTv.setVisibility(View.VISIBLE);
            mPositionTv.setText(account.member_position);
        }
        // sex 1 sets the male icon and 2 the female icon; any other value leaves the image
        // unchanged.
        if(1==account.sex){
            mSexImg.setBackgroundResource(R.mipmap.ic_male);
        }else if(2==account.sex){
            mSexImg.setBackgroundResource(R.mipmap.ic_female);
        }
        mFriendsNumTv.setText(account.friend_count + "");
        totalAmountTv.setText(account.total_amount);
        customerTv.setText(account.customers + "");
        // The verification badge is shown only when auth_status is 2.
        if(account.auth_status==2){
            authImg.setVisibility(View.VISIBLE);
        }
        // The title falls back to the mobile number when nick_name is empty.
        if("".equals(account.nick_name)){
            setTitleContent(account.mobile);
        }else{
            setTitleContent(account.nick_name);
        }
        // For a logged-in viewer and a status other than 3, status 2 gives the message button with
        // tag 2 and status 0 or 1 the add button with tag 0; onClick branches on that tag. Other
        // statuses leave the button unchanged.
        if((account.friend_status!=3)&&App.getsInstance().isLogin()){
            if(App.getsInstance().isLogin()&&account.friend_status == 2){
                friendBtn.setText("发消息");
                friendBtn.setTag(2);
                moreImg.setVisibility(View.VISIBLE);
                friendBtn.setVisibility(View.VISIBLE);
            }else if(App.getsInstance().isLogin()&&(account.friend_status == 0||account.friend_status==1)){
                moreImg.setVisibility(View.GONE);
                friendBtn.setVisibility(View.VISIBLE);
                friendBtn.setText("加好友");
                friendBtn.setTag(0);
            }
        }else{
            // When logged out, or when friend_status is 3, the friend button and shared-friends
            // row are hidden and the list is given a 46 dp top margin; status 3 also changes the
            // goods section title.
            friendBtn.setVisibility(View.GONE);
            mFriendsLayout.setVisibility(View.GONE);
            if(account.friend_status==3){
                TextView goodsTitleTv=((TextView)findViewById(R.id.view_homepage_goods_title));
                goodsTitleTv.setText("我的货架");
            }
            FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.topMargin= SizeUtils.dip2px(46);
            listView.setLayoutParams(layoutParams);
        }
        // The avatar is loaded with the xUtils image loader, and its URL is kept in media for the
        // full-screen viewer.
        x.image().bind(avatar, account.avatar, ImageUtils.getImageOptions(4));
        media=new Media();
        media.url=account.avatar;
        media.type="image";
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_homepage_friend_btn: {
                if(uid!=null) {
                    // The tag is unboxed to int; tag 2 opens a chat with uid, tag 0 follows (or
                    // sends a logged-out viewer to login), and any other value is only logged.
                    if ((int) friendBtn.getTag() == 2) {     //2是好友，点击发消息
                        IMControl.getInstance().gotoChat(this, uid);
                    } else if ((int) friendBtn.getTag() == 0) {   //0是非好友，点击加好友
                        if (App.getsInstance().isLogin()) {  //已登录
                            requestFollowFriend();
                        } else {
                            App.getsInstance().goLogin();
                        }
                    } else {
                        XLog.e("tag is invalid");
                    }
                }
                break;
            }
            case R.id.view_homepage_common_friends_layout: {
                // isShown is false while the placeholder or any of its parents is not visible, so
                // the friend list opens only in that case.
                if(!friendNoneTv.isShown()) {   //有共同好友
                    startActivity(new Intent(this, FriendListAct.class).putExtra("common_friends", (Serializable) commonFriends));
                }
                break;
            }
            case R.id.view_homepage_avatar:{
                List<Media> medias=new ArrayList<>();
                medias.add(media);
                // The viewer opens only when initUserInfo has set media and its URL is non-empty.
                if(media!=null&&!"".equals(media.url)) {
                    ImageViewer.getInstance().init(this).addFileList(medias).show();
                }
                break;
            }
        }
    }

    private void requestUserInfo() {
        UserApi.getUserInfo(uid, new AsyncCallback() {
            @Override
            public void onSuccess(final Object obj) {
                // Stops the pull-to-refresh indicator, which matters when this runs from
                // onPullDownToRefresh.
                listView.onRefreshComplete();
                initUserInfo((Account) obj);
            }
        });
    }

    private void requestGoods() {
        MarketApi.getInstance().userMarkets(uid, new AsyncCallback() {
            @Override
            public void onSuccess(final Object obj) {
                // The result is cast to a goods list and handed to initAdapter.
                initAdapter((List<Goods>) obj);
            }
        });
    }
    private void initAdapter(List<Goods> list){
        // An empty list clears the adapter and shows the placeholder; a later non-empty result
        // hides it again.
        goodsNoneTv.setVisibility(View.GONE);
        if(list.size() == 0){
            listView.setAdapter(null);
            goodsNoneTv.setVisibility(View.VISIBLE);
        }else if(adapter==null){
            adapter = new GoodsShopAdapter(this);
            adapter.setData(list);
            listView.setAdapter(adapter);
        }else{
            adapter.setData(list);
            listView.setAdapter(adapter);
        }
    }
    private void requestFollowFriend() {
        FriendApi.getInstance().followFriend(uid, new AsyncCallback() {
            @Override
            public void onSuccess(final Object obj) {

            }
        });
    }

    private void requestUnfollowFriend() {
        FriendApi.getInstance().unfollowFriend(uid, new AsyncCallback() {
            @Override
            public void onSuccess(final Object obj) {
                // On success the button goes back to add. The local Friends row is marked deleted,
                // not removed, and the first NewFriend row authored by uid is deleted. The result
                // is RESULT_OK only if such a row existed. A broadcast is sent and the page
                // closes.
                friendBtn.setText("加好友");
                friendBtn.setTag(0);
                // Matches the row whose UserId is the current user's mid and whose MId is this
                // profile's uid; only the first match is updated.
                Query<Friends> friendsQueryOne = DBManager.getInstance().getDaoSession().getFriendsDao().queryBuilder().where(FriendsDao.Properties
                        .UserId.eq(App.getsInstance().getUser_2().mid), FriendsDao.Properties.MId.eq(uid)).build();   //我的好友
                if(friendsQueryOne.list().size()>0){
                    Friends friend=friendsQueryOne.list().get(0);
                    friend.setIsDel(true);
                    DBManager.getInstance().getDaoSession().getFriendsDao().update(friend);
                    moreImg.setVisibility(View.GONE);
                }

                Query<NewFriend> query = DBManager.getInstance().getDaoSession().getNewFriendDao().queryBuilder().where(NewFriendDao.Properties.AuthorId
                        .eq(uid)).build();
                if(query.list().size()>0){
                    NewFriend newFriend = query.list().get(0);
                    DBManager.getInstance().getDaoSession().getNewFriendDao().delete(newFriend);
                    HomepageAct.this.setResult(RESULT_OK);
                }
                // RecommendFriendAdapter sends this same action after a successful add.
                HomepageAct.this.sendBroadcast(new Intent().setAction("com.lordemex.uiuser_del_friend_action"));
                HomepageAct.this.finish();
            }
        });
    }

    private void requestCommonFriend() {
        FriendApi.getInstance().commonFriend(uid, new AsyncCallback() {
            @Override
            public void onSuccess(final Object obj) {
                // Keeps the list for FriendListAct; on failure onFail shows the placeholder
                // instead.
                commonFriends = (List<Account>) obj;
                    initAvatarLayout((List<Account>) obj);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                friendNoneTv.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initAvatarLayout(List<Account> list) {
        // Each slot is a 40 dp image plus a 10 dp left margin, 50 dp in all, so count = (screen
        // width − 20 dp) / 50 dp. At 3 px per dp on a 1080 px screen: (1080 − 60) / 150 = 6 slots.
        mCommonFriendsNumTv.setText(list.size() + "人");
        if (list.size() > 0) {
            mAvatarsLayout.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SizeUtils.dip2px(40), SizeUtils.dip2px(40));
            int count = (App.getsInstance().getScreenWidth() - SizeUtils.dip2px(20)) / SizeUtils.dip2px(50);
            layoutParams.leftMargin = SizeUtils.dip2px(10);
            int num = 0;
            // With more accounts than slots, the last slot shows how many are left out plus one.
            // With 10 accounts and 6 slots, 5 avatars are drawn and the last slot reads 10 − 6 + 1
            // = 5.
            if (list.size() > count) {
                num = count;
            } else {
                num = list.size();
            }
            for (int i = 0; i < num; i++) {
                if (list.size() > count) {   //头像放不下时，最后一格显示剩余人数
                    if (i == (count-1)) {
                        TextView moreNumTv = new TextView(this);
                        moreNumTv.setLayoutParams(layoutParams);
                        moreNumTv.setGravity(Gravity.CENTER);
                        moreNumTv.setTextColor(getResources().getColor(R.color.color_white));
                        moreNumTv.setBackgroundResource(R.drawable.icon_circle_grey);
                        moreNumTv.setText((list.size() - count + 1) + "");
                        mAvatarsLayout.addView(moreNumTv);
                    } else {
                        ImageView img = new ImageView(this);
                        img.setLayoutParams(layoutParams);
                        x.image().bind(img, list.get(i).avatar, ImageUtils.getImageOptions(2));
                        mAvatarsLayout.addView(img);
                    }
                } else {
                    ImageView img = new ImageView(this);
                    img.setLayoutParams(layoutParams);
                    x.image().bind(img, list.get(i).avatar, ImageUtils.getImageOptions(2));
                    mAvatarsLayout.addView(img);
                }
            }
            // Old views are cleared only when the list is non-empty; an empty list shows the
            // placeholder instead.
            mFriendsLayout.setVisibility(View.VISIBLE);
        } else {//没有共同好友，显示暂无好友信息
            friendNoneTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header views, so subtracting their count gives the adapter index; a
        // negative value means a header was tapped and is ignored.
        int p=position-listView.getRefreshableView().getHeaderViewsCount();
        if(p>=0) {
            Goods goods = adapter.getItem(p);
            // goods_type 4 opens H5Act with goods_url; any other type opens GoodsAct with the
            // Goods object.
            if(goods.goods_type==4){
                startActivity(new Intent(this, H5Act.class).putExtra("url",goods.goods_url));
            }else {
                startActivity(new Intent(this, GoodsAct.class).putExtra("goods", goods));
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        requestUserInfo();
        requestGoods();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }
}
