/*
 * Shows the logged-in user's friends from the local Friends table in a pull-to-refresh list with a
 * letter side bar and a search box. In choose mode it lets the user pick friends and hand them
 * back to the caller. initData shows the stored rows, then asks FriendApi for the server list when
 * the table is empty or the last sync is over two hours old. changeFriendData flags every row
 * deleted and then re-saves each returned account through updateFriendDB. Every reload goes
 * through adapterList, which feeds FriendsAdapter, toggles the empty and search views and rebuilds
 * the side bar from the field f that getFriends fills. FriendsAdapter reports selections back
 * through chooseFriend.
 */
package com.lordemex.ui.activity.friend.myfriend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.green.dao.Friends;
import com.green.dao.FriendsDao;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.friend.HomepageAct;
import com.lordemex.ui.activity.friend.newfriend.AddFriendAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.db.DBManager;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.pinying.AssortPinyinList;
import com.lordemex.ui.view.SideBar;
import com.lordemex.util.AsyncCallback;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener,
        FriendsAdapter.IChooseFriendCallback {

    public static final String CHOOSE_FRIENDS = "choose_friends";
    public static final String COMMON_FRIENDS = "common_friends";
    public static AssortPinyinList assort = new AssortPinyinList();
    private static final String TAG = "MyFriendAct";
    /**
     * Preference key holding the time in milliseconds of the last sync that returned at least one
     * friend; isRequestFriend compares against it.
     */
    private final String IS_UPDATE = "is_update_friend";
    private PullToRefreshListView listView;
    private FriendsAdapter friendAdapter;
    private SideBar barView;
    private EditText searchEt;
    private TextView searchNull;
    private LinearLayout searchListHeader;
    private BroadcastReceiver receiver;
    /**
     * Section letters in list order, with "@" put first by initBar; this is the list handed to the
     * side bar.
     */
    public List<String> firstStr = new ArrayList<>();
    /**
     * Maps each section letter to the row index of its first friend, header rows included, so the
     * side bar can jump there.
     */
    private Map<String, Integer> barKey = new HashMap<>();
    /**
     * Holds the last list returned by getFriends, the same object passed to the adapter, so click
     * positions and side bar indexes line up with what is shown.
     */
    private List<Friends> f;
    /**
     * True while the shown list comes from a search; adapterList uses it to choose between the
     * no-friends view and the no-match text.
     */
    private boolean isLike = false;
    private LinearLayout chooseBottom;
    private Button submitBtn;
    private TextView chooseFriendNum;
    private LinearLayout friendDefaultTv;
    /**
     * Result code sent with the chosen friends when the selection is submitted.
     */
    public static final int TYPE_FRIEND_CHOOSE = 0x01;
    private CheckBox allChooseCb;

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("我的朋友");
        registerTitleBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_friend_list);
        listView = (PullToRefreshListView) findViewById(R.id.fragment_contacts_lv);
        // The header is added to the inner ListView, so item positions count it; onItemClick
        // subtracts the header count and initBar adds it back.
        listView.getRefreshableView().addHeaderView(LayoutInflater.from(this).inflate(R.layout.view_friend_list_header, null));
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        barView = (SideBar) findViewById(R.id.fragment_message_bar);
        searchEt = (EditText) findViewById(R.id.view_friend_search_et);
        searchNull = (TextView) findViewById(R.id.view_friend_list_search_null_layout);
        searchEt.setHint("搜索");
        searchListHeader = (LinearLayout) findViewById(R.id.view_friend_top_layouts);

        chooseBottom = (LinearLayout) findViewById(R.id.act_friend_choose_bottom_ll);
        submitBtn = (Button) findViewById(R.id.act_friend_submit_tv);
        // Stays disabled until chooseFriend reports at least one selected friend.
        submitBtn.setEnabled(false);
        chooseFriendNum = (TextView) findViewById(R.id.act_friend_choose_num_tv);
        friendDefaultTv = (LinearLayout) findViewById(R.id.act_friend_default_layout);
        allChooseCb = (CheckBox) findViewById(R.id.act_friend_all_choose_cb);
        // Select-all checks or clears every loaded friend in the adapter. chooseFriend also
        // unchecks this box when the count drops to zero, which runs the clearing branch.
        allChooseCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    friendAdapter.isAllChoose(true);
                } else {
                    friendAdapter.isAllChoose(false);
                }
            }
        });

        // Acts only on a non-empty selection; the chosen list goes back under CHOOSE_FRIENDS with
        // result code TYPE_FRIEND_CHOOSE, and the activity closes.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Friends> friends = friendAdapter.getChooseFriends();
                if (friends.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra(CHOOSE_FRIENDS, (Serializable) friendAdapter.getChooseFriends());
                    setResult(TYPE_FRIEND_CHOOSE, intent);
                    finish();
                }
            }
        });
    }


    @Override
    protected void initData() {
        super.initData();
        // Runs before any login check so the adapter always exists; the choose-mode branch below
        // calls friendAdapter without a null check.
        adapterList(getFriends());
        if (App.getsInstance().isLogin()) {
            // Stored rows are shown as they are; an empty table triggers a fetch. A fetch also
            // happens separately when the last sync is older than two hours.
            if (getFriends().size() > 0) {
                adapterList(getFriends());
            } else {
                friendListRequest();
            }
            if (isRequestFriend()) {
                friendListRequest();
            }
            // The search watcher is attached only for a logged-in user.
            initSearch();
        }

        // Choose mode depends only on whether the launching intent carries CHOOSE_FRIENDS. The
        // adapter fixes checkbox visibility when a row view is first inflated.
        if (getIntent().hasExtra(CHOOSE_FRIENDS)) {
            friendAdapter.setIsChoose();
            chooseBottom.setVisibility(View.VISIBLE);
        } else {
            chooseBottom.setVisibility(View.GONE);
        }
        registerReceiver();
        // Seeds a false entry for each loaded friend's mid, so getView finds a stored state for
        // every row.
        if (friendAdapter != null && friendAdapter.getIsChoose()) {
            friendAdapter.initSelectedMap();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
        // Converts the list position into an index in f by removing all header rows. With one
        // header, a tap on position 1 opens f[0]; a tap on the header gives -1 and is ignored.
        int position = itemPosition - listView.getRefreshableView().getHeaderViewsCount();
        if (position >= 0 && position < f.size()) {
            startActivity(new Intent(this, HomepageAct.class).putExtra("uid", f.get(position).getMId()));
        }
    }


    @Override
    public void chooseFriend(List<Friends> chooseFriend) {
        // Enables submit and shows the count in colour when something is chosen; at zero it resets
        // the text and unchecks select-all.
        if (chooseFriend.size() > 0) {
            submitBtn.setEnabled(true);
            chooseFriendNum.setText(Html.fromHtml("已选择<font color='#1a97e4'>" + chooseFriend.size() + "</font>位好友"));
        } else {
            submitBtn.setEnabled(false);
            chooseFriendNum.setText("已选择0位好友");
            allChooseCb.setChecked(false);
        }
    }


    /**
     * Only the success path is handled, and it first ends the pull-to-refresh animation. A
     * non-empty result is merged into the table and the sync time is stored. An empty result
     * removes the current user's rows, and the stored time stays unchanged.
     */
    public void friendListRequest() {
        FriendApi.getInstance().friendList(new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                listView.onRefreshComplete();
                // The callback result is cast without a check; the API is expected to deliver a
                // list of Account.
                List<Account> accounts = (List<Account>) result;
                if (accounts.size() > 0) {
                    changeFriendData(accounts);
                    PreferencesUtil.putLong(IS_UPDATE, System.currentTimeMillis());
                } else {
                    //local friend is deleted Operator
                    FriendsDao friendsDao = DBManager.getInstance().getDaoSession().getFriendsDao();
                    friendsDao.deleteInTx(friendsDao.queryBuilder()
                            .where(FriendsDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid)).list());
                    // Only the current user's rows of the Friends table are cleared.
                    adapterList(getFriends());
                }
            }
        });
    }


    /**
     * 更新好友数据 判定删除等操作
     *
     * @param friends
     */
    private void changeFriendData(List<Account> friends) {
        /**原 将数据库中的所有好友关系加上删除标志*/
        Query<Friends> friendsQuery = DBManager.getInstance().getDaoSession().getFriendsDao()
                .queryBuilder().where(FriendsDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid)).build();
        // Flags every stored friend of the current user as deleted. list() runs the query again on
        // each loop test and each get, and the user-only filter keeps the count fixed while the
        // flags change.
        for (int i = 0; i < friendsQuery.list().size(); i++) {
            Friends friends1 = friendsQuery.list().get(i);
            friends1.setIsDel(true);
            DBManager.getInstance().getDaoSession().getFriendsDao().update(friends1);
        }
        /**新 更新好友数据*/
        for (Account friend : friends) {
            //如果当前好友列表中包含新的好友 则使删除标志为false
            updateFriendDB(friend);
        }
        // Accounts the server still returns were reset to not deleted by updateFriendDB. The rest
        // keep the flag and drop out of getFriends: stored A, B, C with server A, C leaves B
        // hidden. Views are refreshed only while the activity is not finishing.
        if (!isFinishing()) {
            adapterList(getFriends());
        }
    }


    /**
     * 更新数据库数据
     *
     * @param friend
     */
    public static void updateFriendDB(Account friend) {
        // Finds the row for this friend under the current user by mid. The first match is reused,
        // otherwise a new row is built, so each pair maps to one stored object.
        Query<Friends> friendsQueryOne = DBManager.getInstance().getDaoSession().getFriendsDao()
                .queryBuilder().where(FriendsDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid),
                        FriendsDao.Properties.MId.eq(friend.mid)).build();
        //更新自己的好友信息
        Friends f;
        if (friendsQueryOne.list().size() > 0) {
            f = friendsQueryOne.list().get(0);
        } else {
            f = new Friends();
        }
        {
            f.setUserId(App.getsInstance().getUser_2().mid);
            f.setMId(friend.mid);
            f.setIsDel(false);
            f.setUserDesc(friend.desc);
            // The display name comes from the nickname, or else the mobile number. Its pinyin
            // short form is the sort key, and its first character is the section letter. With
            // neither set, the name fields keep their old values, or stay unset on a new row.
            if (isNotNull(friend.nick_name)) {
                f.setUserName(friend.nick_name);
                f.setUserNameShort(AssortPinyinList.getPinyinChars(friend.nick_name));
                f.setUserNameFirst(AssortPinyinList.getFirstChar(friend.nick_name));
            } else if (isNotNull(friend.mobile)) {
                f.setUserName(friend.mobile);
                f.setUserNameShort(AssortPinyinList.getPinyinChars(friend.mobile));
                f.setUserNameFirst(AssortPinyinList.getFirstChar(friend.mobile));
            }
            f.setUserIconPath(friend.avatar);
        }
        // Writes the reused row back in place, or inserts the new one.
        DBManager.getInstance().getDaoSession().getFriendsDao().insertOrReplace(f);
    }


    /**
     * Creates the adapter on the first call; later calls swap the list and redraw.
     */
    private void adapterList(List<Friends> friends) {
        if (friendAdapter == null) {
            friendAdapter = new FriendsAdapter(this);
            friendAdapter.setFriends(friends);
            listView.setAdapter(friendAdapter);
        } else {
            friendAdapter.setFriends(friends);
            friendAdapter.notifyDataSetChanged();
        }
        // A non-empty list hides the empty views and sets RESULT_OK. An empty full list shows the
        // default view and hides the bar and search header. An empty search shows only the
        // no-match text, keeping the search box usable.
        if (friends.size() > 0) {
            setResult(RESULT_OK);
            searchNull.setVisibility(View.GONE);
            friendDefaultTv.setVisibility(View.GONE);
            barView.setVisibility(View.VISIBLE);
            searchListHeader.setVisibility(View.VISIBLE);
        } else if (!isLike) {
            friendDefaultTv.setVisibility(View.VISIBLE);
            barView.setVisibility(View.GONE);
            searchListHeader.setVisibility(View.GONE);
        } else {
            searchNull.setVisibility(View.VISIBLE);
        }
        // The side bar is rebuilt from f, and only for a logged-in user.
        if (App.getsInstance().isLogin()) {
            initBar();
        }

    }

    /**
     * Starts a section wherever a row's first letter differs from the row before it. With one
     * header and letters A, A, B, firstStr becomes [A, B] and barKey maps A to 1 and B to 3. "@"
     * is then put first and mapped to row 0. This relies on f being sorted so equal letters sit
     * together; a repeated, separated letter would be remapped to its later row.
     */
    private void initBar() {
        if (f != null) {
            firstStr.clear();
            barKey.clear();
            for (int i = 0; i < f.size(); i++) {
                String currentStr = f.get(i).getUserNameFirst();
                String previousStr = (i - 1) >= 0 ? f.get(i - 1).getUserNameFirst() : " ";
                if (!currentStr.equals(previousStr)) {
                    firstStr.add(f.get(i).getUserNameFirst());
                    barKey.put(f.get(i).getUserNameFirst(), (listView.getRefreshableView().getHeaderViewsCount() + i));
                }
            }
            firstStr.add(0, "@");
            barKey.put("@", 0);
            if (firstStr.size() > 0) {
                barView.setBar(firstStr); // 导入字母
                barView.invalidate();
            }
            barView.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                @Override
                public void onTouchingLetterChanged(String s) {
                    // The letters come from firstStr, and initBar gives each of them a barKey
                    // entry.
                    listView.getRefreshableView().setSelection(barKey.get(s));
                }
            });
            // When scrolling stops, focus returns to the search box; while the list moves, the
            // search box loses focus.
            listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {


                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        searchEt.requestFocus();
                        searchListHeader.setFocusable(true);
                        searchListHeader.setFocusableInTouchMode(true);
                    } else {
                        if (searchEt.hasFocus()) {
                            searchEt.clearFocus();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                }
            });
        }
    }

    private void initSearch() {
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed non-empty text runs the pattern search, and empty text restores the full
                // list.
                if (editable.toString().trim().length() > 0) {
                    adapterList(getFriends(editable.toString().trim()));
                } else {
                    adapterList(getFriends());
                }
            }
        });

    }

    /**
     * Resets isLike so an empty result counts as having no friends, not a failed search.
     */
    private List<Friends> getFriends() {
        isLike = false;
        if (App.getsInstance().getUser_2() != null && App.getsInstance().getUser_2().mid != null) {
            /**共同好友功能*/
            if (getIntent().hasExtra(COMMON_FRIENDS)) {
                // Common-friends mode keeps only accounts in the extra that are stored, not
                // deleted, friends of the current user. The first pass takes names not starting
                // with "#" and the second those that do, so "#" rows come last. Each query matches
                // one mid, so order otherwise follows the extra: X with "#" and Y with B gives [Y,
                // X].
                setTitleContent("共同好友");
                f = new ArrayList<>();
                List<Account> commonFriends = (List<Account>) getIntent().getSerializableExtra(COMMON_FRIENDS);
                Query<Friends> friendsQuery;
                for (int i = 0; i < commonFriends.size(); i++) {
                    friendsQuery = DBManager.getInstance().getDaoSession().getFriendsDao().queryBuilder()
                            .where(FriendsDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid),
                                    FriendsDao.Properties.IsDel.eq(false),
                                    FriendsDao.Properties.MId.eq(commonFriends.get(i).mid),
                                    FriendsDao.Properties.UserNameFirst.notEq("#")
                            ).orderAsc(FriendsDao.Properties.UserNameShort).build();
                    if (friendsQuery.list().size() > 0) {
                        f.add(friendsQuery.list().get(0));
                    }
                }
                for (int i = 0; i < commonFriends.size(); i++) {
                    friendsQuery = DBManager.getInstance().getDaoSession().getFriendsDao().queryBuilder()
                            .where(FriendsDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid),
                                    FriendsDao.Properties.IsDel.eq(false),
                                    FriendsDao.Properties.MId.eq(commonFriends.get(i).mid),
                                    FriendsDao.Properties.UserNameFirst.eq("#")
                            ).orderAsc(FriendsDao.Properties.UserNameShort).build();
                    if (friendsQuery.list().size() > 0) {
                        f.add(friendsQuery.list().get(0));
                    }
                }
                return f;
            } else {
                // Normal mode runs two queries sorted by pinyin short name, one for letter
                // sections and one for "#", and appends the second to the first so "#" is always
                // the last section.
                Query<Friends> friendsQuery = DBManager.getInstance().getDaoSession().getFriendsDao().queryBuilder()
                        .where(FriendsDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid),
                                FriendsDao.Properties.UserNameFirst.notEq("#"),
                                FriendsDao.Properties.IsDel.eq(false)
                        ).orderAsc(FriendsDao.Properties.UserNameShort).build();

                Query<Friends> friendsQueryOther = DBManager.getInstance().getDaoSession().getFriendsDao().queryBuilder()
                        .where(FriendsDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid),
                                FriendsDao.Properties.UserNameFirst.eq("#"),
                                FriendsDao.Properties.IsDel.eq(false)
                        ).orderAsc(FriendsDao.Properties.UserNameShort).build();
                f = friendsQuery.list();
                f.addAll(friendsQueryOther.list());
                return f;
            }
        } else {
            // Without a logged-in user the list is empty and f keeps its previous value.
            return new ArrayList<>();
        }
    }

    private List<Friends> getFriends(String whereStr) {
        // Marks the list as a search result so an empty result shows the no-match text.
        isLike = true;

        if (App.getsInstance().getUser_2() != null && App.getsInstance().getUser_2().mid != null) {
            QueryBuilder<Friends> qb = DBManager.getInstance().getDaoSession().getFriendsDao().queryBuilder();
            qb.where(FriendsDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid), FriendsDao.Properties.IsDel.eq(false));
            // Added conditions are combined with AND, so a row must belong to the current user,
            // not be deleted, and contain the text in its pinyin short form or its name. The text
            // goes into a LIKE pattern, so % or _ typed by the user act as wildcards.
            qb.whereOr(FriendsDao.Properties.UserNameShort.like("%" + whereStr + "%"),
                    FriendsDao.Properties.UserName.like("%" + whereStr + "%")
            );
            // The built query is discarded; qb.list() below builds again with the same ordering.
            // Search results are not split, so "#" rows sort among the rest.
            qb.orderAsc(FriendsDao.Properties.UserNameShort).build();

            f = qb.list();
            return f;
        } else {
            return new ArrayList<>();
        }
    }

    private boolean isRequestFriend() {
        // Two hours, or 2 × 60 × 60 × 1000 = 7,200,000 ms.
        final long UPDATE_TIME = 2 * 60 * 60 * 1000;
        return System.currentTimeMillis() - PreferencesUtil.getLong(IS_UPDATE) > UPDATE_TIME;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Clearing the text runs the search watcher, when attached, so the full list shows before
        // the new request.
        searchEt.setText("");
        friendListRequest();
    }


    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initData.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    public void goAddFriend(View view) {
        startActivity(new Intent(this, AddFriendAct.class));
    }

    /**
     * Builds the receiver once and registers it for the friend-deleted action. On that broadcast
     * the full list reloads from the table.
     */
    private void registerReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (intent.getAction()) {
                        case "com.lordemex.uiuser_del_friend_action":
                            adapterList(getFriends());
                            break;
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lordemex.uiuser_del_friend_action");
        registerReceiver(receiver, filter);
    }
}
