/*
 * Lists friend requests for the current user from the local NewFriend table, newest first. Loading
 * marks every record read and reports RESULT_CODE_READ_ALL to the caller when any exist. An empty
 * result shows a placeholder layout instead of the list. Tapping a row opens the requester's
 * homepage. The static updateNewFriendDB methods let other screens upsert a request record;
 * ContactsAdapter calls the three-argument form with status 2 and isRead 1.
 */
package com.lordemex.ui.activity.friend.newfriend;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.green.dao.NewFriend;
import com.green.dao.NewFriendDao;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.friend.HomepageAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.db.DBManager;

import java.util.List;

/**
 * 新朋友  ，好友申请
 */
public class NewFriendAct extends BaseActivity implements AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;

    private NewFriendAdapter adapter;


    /**
     * Set as the result only when at least one request was loaded and marked read.
     */
    public static final int RESULT_CODE_READ_ALL = 16;

    //添加好友结果码
    public static final int RESULT_ADD_FRIEND = 17;

    private LinearLayout friendDefaultTv;


    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("新朋友");

        registerTitleBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_new_friend);

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // Pull-to-refresh is turned off, so the widget acts as a plain list that may have header
        // views.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(this);

        friendDefaultTv = (LinearLayout) findViewById(R.id.act_new_friend_default_layout);
    }

    @Override
    protected void initData() {
        super.initData();
        requestNewFriend();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Header views shift the click index; with one header, tapping i = 1 gives position 0.
        int position = i - listView.getRefreshableView().getHeaderViewsCount();

        if (position >= 0) {
            if (i > 0) {
                // onActivityResult checks only the result code, not the request code 1234.
                startActivityForResult(new Intent(this, HomepageAct.class)
                        .putExtra("uid", adapter.getItem(position).getAuthorId()), 1234);
            }

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // adapter is still null when the list was empty, so the null check avoids refreshing a
        // missing adapter.
        if (resultCode == RESULT_OK && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initAdapter(List<NewFriend> newFriends) {
        // An empty result only shows the placeholder; an existing adapter keeps its old data.
        if (newFriends.size() == 0) {
            friendDefaultTv.setVisibility(View.VISIBLE);

        } else {
            friendDefaultTv.setVisibility(View.GONE);
            // The first non-empty load creates and attaches the adapter; later loads reuse it and
            // refresh.
            if (adapter == null) {
                adapter = new NewFriendAdapter(this);
                adapter.setData(newFriends);
                listView.setAdapter(adapter);
            } else {
                adapter.setData(newFriends);
                adapter.notifyDataSetChanged();
            }
        }


    }

    private void requestNewFriend() {


        // Filters by the current user's mid and orders by UpdateTime descending, so records most
        // recently touched by updateNewFriendDB come first.
        List<NewFriend> newFriends = DBManager.getInstance().getDaoSession().getNewFriendDao()
                .queryBuilder()
                .where(NewFriendDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid))
                .orderDesc(NewFriendDao.Properties.UpdateTime)
                .list();

        //将所有申请标记为已读
        for (NewFriend newFriend : newFriends) {
            // Each record is written back one by one so its read flag persists.
            newFriend.setIsRead(1);
            DBManager.getInstance().getDaoSession().getNewFriendDao().insertOrReplace(newFriend);
        }

        if (newFriends.size() > 0) {
            setResult(RESULT_CODE_READ_ALL);
        }

        initAdapter(newFriends);
    }

    public void goAddFriend(View view) {
        startActivity(new Intent(this, AddFriendAct.class));
    }

    //***********对外公用方法******************
    public static void updateNewFriendDB(Account friend) {
        updateNewFriendDB(friend, 1, 0);
    }

    public static void updateNewFriendDB(Account friend, int status, int isRead) {
        // The lookup matches AuthorId alone; the first match is reused and overwritten, otherwise
        // a new record is created, and insertOrReplace stores either one.
        List<NewFriend> newFriends = DBManager.getInstance().getDaoSession().getNewFriendDao().queryBuilder()
                .where(NewFriendDao.Properties.AuthorId.eq(friend.mid))
                .list();
        NewFriend newFriend;

        if (newFriends.size() > 0) {
            newFriend = newFriends.get(0);
        } else {
            newFriend = new NewFriend();
        }

        newFriend.setUserId(App.getsInstance().getUser_2().mid);
        newFriend.setAuthorId(friend.mid);

        // Prefers the nickname, then the mobile number; if isNotNull rejects both, an existing
        // record keeps its old name.
        if (isNotNull(friend.nick_name)) {
            newFriend.setAuthorName(friend.nick_name);
        } else if (isNotNull(friend.mobile)) {
            newFriend.setAuthorName(friend.mobile);

        }
        newFriend.setAuthorAvatar(friend.avatar);
        newFriend.setAuthorDesc(friend.member_position);
        newFriend.setStatus(status);

        // A negative isRead leaves the stored read flag unchanged; for example
        // updateNewFriendDB(a, 2, -1) updates the status but keeps the flag.
        if (isRead > -1) {
            newFriend.setIsRead(isRead);
        }

        // Refreshing the time moves the record to the top of the list built by requestNewFriend.
        newFriend.setUpdateTime(System.currentTimeMillis());
        DBManager.getInstance().getDaoSession().getNewFriendDao().insertOrReplace(newFriend);
    }

}
