/*
 * Shows the logged-in user's customers from the local greenDAO database and keeps that data in
 * step with the server through CustomerApi. initData first shows the stored rows. It asks the
 * server for the list only when the static isRef flag is set or nothing is stored. A server reply
 * goes to startUpdate, which merges it into the database on a worker thread and then signals the
 * handler to reload on the main thread. Every getCustomers call replaces the shared customers
 * field, and initBar builds the alphabet side bar from that field. Edit mode collects checked rows
 * in customerChose for deletion, and the phone action either opens an animated remarks dialog or
 * goes straight to a call confirmation.
 */
package com.lordemex.ui.activity.customer;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.green.dao.Contacts;
import com.green.dao.ContactsDao;
import com.green.dao.Customer;
import com.green.dao.CustomerDao;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.app.App;
import com.lordemex.ui.db.DBManager;
import com.lordemex.ui.http.api.CustomerApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.utils.pinying.AssortPinyinList;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.ui.view.SideBar;
import com.lordemex.util.AsyncCallback;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CustomerAllAct extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
    private String TAG = "[CustomerAllAct]";

    private PullToRefreshListView listView;
    private CustomerAdapter adapter;

    private ImageView leftIm;
    private TextView leftTv;
    private BaseTitle title;

    /**
     * Holds the latest query result. Each getCustomers overload assigns a new list here after a
     * successful query, and initBar, the search watcher and the delete callback all read it.
     */
    private List<Customer> customers = new ArrayList<Customer>();

    private SideBar barView;

    /**
     * Set to true by the search query and to false by the full query. initAdapter uses it to
     * decide whether an empty result should show the "no match" text.
     */
    private boolean isLike = false;

    private EditText searchEt;
    /**
     * Static, so other screens can set it and it outlives this instance. When it is true, initData
     * fetches from the server even if rows are stored locally. The server callback clears it.
     */
    public static boolean isRef = false;

    private LinearLayout searchListHeader;
    private TextView searchNull;

    /**
     * Holds the same Customer objects that the adapter lists, so every change to a row's isCb flag
     * must be matched by adding or removing that row here.
     */
    public List<Customer> customerChose = new ArrayList<Customer>();
    /**
     * Section letters handed to the side bar. After initBar runs, "@" is always first.
     */
    public List<String> firstStr = new ArrayList<String>();
    /**
     * Maps each section letter to its list position, with the header offset already added, so the
     * side bar can jump straight to that row.
     */
    private Map<String, Integer> barKey = new HashMap<String, Integer>();
    private TextView choseText;
    private Button choseBtn;
    private RelativeLayout bottomLayout;
    private DefaultView defaultView;
    private TextView customerMsg,customerMsgTv;
    private RelativeLayout dialogLayout,bgLayout;
    private LinearLayout dataLayout;

    private TranslateAnimation translateDown,translateUp;
    private AlphaAnimation alphaDown,alphaUp;
    /**
     * Customer whose phone action opened the remarks dialog; the "call now" button dials this one.
     */
    private Customer cust;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_phone_contacts);
        listView = (PullToRefreshListView) findViewById(R.id.fragment_contacts_lv);
        // The header sits above the data rows, so list positions are shifted by
        // getHeaderViewsCount(). onItemClick subtracts that count and initBar adds it.
        listView.getRefreshableView().addHeaderView(LayoutInflater.from(this).inflate(R.layout.view_friend_list_header, null));
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // Only pull-down is enabled, so onPullUpToRefresh is never reached and stays empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        barView = (SideBar) findViewById(R.id.fragment_message_bar);
        searchEt = (EditText) findViewById(R.id.view_friend_search_et);
        searchNull = (TextView) findViewById(R.id.view_friend_list_search_null_layout);
        searchListHeader = (LinearLayout) findViewById(R.id.view_friend_top_layouts);
        defaultView = (DefaultView) findViewById(R.id.act_phone_def_view);
        choseText = (TextView) findViewById(R.id.act_phone_contacts_chose_count_tv);
        choseBtn = (Button) findViewById(R.id.act_phone_contacts_chose_btn);
        bottomLayout = (RelativeLayout) findViewById(R.id.act_phone_contacts_b_layout);
        choseText.setText(Html.fromHtml("已选择了<font color='#4083F5'>0</font>个客户"));
        searchEt.setHint("请输入客户名称/手机号");

        customerMsgTv = (TextView)findViewById(R.id.act_customer_msg_tv);
        customerMsg = (TextView)findViewById(R.id.act_customer_msg);
        findViewById(R.id.act_later_call).setOnClickListener(this);
        findViewById(R.id.act_now_call).setOnClickListener(this);
        dialogLayout = (RelativeLayout)findViewById(R.id.act_customer_dialog_layout);
        bgLayout = (RelativeLayout)findViewById(R.id.act_customer_dialog_bg_layout);
        bgLayout.setOnClickListener(this);
        dataLayout = (LinearLayout)findViewById(R.id.act_customer_dialog_data_layout);
        title = (BaseTitle)findViewById(R.id.title);

        // Built here, before initData hands it to the adapter. Customers with one particular
        // source value get the overlay dialog, which shows their remarks if there are any. All
        // other customers go straight to call().
        phoneCallback = new CustomerAdapter.PhoneCallback(){
            @Override
            public void setData(Customer customer) {
                if (customer != null){
                    cust = customer;
                    // isEmpty is checked first so that a null source skips the comparison and
                    // falls through to a direct call.
                    if (!TextUtils.isEmpty(customer.getSource()) && customer.getSource().equals("喜从天降获客")){
                        dialogLayout.setVisibility(View.VISIBLE);
                        bgLayout.startAnimation(getAlphaDown());
                        dataLayout.startAnimation(getDownTrans());
                        if(!TextUtils.isEmpty(customer.getRemarks())) {
                            customerMsg.setVisibility(View.VISIBLE);
                            customerMsgTv.setVisibility(View.VISIBLE);
                            customerMsgTv.setText(customer.getRemarks());
                        }else{
                            customerMsg.setVisibility(View.GONE);
                            customerMsgTv.setVisibility(View.GONE);
                        }
                    }else{
                        call(customer);
                    }
                }
            }
        };

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.act_customer_dialog_bg_layout:
            case R.id.act_later_call:
            case R.id.act_now_call:
                if (v.getId() == R.id.act_now_call){
                    call(cust);
                }
                bgLayout.startAnimation(getAlphaUp());
                dataLayout.startAnimation(getUpTrans());
                // The 300 ms delay matches the length of the exit animations, so the dialog is set
                // to GONE only after they have played.
                dialogLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogLayout.setVisibility(View.GONE);
                    }
                },300);
                break;
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("全部客户");
        leftTv = title.getLeftText();
        leftTv.setTextColor(Color.parseColor("#464646"));
        leftIm = title.getLeftImage();
        leftIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerAllAct.this.finish();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        if (App.getsInstance().isLogin()) {
            XLog.d(TAG, isRef);
            if (isRef) {
                initAdapter(getCustomers());
                requestCustomerList();
            } else {
                initAdapter(getCustomers());
                if (customers.size() == 0)
                    requestCustomerList();
            }
            initSearch();

            leftTv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideEdit();
                }
            }, 300);
        }
    }

    /**
     * Creates the adapter on the first call and reuses it after that. For example, a search that
     * returns no rows while isLike is true shows searchNull. initBar then rebuilds the index from
     * the customers field rather than from this parameter; every caller passes a list that
     * getCustomers has just stored there.
     */
    private void initAdapter(List<Customer> customers) {
        if (adapter == null) {
            adapter = new CustomerAdapter(this);
            adapter.setPhoneCallback(phoneCallback);
            adapter.setCustomers(customers);
            adapter.setShowAll(true);
            listView.setAdapter(adapter);
        } else {
            adapter.setPhoneCallback(phoneCallback);
            adapter.setCustomers(customers);
            adapter.notifyDataSetChanged();
        }
        if (isLike) {
            if (customers == null || customers.size() == 0) {
                searchNull.setVisibility(View.VISIBLE);
            } else {
                searchNull.setVisibility(View.GONE);
            }
        } else {
            searchNull.setVisibility(View.GONE);
        }
        initBar();
    }

    /**
     * Loads the current user's non-deleted customers sorted by NameShort. If there is no user or
     * no mid, it returns a new empty list and leaves the customers field unchanged.
     */
    private List<Customer> getCustomers() {
        isLike = false;
        List<Customer> list;
        if (App.getsInstance().getUser_2() != null && App.getsInstance().getUser_2().mid != null) {
            Query<Customer> customerQuery = DBManager.getInstance()
                    .getDaoSession()
                    .getCustomerDao()
                    .queryBuilder()
                    .where(CustomerDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid),
                            CustomerDao.Properties.IsDel.eq(false))
                    .orderAsc(CustomerDao.Properties.NameShort)
                    .build();
            list = customerQuery.list();
            customers = list;
        } else {
            list = new ArrayList<Customer>();
        }
        return list;
    }

    /**
     * greenDAO ANDs the where conditions with the single whereOr group. Rows must belong to the
     * user, not be deleted, and contain the text in NameFirst, Name or Mobile. For example, "138"
     * matches any mobile number with 138 anywhere in it.
     */
    private List<Customer> getCustomers(String whereStr) {
        isLike = true;
        List<Customer> list;
        if (App.getsInstance().getUser_2() != null && App.getsInstance().getUser_2().mid != null) {
            Query<Customer> customerQuery = DBManager.getInstance()
                    .getDaoSession()
                    .getCustomerDao()
                    .queryBuilder()
                    .where(CustomerDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid), CustomerDao.Properties.IsDel.eq(false))
                    .whereOr(CustomerDao.Properties.NameFirst.like("%" + whereStr + "%"), CustomerDao.Properties.Name
                            .like("%" + whereStr + "%"), CustomerDao.Properties.Mobile.like("%" + whereStr + "%"))
                    .orderAsc(CustomerDao.Properties.NameShort)
                    .build();
            list = customerQuery.list();
            customers = list;
        } else {
            list = new ArrayList<Customer>();
        }

        return list;
    }

    /**
     * Walks the sorted list and records where each new NameFirst value first appears. With one
     * header and names under A, A, B: firstStr becomes [@, A, B], barKey maps A to 1, B to 3 and @
     * to 0. Groups are found only by comparing each row with the one before it, so this relies on
     * the NameShort ordering keeping equal first letters next to each other.
     */
    private void initBar() {
        if (customers != null) {
            firstStr.clear();
            barKey.clear();
            for (int i = 0; i < customers.size(); i++) {
                String currentStr = customers.get(i).getNameFirst();
                // For the first row, " " stands in as the previous value, so the first row starts
                // a group unless its NameFirst is exactly " ".
                String previousStr = (i - 1) >= 0 ? customers.get(i - 1).getNameFirst() : " ";
                if (!currentStr.equals(previousStr)) {
                    firstStr.add(customers.get(i).getNameFirst());
                    barKey.put(customers.get(i).getNameFirst(), listView.getRefreshableView().getHeaderViewsCount() + i);
                }
            }
            firstStr.add(0, "@");
            barKey.put("@", 0);

            if (firstStr.size() > 0) {
                barView.setBar(firstStr);
                barView.invalidate();
            }

            barView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Touching a letter scrolls to the position stored in barKey for that letter.
            barView.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    listView.getRefreshableView().setSelection(barKey.get(s));
                }
            });

            // When scrolling stops, focus returns to the search field and the header can be
            // focused again; while scrolling, the search field's focus is cleared.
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

    /**
     * Enters edit mode. It shows the bottom bar, turns the left title text into cancel and makes
     * the right title text a delete action. Cancel clears every row's isCb flag and the selection,
     * then resets the count text to zero.
     */
    private void showEdit() {
        initChose(false);
        leftTv.setText("取消");
        leftIm.setVisibility(View.GONE);
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftIm.setVisibility(View.VISIBLE);
                for (Customer customer : adapter.getCustomers()) {
                    customer.isCb = false;
                }
                hideEdit();
                customerChose.clear();
                choseText.setText(Html.fromHtml("已选择了<font color='#4083F5'>" + customerChose.size() + "</font>个客户"));
            }
        });
        registerTitleRightText("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete needs at least one chosen customer. The confirming button of the alert is
                // the only path that calls requestDel.
                if (customerChose.size() <= 0) {
                    UIUtils.toastShort("请选择至少一位客户");
                } else {
                    UIUtils.alert(CustomerAllAct.this, "删除客户后将无法恢复", "是否继续删除", "暂不删除", "继续删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.dismissAlertDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.dismissAlertDialog();
                            if (customerChose.size() > 0) {
                                requestDel();
                            }
                        }
                    });
                }
            }
        });
        adapter.setOpenEdit(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves edit mode and rebuilds the edit button. The getCustomers() call here also replaces
     * the customers field and resets isLike. The button is enabled only if something is selected
     * or stored customers exist; otherwise it is greyed out and has no click listener.
     */
    private void hideEdit() {
        initChose(true);
        registerTitleBack();
        TextView rightTv = title.getRightText();
        if (customerChose.size() > 0 || getCustomers().size() > 0) {
            rightTv.setTextColor(Color.parseColor("#464646"));
            rightTv.setEnabled(true);
            rightTv.setText("编辑");
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEdit();
                }
            });
        } else {
            rightTv.setTextColor(Color.parseColor("#CCCCCC"));
            rightTv.setEnabled(false);
            rightTv.setText("编辑");
        }
        adapter.setOpenEdit(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * true hides the bottom bar; false shows it and refreshes the select-all button.
     */
    private void initChose(boolean isChose) {
        if (isChose) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            initChoseBtn();
        }
    }

    /**
     * Chooses the label by comparing the selection size with the adapter's row count. For example,
     * 5 of 5 rows chosen gives "cancel all", and an empty list also matches at 0 == 0. Each action
     * calls this method again, so the button flips between its two modes.
     */
    private void initChoseBtn() {
        if (customerChose.size() == adapter.getCustomers().size()) {
            choseBtn.setText("取消全选");
            choseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.getCustomers() != null) {
                        for (Customer customer : adapter.getCustomers()) {
                            customer.isCb = false;
                        }
                        customerChose.clear();
                        choseText.setText(Html.fromHtml("已选择了<font color='#4083F5'>" + customerChose.size() + "</font>个客户"));
                        adapter.notifyDataSetChanged();
                        initChoseBtn();
                    }
                }
            });
        } else {
            choseBtn.setText("全选");
            choseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.getCustomers() != null) {
                        for (Customer customer : adapter.getCustomers()) {
                            customer.isCb = true;
                        }
                        // Clearing first keeps rows that were already selected from being added
                        // twice.
                        customerChose.clear();
                        customerChose.addAll(adapter.getCustomers());
                        choseText.setText(Html.fromHtml("已选择了<font color='#4083F5'>" + customerChose.size() + "</font>个客户"));
                        adapter.notifyDataSetChanged();
                        initChoseBtn();
                    }
                }
            });
        }
    }

    /**
     * Acts on the trimmed text: non-blank text runs the LIKE query and blank text restores the
     * full list. Both paths rebuild the adapter and the side bar.
     */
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
                if (editable.toString().trim().length() > 0) {
                    getCustomers(editable.toString().trim());
                    if (customers.size() > 0) {
                        searchNull.setVisibility(View.GONE);
                    } else {
                        searchNull.setVisibility(View.VISIBLE);
                    }
                    initAdapter(customers);
                } else {
                    initAdapter(getCustomers());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        int index = i - listView.getRefreshableView().getHeaderViewsCount();
        if (index >= 0 && adapter.getCustomers() != null && adapter.getCustomers().size() > index) {
            // A visible bottom bar means edit mode, so a tap toggles the checkbox instead of
            // opening details.
            if (bottomLayout.isShown()) {
                adapter.getCustomers().get(index).isCb = !adapter.getCustomers().get(index).isCb;
                adapter.notifyDataSetChanged();
                if(adapter.getCustomers().get(index).isCb) {
                    customerChose.add(adapter.getCustomers().get(index));
                }else{
                    customerChose.remove(adapter.getCustomers().get(index));
                }
                choseText.setText(Html.fromHtml("已选择了<font color='#4083F5'>" + customerChose.size() + "</font>个客户"));
                initChoseBtn();
            } else {
                if (adapter.getCustomers().get(index).getIs_policy() == 1) {
                    // Opens the detail screen with the id as a string and request code 1, so an OK
                    // result from it reloads the list in onActivityResult.
                    startActivityForResult(new Intent(CustomerAllAct.this, CustomerDetailAct.class).putExtra("EXTRA_CUSTOMER_ID", String.valueOf(adapter.getCustomers().get(index).getId())), 1);
                } else {
                    startActivityForResult(new Intent(CustomerAllAct.this, CustomerDetailAct.class).putExtra("EXTRA_CUSTOMER_ID", String.valueOf(adapter.getCustomers().get(index).getId())), 1);
                }
            }
        }
    }

    /**
     * Reused between deletions and emptied at the start of each one. Chosen ids 7 and 9 produce
     * "7,9".
     */
    StringBuilder ids = new StringBuilder();
    private void requestDel() {
        ids.setLength(0);
        for (int i = 0; i< customerChose.size(); i++) {
            ids.append(customerChose.get(i).getId());
            if (i <(customerChose.size() - 1)) {
                ids.append(",");
            }
        }
        CustomerApi.del(ids.toString(), new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                for (Customer delC : customerChose) {
                    customers.remove(delC);
                    DBManager.getInstance()
                            .getDaoSession()
                            .getCustomerDao()
                            .delete(delC);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                ids.setLength(0);
                requestCustomerList();
                customerChose.clear();
                setResult(RESULT_OK);
                choseText.setText(Html.fromHtml("已选择了<font color='#4083F5'>" + customerChose.size() + "</font>个客户"));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            requestCustomerList();
        } else if(requestCode == CallService.REQUEST_CODE_CALL_PHONE) {
            XLog.d("[CustomerAllAct]","resultCode:" + resultCode);
            CallService.getInstance().onActivityResult(requestCode, resultCode,  data);
        }
    }

    private void requestCustomerList() {
        // On success it ends the pull-to-refresh spinner, clears isRef, shows the empty
        // placeholder when the server list is empty, and passes the list to startUpdate.
        CustomerApi.list(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                customerHttp = (List<Customer>) obj;
                isRef = false;
                if (customerHttp.size() == 0) {
                    defaultView.showView("暂时没有客户信息", R.mipmap.bg_customer_null_icon);
                } else {
                    defaultView.hideView();
                }
                startUpdate();
            }
        });
    }

    /**
     * Written by the request callback and read by the worker thread that startUpdate starts.
     */
    List<Customer> customerHttp;

    /**
     * The activity is created on the main thread, so this handler runs there and can safely
     * rebuild the adapter from the database once the worker thread is done.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            initAdapter(getCustomers());
            return false;
        }
    });

    /**
     * Produces the pinyin strings stored as NameShort and NameFirst, which drive the sort order
     * and the side bar sections.
     */
    private AssortPinyinList assort = new AssortPinyinList();

    public void startUpdate() {
        // A new thread is started for each refresh. The message's what value is not read by the
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomerAllAct.this.insertOrUpdate(customerHttp);
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * synchronized, so overlapping refreshes write to the database one at a time. Unlike
     * getCustomers, it reads getUser_2().mid without a null check, so it expects a logged-in user.
     */
    private synchronized void insertOrUpdate(List<Customer> customerHttp) {
        DBManager.getInstance()
                .getDaoSession()
                .getCustomerDao()
                .queryBuilder()
                .where(CustomerDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid))
                .build();

        Query<Contacts> contactsQuery = DBManager.getInstance()
                .getDaoSession()
                .getContactsDao()
                .queryBuilder()
                .where(ContactsDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid))
                .build();

        for (int i = 0; i < contactsQuery.list().size(); i++) {
            contactsQuery.list().get(i).setIsInput(false);
            DBManager.getInstance()
                    .getDaoSession()
                    .getContactsDao()
                    .insertOrReplace(contactsQuery.list().get(i));
        }

        if (customerHttp != null && customerHttp.size() > 0) {

            for (Customer c : customerHttp) {
                Query<Customer> customerQuery = DBManager.getInstance()
                        .getDaoSession()
                        .getCustomerDao()
                        .queryBuilder()
                        .where(CustomerDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid),
                                CustomerDao.Properties.Id.eq(c.getId()))
                        .build();

                // customers without a name are kept but marked as deleted
                if (c.getName() != null) {
                    // Server rows are stamped with the local user id here, which is why they match
                    // the user filter in both getCustomers queries.
                    c.setNameShort(assort.getPinyinChars(c.getName()));
                    c.setNameFirst(assort.getFirstChar(c.getName()));
                    c.setUserId(App.getsInstance().getUser_2().mid);
                    c.setIsDel(false);
                } else {
                    c.setIsDel(true);
                }

                // A row with the same user and id means this customer is already stored, so it is
                // updated; otherwise it is inserted.
                if (customerQuery.list().size() > 0) {
                    DBManager.getInstance()
                            .getDaoSession()
                            .getCustomerDao()
                            .update(c);
                } else {
                    DBManager.getInstance()
                            .getDaoSession()
                            .getCustomerDao()
                            .insert(c);
                }
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestCustomerList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Assigned in initView and passed to the adapter on every initAdapter call.
     */
    public CustomerAdapter.PhoneCallback phoneCallback;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            for (Customer customer : adapter.getCustomers())
                customer.isCb = false;
            customerChose.clear();
        }
    }

    /**
     * Lazily built and reused. fillAfter keeps the background fully visible after the fade-in.
     */
    public AlphaAnimation getAlphaDown(){
        if(alphaDown == null) {
            alphaDown = new AlphaAnimation(0f, 1f);
            alphaDown.setDuration(300);
            alphaDown.setFillAfter(true);
        }
        return alphaDown;
    }

    public AlphaAnimation getAlphaUp(){
        if(alphaUp == null) {
            // fillAfter is false here because the view is hidden with GONE once the 300 ms
            // fade-out ends.
            alphaUp = new AlphaAnimation(1f, 0f);
            alphaUp.setDuration(300);
            alphaUp.setFillAfter(false);
        }
        return alphaUp;
    }

    public TranslateAnimation getDownTrans(){
        if(translateDown == null){
            // Slides the panel from one full height of itself above its place down to rest.
            translateDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
            translateDown.setDuration(300);
            translateDown.setFillAfter(true);
        }
        return translateDown;
    }

    public TranslateAnimation getUpTrans(){
        if(translateUp == null){
            // The reverse slide, ending one full height above its place.
            translateUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
            translateUp.setDuration(300);
            translateUp.setFillAfter(false);
        }
        return translateUp;
    }

    /**
     * Shows the mobile number for confirmation. A successful call opens the call-back screen with
     * a separate entity Customer bean whose follow_status is 0, using request code 1. Failure code
     * -1 offers the app's permission settings and -2 shows a bad-number toast.
     */
    private void call(final Customer customer) {
        UIUtils.alert(this, null, customer.getMobile(),"取消", "呼叫", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.dismissAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.dismissAlertDialog();
                        CallService.getInstance().initCall(CustomerAllAct.this, customer.getMobile(), new CallService.PhoneCallback() {
                            @Override
                            public void onCallSuccess() {
                                com.lordemex.ui.bean.entity.Customer c = new com.lordemex.ui.bean.entity.Customer();
                                c.id = customer.getId();
                                c.name = customer.getName();
                                c.mobile = customer.getMobile();
                                c.follow_status = 0;
                                startActivityForResult(new Intent(CustomerAllAct.this,
                                                TodoCallBackAct.class)
                                                .putExtra("EXTRA_CUSTOMER", c),
                                        1);
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                if (code == -1) {
                                    UIUtils.alert(
                                            CustomerAllAct.this,
                                            null,
                                            "你未允许武曲星获取拨号权限，您可以在系统设置中打开电话权限",
                                            "取消", "去开启", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    UIUtils.dismissAlertDialog();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent localIntent = new Intent();
                                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    // The two checks cover every SDK level. Gingerbread
                                                    // and later open the standard app-details settings;
                                                    // Froyo and earlier use the older settings component
                                                    // with a package-name extra.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                                        localIntent.setData(Uri.fromParts("package",
                                                                CustomerAllAct.this.getPackageName(), null));
                                                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                                        localIntent.setAction(Intent.ACTION_VIEW);
                                                        localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                                        localIntent.putExtra("com.android.settings.ApplicationPkgName", CustomerAllAct.this.getPackageName());
                                                    }
                                                    CustomerAllAct.this.startActivity(localIntent);
                                                    UIUtils.dismissAlertDialog();
                                                }
                                            });
                                } else if(code == -2) {
                                    UIUtils.toastShort("号码有误");
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if(dialogLayout.isShown()){
            bgLayout.startAnimation(getAlphaUp());
            dataLayout.startAnimation(getUpTrans());
            dialogLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogLayout.setVisibility(View.GONE);
                }
            },300);
        }else{
            finish();
        }
    }
}
