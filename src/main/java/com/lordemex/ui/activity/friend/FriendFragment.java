/*
 * Friends tab: a header with four entry rows, a friend count and two unread badges, above a
 * pull-to-refresh list of recommended accounts. The count and the new-friend badge come from the
 * local greenDAO tables, and the recommendations come from FriendApi. The message row drives the
 * IM login state through IMControl. initData either fills everything for a logged-in user or calls
 * logoutInit, which blanks it all, and taps while logged out go to login instead. Results from the
 * new-friend and friend-list screens, request codes 100 and 101, refresh only the parts those
 * screens affect.
 */
package com.lordemex.ui.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.login.YWLoginState;
import com.green.dao.Friends;
import com.green.dao.FriendsDao;
import com.green.dao.NewFriend;
import com.green.dao.NewFriendDao;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.friend.myfriend.FriendListAct;
import com.lordemex.ui.activity.friend.newfriend.AddFriendAct;
import com.lordemex.ui.activity.friend.newfriend.NewFriendAct;
import com.lordemex.ui.activity.friend.team.TeamAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.bean.entity.Message;
import com.lordemex.ui.db.DBManager;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.ui.thirdparty.im.IMControl;
import com.lordemex.ui.utils.MD5;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.util.AsyncCallback;

import de.greenrobot.dao.query.Query;

import java.util.List;

/**
 * 朋友
 */
public class FriendFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private final String TAG = "[FriendFragment]";
    private View baseView;
    private TextView mFriendNumTv, mMsgRedPointTv, mNewRedPointTv;
    private LinearLayout recommendTitleLayout;
    private PullToRefreshListView mListView;
    private RecommendFriendAdapter adapter;
    /**
     * Last recommendation result; emptied by logoutInit.
     */
    private List<Account> recommendAccountList;

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_friend, container, false);
        initView();

        return baseView;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle();
        initData();
    }

    private void initView() {
        mListView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_friend_lv);
        // The added header holds the entry rows and badges looked up below, so it is inflated
        // before those findViewById calls. It also shifts list positions, which onItemClick
        // corrects for.
        mListView.getRefreshableView().addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.view_friend_fragment_header, null));
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        baseView.findViewById(R.id.view_friend_msg_item).setOnClickListener(this);
        baseView.findViewById(R.id.view_friend_new_item).setOnClickListener(this);
        baseView.findViewById(R.id.view_friend_list_item).setOnClickListener(this);
        baseView.findViewById(R.id.view_friend_team_item).setOnClickListener(this);

        mFriendNumTv = (TextView) baseView.findViewById(R.id.view_friend_num_tv);
        mMsgRedPointTv = (TextView) baseView.findViewById(R.id.view_friend_msg_red_point_tv);
        mNewRedPointTv = (TextView) baseView.findViewById(R.id.view_friend_new_red_point_tv);
        recommendTitleLayout = (LinearLayout) baseView.findViewById(R.id.view_friend_recommend_title_layout);
    }

    private void initTitle() {
        BaseTitle title = (BaseTitle) baseView.findViewById(R.id.title);
        title.setTitleContent("朋友");
        title.getRightImage().setImageResource(R.mipmap.ic_title_add);
        // Adding a friend needs a session, so a logged-out tap goes to login instead.
        title.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getsInstance().isLogin()) {
                    startActivity(new Intent(getActivity(), AddFriendAct.class));
                } else {
                    App.getsInstance().goLogin();
                }
            }
        });

    }

    /**
     * Can run repeatedly: the adapter is built once and reused, then either the logged-in path or
     * logoutInit refreshes the header and list.
     */
    public void initData() {
        if (adapter == null) {
            adapter = new RecommendFriendAdapter(getActivity());
            mListView.setAdapter(adapter);
        }
        if (App.getsInstance().isLogin()) {
            initFriendCount();
            requestRecommendFriend();
            initRedPointFriend();
        } else {
            logoutInit();
        }
    }

    /**
     * logoutInit passes null through here to drop the rows. The first call creates and attaches
     * the adapter; later calls redraw it.
     */
    private void initAdapter(List<Account> accountList) {
        if (adapter == null) {
            adapter = new RecommendFriendAdapter(getActivity());
            adapter.setData(accountList);
            mListView.setAdapter(adapter);
        } else {
            adapter.setData(accountList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * message.content must be a decimal count. A null message or empty content leaves the badge as
     * it was, and a count of 0 or less hides it; for example, "4" shows 4.
     */
    public void initRedPoint(Message message) {
        if (message != null && !"".equals(message.content)) {
            int count = Integer.parseInt(message.content);
            if (count > 0) {
                mMsgRedPointTv.setVisibility(View.VISIBLE);
                mMsgRedPointTv.setText(count + "");
            } else {
                mMsgRedPointTv.setVisibility(View.GONE);
            }
        }
    }

    public void initRedPointFriend() {
        // Unread new-friend requests are the NewFriend rows whose IsRead column equals the string
        // "0". Three such rows give a badge of 3, and none hides the badge.
        List<NewFriend> friendList = DBManager.getInstance().getDaoSession().getNewFriendDao().queryBuilder().where(NewFriendDao.Properties.IsRead.eq("0")).list();
        if (friendList.size() > 0) {
            mNewRedPointTv.setVisibility(View.VISIBLE);
            mNewRedPointTv.setText("" + friendList.size());
        } else {
            mNewRedPointTv.setVisibility(View.GONE);
        }
    }

    public void initFriendCount() {
        // Counts this user's Friends rows that are not marked deleted; for example, 5 matching
        // rows shows 共5人.
        Query<Friends> query = DBManager.getInstance().getDaoSession().getFriendsDao().queryBuilder().where(FriendsDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid), FriendsDao.Properties.IsDel.eq(false)).build();
        mFriendNumTv.setText("共" + query.list().size() + "人");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header views, so their count is subtracted to get the adapter
        // index. With two headers, position 2 is recommendation 0, and lower positions are
        // ignored.
        int index = position - mListView.getRefreshableView().getHeaderViewsCount();
        if (index >= 0 && position > 0) {
            startActivity(new Intent(getActivity(), HomepageAct.class).putExtra("uid", adapter.getItem(index).mid));
        }
    }

    @Override
    public void onClick(View v) {
        // While logged out, a tap on any header row only opens login; the row itself is not
        // handled.
        if (!App.getsInstance().isLogin()) {
            App.getsInstance().goLogin();
        } else {
            super.onClick(v);

            switch (v.getId()) {
                case R.id.view_friend_msg_item:
                    // Branches on how far the IM connection got. No kit logs in now, and no core
                    // just asks the user to wait. Success opens the message list, while disconnect
                    // or idle logs in again and opens the list once reconnected. Logining only
                    // tells the user to wait, and any other state does nothing.
                    if (IMControl.getInstance().getIMKit() == null) {
                        XLog.e(TAG, "IMControl.getInstance().getIMKit() == null");
                        UIUtils.toastShort("通信短线，正在为你连线");
                        // Logs in with the current user's mid and an MD5 digest as the password,
                        // the same call the reconnect branch below makes.
                        IMControl.getInstance().loginIM(App.getsInstance().getUser_2().mid, MD5.toMD5("IM_PASSWORD_PLACEHOLDER"));
                    } else {
                        if (IMControl.getInstance().getIMKit().getIMCore() == null) {
                            XLog.e(TAG, "IMControl.getInstance().getIMKit().getIMCore() == null");
                            UIUtils.toastShort("通信短线，正在为你连线");
                        } else {
                            XLog.d(TAG, IMControl.getInstance().getIMKit().getIMCore().getLoginState());
                            if (IMControl.getInstance().getIMKit().getIMCore().getLoginState() == YWLoginState.success) {
                                IMControl.getInstance().openMsgList(getActivity());
                            } else if (IMControl.getInstance().getIMKit().getIMCore().getLoginState() == YWLoginState.disconnect ||
                                    IMControl.getInstance().getIMKit().getIMCore().getLoginState() == YWLoginState.idle) {
                                IMControl.getInstance().loginIM(App.getsInstance().getUser_2().mid, MD5.toMD5("IM_PASSWORD_PLACEHOLDER"));
                                // One-shot listener: it opens the list only if MainAct.currPage is
                                // 1 when the reconnect arrives, then unregisters itself so later
                                // reconnects don't reopen it.
                                IMControl.getInstance().setReLoginListener(new IMControl.ReLoginListener() {
                                    @Override
                                    public void onReConnected() {
                                        if (MainAct.currPage == 1) {
                                            IMControl.getInstance().openMsgList(getActivity());
                                        }
                                        IMControl.getInstance().setReLoginListener(null);
                                    }
                                });
                            } else if (IMControl.getInstance().getIMKit().getIMCore().getLoginState() == YWLoginState.logining) {
                                UIUtils.toastShort("通信短线，正在为你连线");
                            }
                        }
                    }
                    break;
                case R.id.view_friend_new_item:
                    // Request codes 100 and 101 are matched in onActivityResult to refresh the
                    // right parts.
                    startActivityForResult(new Intent(getActivity(), NewFriendAct.class), 100);
                    break;
                case R.id.view_friend_list_item:
                    startActivityForResult(new Intent(getActivity(), FriendListAct.class), 101);
                    break;
                case R.id.view_friend_team_item:
                    startActivity(new Intent(getActivity(), TeamAct.class));
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from new friends (100) always rechecks the unread badge, and only
        // RESULT_ADD_FRIEND also reloads the friend count and recommendations. Returning from the
        // friend list (101) reloads the count alone.
        if (requestCode == 100) {
            initRedPointFriend();
            if (resultCode == NewFriendAct.RESULT_ADD_FRIEND) {
                initFriendCount();
                requestRecommendFriend();
            }
        } else if (requestCode == 101) {
            initFriendCount();
        }
    }


    private void requestRecommendFriend() {
        FriendApi.getInstance().recommendFriend(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The refresh indicator is stopped first in both callbacks, so a pull-down ends
                // either way.
                mListView.onRefreshComplete();
                recommendAccountList = (List<Account>) obj;
                // Both branches rebind the list, so an empty result also replaces the previous
                // rows. The section title shows only when there is at least one account.
                if (recommendAccountList.size() > 0) {
                    recommendTitleLayout.setVisibility(View.VISIBLE);
                    initAdapter(recommendAccountList);
                } else {
                    initAdapter(recommendAccountList);
                    recommendTitleLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                mListView.onRefreshComplete();
                // Failure keeps the adapter's current rows and hides the section title.
                recommendTitleLayout.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Resets each part the logged-in path fills: list rows, cached recommendations, section title,
     * both badges and the count text.
     */
    public void logoutInit() {
        initAdapter(null);
        // The list is null until the first successful recommendation load, hence the check.
        if (recommendAccountList != null) {
            recommendAccountList.clear();
        }
        recommendTitleLayout.setVisibility(View.GONE);
        mMsgRedPointTv.setVisibility(View.GONE);
        mNewRedPointTv.setVisibility(View.GONE);
        mFriendNumTv.setText("共0人");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FriendScreen"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FriendScreen"); //统计页面
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // When logged out there is nothing to load, but the indicator still has to be closed.
        if (App.getsInstance().isLogin()) {
            requestRecommendFriend();
        } else {
            mListView.onRefreshComplete();
        }
    }

    /**
     * Pull-up is not handled; nothing loads from this end.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

}
