/*
 * Shows one customer's detail screen: a header with icon, name, age and sex, source, phone and
 * tier badge, a three-tab strip, and a pull-to-refresh list whose rows depend on the selected tab.
 * initData fetches the customer by the id extra and, separately, the policy count. The detail
 * callback resets paging, fills the header, the tab strip and the adapter, then chains the
 * follow-up list and order list requests. currChoseItem, pageList, isRefresh and the two lists are
 * shared by the request callbacks, pull handlers, tab clicks and DetailAdapter. The selected tab
 * therefore decides which page counter moves and which list is drawn. A RESULT_OK from any child
 * screen triggers a full reload and is passed on to this screen's caller.
 */
package com.lordemex.ui.activity.customer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.green.dao.Customer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.InsOrder;
import com.lordemex.ui.bean.entity.TodoList;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.CustomerApi;
import com.lordemex.ui.utils.TimeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.UserIconView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

//客户详情
public class CustomerDetailAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    /**
     * Key of the intent extra that holds the customer id as a string. initData loads nothing
     * unless it is present, and onActivityResult reads it again to reload after a child screen
     * returns RESULT_OK.
     */
    public static final String EXTRA_CUSTOMER_ID = "EXTRA_CUSTOMER_ID";

    /**
     * Created on the first initAdapter call. The tab click listeners that call
     * adapter.notifyDataSetChanged are installed by initItem, which the detail callback calls only
     * after initAdapter, so the adapter exists before any tab click can reach it.
     */
    private DetailAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * First list header, with the customer's summary; itemView below is the second header, the tab
     * strip that initItem restyles and wires.
     */
    private View userHeadView;
    private View itemView;
    private UserIconView cIconIv;
    private TextView cNameTv;
    private TextView cAgeSexTv;
    private TextView cSourceTv;
    private TextView cMobileTv;
    /**
     * Empty-state view: shown when tab 1 is chosen, and on tab 2 when no orders are loaded; hidden
     * on tab 0.
     */
    private TextView defView;
    private TextView itemSubTitleTv;
    private TextView itemSubTitleTv01;
    /**
     * Tier badge, shown only for customers whose source equals one fixed string and whose cus_type
     * is 0 to 4.
     */
    private TextView typeTv;

    private Customer customer;

    /**
     * Index of the selected tab. 0 shows follow-up records, 1 has no request of its own so pulls
     * on it simply end the refresh, and 2 shows insurance orders. It also indexes pageList and
     * drives every switch in DetailAdapter.
     */
    private int currChoseItem = 0;

    /**
     * True means the next successful response replaces the current list. False, set only by
     * pull-up, means the page is appended, and a failed request then steps the page counter back.
     */
    private boolean isRefresh;
    /**
     * One page number per tab, indexed by currChoseItem. Pull-down sets it to 1, pull-up adds 1,
     * and an empty or failed load-more takes it back. Example: on tab 0 at page 2, pull-up makes
     * it 3; if page 3 comes back empty the toast shows and it returns to 2.
     */
    private int[] pageList = {1, 1, 1};
    private List<InsOrder> insOrders = new ArrayList<>();    //保险订单
    private List<TodoList.TodoDetail> todoLists = new ArrayList<>();    //回访列表
    /**
     * Latest follow-up response. The status of its first record is copied into the customer object
     * handed to the follow-up editor.
     */
    private TodoList msgs;
    /**
     * Shared buffer for building label text; every use calls setLength(0) before appending so
     * earlier text never leaks into a new label.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Overlay menu with edit and delete entries. The title's right icon and a tap on the overlay
     * itself both toggle it.
     */
    private View popView;
    private TextView popEditTv;
    private TextView popDelTv;


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_customer_detail);

        listView = (PullToRefreshListView) findViewById(R.id.act_customer_detail_lv);
        listView.getRefreshableView().addHeaderView(userHeadView = LayoutInflater.from(this).inflate(R.layout.view_customer_detail_header, null));
        listView.getRefreshableView().addHeaderView(itemView = LayoutInflater.from(this).inflate(R.layout.view_customer_detail_header_02, null));
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        userHeadView.setOnClickListener(this);

        defView = (TextView) findViewById(R.id.view_customer_item_def_view);
        cIconIv = (UserIconView) findViewById(R.id.view_customer_icon);
        cNameTv = (TextView) findViewById(R.id.view_customer_name);
        cAgeSexTv = (TextView) findViewById(R.id.view_customer_age_and_sex);
        cSourceTv = (TextView) findViewById(R.id.view_customer_source);
        cMobileTv = (TextView) findViewById(R.id.view_customer_mobile);

        itemSubTitleTv = (TextView) findViewById(R.id.view_customer_item_sub_title_03);
        itemSubTitleTv01 = (TextView) findViewById(R.id.view_customer_item_sub_title_01);

        typeTv = (TextView) findViewById(R.id.item_todo_type);

        findViewById(R.id.view_customer_detail_call_tv).setOnClickListener(this);
        findViewById(R.id.view_customer_detail_sms_tv).setOnClickListener(this);
        findViewById(R.id.act_customer_follow_tv).setOnClickListener(this);
        findViewById(R.id.view_customer_detail_user_msg_layout).setOnClickListener(this);

        findViewById(R.id.act_customer_detail_bottom_right_btn).setOnClickListener(this);

        // The overlay is cast to RelativeLayout but kept as a plain View, since only visibility
        // and click handling are used.
        popView = (RelativeLayout) findViewById(R.id.dialog_layout);
        popView.setOnClickListener(this);

        popEditTv = (TextView) findViewById(R.id.act_customer_right_pop_edit_tv);
        popDelTv = (TextView) findViewById(R.id.act_customer_right_pop_del_tv);
        popEditTv.setOnClickListener(this);
        popDelTv.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();

        registerTitleBack();
        setTitleContent("客户信息");
        registerTitleRightImg(R.mipmap.ic_customer_title_more_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePopView();
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(EXTRA_CUSTOMER_ID)) {
            requestCustomerDetail(getIntent().getStringExtra(EXTRA_CUSTOMER_ID));
            requestCount(getIntent().getStringExtra(EXTRA_CUSTOMER_ID));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_customer_follow_tv: {
                if (customer != null) {
                    // Copies the stored customer into the entity Customer type the follow-up
                    // editor takes, with follow_status 0. Status comes from the first record of
                    // the latest follow-up page, and stays unset when that page is empty or not
                    // loaded yet.
                    com.lordemex.ui.bean.entity.Customer c = new com.lordemex.ui.bean.entity.Customer();
                    c.id = customer.getId();
                    c.name = customer.getName();
                    c.mobile = customer.getMobile();
                    c.img = customer.getImg();
                    c.follow_status = 0;
                    if (msgs != null && msgs.ds.size() > 0) {
                        c.status = msgs.ds.get(0).status;
                    }
                    startActivityForResult(new Intent(CustomerDetailAct.this,
                            TodoCallBackAct.class).putExtra("EXTRA_CUSTOMER", c), 1);
                }
            }
            break;
            case R.id.view_customer_detail_sms_tv: {
                if (customer != null && customer.getMobile() != null) {
                    // Opens the system composer through an smsto: URI. The request code comes from
                    // CallService, so that onActivityResult opens the follow-up editor once the
                    // user returns.
                    Intent intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse("smsto:" + customer.getMobile()));
                    startActivityForResult(intent, CallService.REQUEST_CODE_SMS_PHONE);
                }
            }
            break;
            case R.id.view_customer_detail_call_tv: {
                if (customer != null && customer.getMobile() != null) {
                    call();
                }
            }
            break;
            case R.id.act_customer_detail_bottom_right_btn: {
                // FLAG_ACTIVITY_SINGLE_TOP reuses MainAct if it is already on top of the task; the
                // "type" extra selects the page it should show.
                startActivity(new Intent(this, MainAct.class).putExtra("type", MainAct.PAGE_MAIN_02).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
            break;
            case R.id.dialog_layout: {
                togglePopView();
            }
            break;
            case R.id.act_customer_right_pop_edit_tv: {
                // Opens the group editor with request code 4 and hides the menu; a RESULT_OK
                // return reloads the customer like any other child result.
                startActivityForResult(new Intent(this, CustomerGroupEditAct.class).putExtra("EXTRA_CUS", customer), 4);
                popView.setVisibility(View.GONE);
            }
            break;
            case R.id.act_customer_right_pop_del_tv: {
                // Deletion is confirmed first. Only the second button sends the request, and only
                // when a customer is loaded; success then finishes this screen with RESULT_OK.
                UIUtils.alert(this, "删除客户后将无法恢复\n是否继续删除？", null, "暂不删除", "继续删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.dismissAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.dismissAlertDialog();
                        if (customer != null) {
                            requestCustomerDel(String.valueOf(customer.getId()));
                            popView.setVisibility(View.GONE);
                        }
                    }
                });
            }
            break;
            case R.id.view_customer_detail_user_msg_layout: {
                startActivityForResult(new Intent(this, CustomerInfoDetailAct.class).putExtra("EXTRA_CUSTOMER_STR", customer), 1);
            }
            break;
        }
    }

    /**
     * Fills the header from the loaded customer. Age and sex give "30岁 | 男" when both are present,
     * with any sex value other than 1 shown as 女. Age alone gives "30岁". Without age, sex 1 gives
     * 男, another non-zero value gives 女, and 0 or null gives empty text.
     */
    private void initCustomerData() {
        if (customer != null) {
            if (customer.getImg() != null) {
                cIconIv.showIcon(1, customer.getImg(), customer.getName());
            }
            if (customer.getName() != null) {
                cNameTv.setText(customer.getName());
            }
            String msg;
            if (customer.getAge() != null) {
                if (customer.getSex() != null) {
                    msg = customer.getAge() + "岁 | " + (customer.getSex().intValue() == 1 ? "男" : "女");
                } else {
                    msg = "" + (customer.getAge() + "岁");
                }
            } else {
                if (customer.getSex() != null && customer.getSex().intValue() != 0) {
                    if (customer.getSex().intValue() == 1) {
                        msg = "男";
                    } else {
                        msg = "女";
                    }
                } else {
                    msg = "";
                }
            }
            cAgeSexTv.setText(msg);
            cSourceTv.setText("来源: " + customer.getSource());
            // For the one named source with is_policy not equal to 1, an 11-digit number has its
            // middle four digits masked, e.g. 12345678901 becomes 123****8901. A number of another
            // length is then not written at all. Every other customer shows the full number.
            if (customer.getMobile() != null) {
                if (customer.getSource().equals("喜从天降获客")) {
                    if (!customer.getIs_policy().equals(1)) {
                        if (customer.getMobile().length() == 11) {
                            String phone = customer.getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                            cMobileTv.setText(phone);
                        }
                    } else {
                        cMobileTv.setText(customer.getMobile());
                    }
                } else {
                    cMobileTv.setText(customer.getMobile());
                }

            }
            // For the same source, cus_type parsed as an integer picks the badge label and a color
            // used for both stroke and text. mutate() gives this view its own drawable, so
            // changing the stroke leaves other users of the background resource untouched. Values
            // outside 0 to 4 hide the badge.
            if (customer.getSource().equals("喜从天降获客")) {
                typeTv.setVisibility(View.VISIBLE);
                GradientDrawable myGrad = (GradientDrawable) typeTv.getBackground().mutate();
                switch (Integer.valueOf(customer.getCus_type())) {
                    case 0:
                        myGrad.setStroke(2, Color.parseColor("#608F9F"));
                        typeTv.setText("普通客户");
                        typeTv.setTextColor(Color.parseColor("#608F9F"));
                        break;
                    case 1:
                        myGrad.setStroke(2, Color.parseColor("#A3A5CD"));
                        typeTv.setText("大众客户");
                        typeTv.setTextColor(Color.parseColor("#A3A5CD"));
                        break;
                    case 2:
                        myGrad.setStroke(2, Color.parseColor("#F39C12"));
                        typeTv.setText("黄金客户");
                        typeTv.setTextColor(Color.parseColor("#F39C12"));
                        break;
                    case 3:
                        myGrad.setStroke(2, Color.parseColor("#F64747"));
                        typeTv.setText("白金客户");
                        typeTv.setTextColor(Color.parseColor("#F64747"));
                        break;
                    case 4:
                        myGrad.setStroke(2, Color.parseColor("#9A12B3"));
                        typeTv.setText("钻石客户");
                        typeTv.setTextColor(Color.parseColor("#9A12B3"));
                        break;
                    default:
                        typeTv.setVisibility(View.GONE);
                        break;
                }
            } else {
                typeTv.setVisibility(View.GONE);
            }
            // Customers in group 4 lose the Edit entry in the overlay menu; Delete stays
            // available.
            if (customer.getGroup() == 4) {
                popEditTv.setVisibility(View.GONE);
            } else {
                popEditTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * On success it stores the customer, forces replace mode and resets all three page counters to
     * 1. It then redraws the adapter, header and tab strip, keeping the current tab. The customer
     * must be stored before the two list requests because both read its id, and initAdapter must
     * run before initItem so the tab listeners find an adapter.
     */
    private void requestCustomerDetail(String cId) {
        CustomerApi.detail(cId, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                customer = (Customer) obj;
                isRefresh = true;
                pageList[0] = pageList[1] = pageList[2] = 1;
                initAdapter();
                initCustomerData();
                initItem(itemView, currChoseItem);
                requestTodoDetail();
                requestCustomerPolicies();
            }
        });
    }

    private void requestTodoDetail() {
        if (customer != null && customer.getId() != null) {
            CustomerApi.todoDetialList(customer.getId(), pageList[currChoseItem], new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    listView.onRefreshComplete();
                    msgs = (TodoList) obj;

                    UIUtils.dismissLoadingDialog();
                    if (msgs.num == 0) {
                        itemSubTitleTv01.setText("暂无");
                    } else {
                        sb.setLength(0);
                        itemSubTitleTv01.setText(sb.append(msgs.num).append("条").toString());
                    }

                    if (msgs.ds.size() > 0) {
                        if (isRefresh) {
                            if (todoLists != null) {
                                todoLists.clear();
                            }
                            todoLists = msgs.ds;
                        } else {
                            todoLists.addAll(msgs.ds);
                        }
                        initAdapter();
                    } else {
                        if (pageList[currChoseItem] == 1) {
                            if (todoLists != null) {
                                todoLists.clear();
                            }
                            todoLists = msgs.ds;
                            initAdapter();
                        } else {
                            UIUtils.toastShort("无更多数据");
                            pageList[currChoseItem]--;
                        }
                    }
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    super.onFail(errorCode, msg);
                    listView.onRefreshComplete();
                    // Only a failed load-more steps the counter back, keeping it equal to the last
                    // page actually loaded; a failed refresh leaves it at 1.
                    if (!isRefresh && pageList[currChoseItem] > 1) {
                        pageList[currChoseItem]--;
                    }
                }
            });
        }
    }

    /**
     * Loads one page of insurance orders with the same paging, replace and append rules as the
     * follow-up list. The page number is pageList at the currently selected tab. A non-empty page
     * hides the empty view unless tab 1 is chosen, and an empty first page shows it only when tab
     * 2 is chosen.
     */
    private void requestCustomerPolicies() {
        if (customer != null && customer.getId() != null) {
            CustomerApi.policies(String.valueOf(customer.getId()), pageList[currChoseItem], new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    listView.onRefreshComplete();
                    List<InsOrder> orders = (List<InsOrder>) obj;

                    UIUtils.dismissLoadingDialog();
                    if (orders.size() > 0) {
                        if (currChoseItem != 1) {
                            defView.setVisibility(View.GONE);
                        }
                        if (isRefresh) {
                            if (insOrders != null) {
                                insOrders.clear();
                            }
                            insOrders = orders;
                        } else {
                            insOrders.addAll(orders);
                        }
                        initAdapter();
                    } else {
                        if (pageList[currChoseItem] == 1) {
                            if (currChoseItem == 2) {
                                defView.setVisibility(View.VISIBLE);
                            }
                            if (insOrders != null) {
                                insOrders.clear();
                            }
                            insOrders = orders;
                            initAdapter();
                        } else {
                            UIUtils.toastShort("无更多数据");
                            pageList[currChoseItem]--;
                        }
                    }
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    super.onFail(errorCode, msg);
                    listView.onRefreshComplete();
                    if (!isRefresh && pageList[currChoseItem] > 1) {
                        pageList[currChoseItem]--;
                    }
                }
            });
        }
    }

    /**
     * Success sets RESULT_OK so the opening screen can refresh, then closes this screen.
     */
    private void requestCustomerDel(String cId) {
        CustomerApi.del(cId, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Resets all three tabs to their unselected colors with underlines hidden, then highlights the
     * tab at showType and stores it in currChoseItem. It installs new click listeners on each
     * call. A click on the selected tab does nothing. Any other tab runs initItem again with its
     * index, sets the empty view and redraws from lists already loaded, with no network request.
     */
    private void initItem(View view, int showType) {
        TextView itemName01 = (TextView) view.findViewById(R.id.view_customer_item_title_01);
        TextView itemName02 = (TextView) view.findViewById(R.id.view_customer_item_title_02);
        TextView itemName03 = (TextView) view.findViewById(R.id.view_customer_item_title_03);

        TextView itemSubName01 = (TextView) view.findViewById(R.id.view_customer_item_sub_title_01);
        TextView itemSubName02 = (TextView) view.findViewById(R.id.view_customer_item_sub_title_02);
        TextView itemSubName03 = (TextView) view.findViewById(R.id.view_customer_item_sub_title_03);

        TextView itemLine01 = (TextView) view.findViewById(R.id.view_customer_item_line_01);
        TextView itemLine02 = (TextView) view.findViewById(R.id.view_customer_item_line_02);
        TextView itemLine03 = (TextView) view.findViewById(R.id.view_customer_item_line_03);

        itemName01.setTextColor(getResources().getColor(R.color.text_color_9));
        itemName02.setTextColor(getResources().getColor(R.color.text_color_9));
        itemName03.setTextColor(getResources().getColor(R.color.text_color_9));

        itemSubName01.setTextColor(getResources().getColor(R.color.text_color_6));
        itemSubName02.setTextColor(getResources().getColor(R.color.text_color_6));
        itemSubName03.setTextColor(getResources().getColor(R.color.text_color_6));

        itemLine01.setVisibility(View.INVISIBLE);
        itemLine02.setVisibility(View.INVISIBLE);
        itemLine03.setVisibility(View.INVISIBLE);

        currChoseItem = showType;
        switch (showType) {
            case 0:
                itemName01.setTextColor(getResources().getColor(R.color.text_color_blue));
                itemSubName01.setTextColor(getResources().getColor(R.color.text_color_blue));
                itemLine01.setVisibility(View.VISIBLE);
                break;
            case 1:
                itemName02.setTextColor(getResources().getColor(R.color.text_color_blue));
                itemSubName02.setTextColor(getResources().getColor(R.color.text_color_blue));
                itemLine02.setVisibility(View.VISIBLE);
                break;
            case 2:
                itemName03.setTextColor(getResources().getColor(R.color.text_color_blue));
                itemSubName03.setTextColor(getResources().getColor(R.color.text_color_blue));
                itemLine03.setVisibility(View.VISIBLE);
                break;
        }
        view.findViewById(R.id.view_customer_item_01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currChoseItem != 0) {
                    initItem(itemView, 0);
                    defView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        view.findViewById(R.id.view_customer_item_02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currChoseItem != 1) {
                    initItem(itemView, 1);
                    defView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Tab 2 shows the empty view only when no orders are loaded, matching what the order
        // request does for an empty first page.
        view.findViewById(R.id.view_customer_item_03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currChoseItem != 2) {
                    initItem(itemView, 2);
                    if (insOrders.size() > 0) {
                        defView.setVisibility(View.GONE);
                    } else {
                        defView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * All cases share one branch. The adapter is created and attached once, and later calls only
     * notify it, because it reads currChoseItem and the lists directly rather than being handed
     * data.
     */
    private void initAdapter() {
        switch (currChoseItem) {
            case 0:
            case 2:
            default:
                if (adapter == null) {
                    adapter = new DetailAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        switch (currChoseItem) {
            case 0: {
                if (index >= 0 && index < todoLists.size() && todoLists.size() > 0) {
                    com.lordemex.ui.bean.entity.Customer c = new com.lordemex.ui.bean.entity.Customer();
                    c.id = customer.getId();
                    c.name = customer.getName();
                    c.mobile = customer.getMobile();
                    c.img = customer.getImg();
                    c.follow_status = 0;
                    if (msgs != null && msgs.ds.size() > 0) {
                        c.status = msgs.ds.get(0).status;
                    }
                    startActivityForResult(new Intent(CustomerDetailAct.this,
                            TodoCallBackAct.class).putExtra("EXTRA_CUSTOMER", c).
                            putExtra("EXTRA_POSITION", index).
                            putExtra("EXTRA_CUSTOMER_FOLLOW_MSG", todoLists.get(index)), 1);
                }
            }
            break;
            case 2: {
                if (index >= 0 && index < insOrders.size() && insOrders.size() > 0) {
                    startActivity(new Intent(this, H5Act.class).putExtra("url", insOrders.get(index).url));
                }
            }
            break;
        }
    }





    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        pageList[currChoseItem] = 1;
        switch (currChoseItem) {
            case 0:
                requestTodoDetail();
                break;
            case 1:
                listView.onRefreshComplete();
                break;
            case 2:
                requestCustomerPolicies();
                break;
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        pageList[currChoseItem]++;
        switch (currChoseItem) {
            case 0:
                requestTodoDetail();
                break;
            case 1:
                listView.onRefreshComplete();
                break;
            case 2:
                requestCustomerPolicies();
                break;
        }

    }

    /**
     * One adapter serves every tab. getCount, getItem and getView all switch on currChoseItem, so
     * switching tabs only needs notifyDataSetChanged.
     */
    class DetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int size = 0;
            switch (currChoseItem) {
                case 0: {
                    size = todoLists.size();
                }
                break;
                case 1: {
                    size = 10;
                }
                break;
                case 2: {
                    size = insOrders.size();
                }
                break;
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            Object o = 0;
            switch (currChoseItem) {
                case 0: {
                    o = todoLists.get(position);
                }
                break;
                case 1: {
                    o = 10;
                }
                break;
                case 2: {
                    o = insOrders.get(position);
                }
                break;
            }
            return o;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(CustomerDetailAct.this).inflate(R.layout.item_customer_detail_view, null);
                viewHolder = new ViewHolder();

                viewHolder.insLayout = convertView.findViewById(R.id.item_ins_order_layout);

                viewHolder.statueTv = (TextView) convertView.findViewById(R.id.item_order_statue_tv);
                viewHolder.orderTime = (TextView) convertView.findViewById(R.id.item_order_time_insured_tv);
                viewHolder.backMoneyTv = (TextView) convertView.findViewById(R.id.item_order_back_money_tv);
                viewHolder.TaxTv = (TextView) convertView.findViewById(R.id.item_order_back_money_include_tax_tv);
                viewHolder.userIconIv = (UserIconView) convertView.findViewById(R.id.item_order_user_icon_iv);
                viewHolder.userApplicantTv = (TextView) convertView.findViewById(R.id.item_order_statue_applicant_tv);
                viewHolder.userInsuredTv = (TextView) convertView.findViewById(R.id.item_order_statue_insured_tv);
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.item_order_statue_time_tv);
                viewHolder.payMoneyTv = (TextView) convertView.findViewById(R.id.item_order_pay_money_tv);
                viewHolder.iconIv = (ImageView) convertView.findViewById(R.id.item_order_icon);
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_order_ins_name_iv);

                viewHolder.todoLayout = convertView.findViewById(R.id.item_customer_detail_layout);
                viewHolder.topLine = (TextView) convertView.findViewById(R.id.item_customer_detail_todo_top_line);
                viewHolder.bottomLine = (TextView) convertView.findViewById(R.id.item_customer_detail_todo_bottom_line);
                viewHolder.pointIv = (ImageView) convertView.findViewById(R.id.item_customer_detail_todo_point);
                viewHolder.todoTimeTv = (TextView) convertView.findViewById(R.id.item_customer_detail_todo_time);
                viewHolder.todoTitleTv = (TextView) convertView.findViewById(R.id.item_customer_detail_todo_title);
                viewHolder.todoNextTimeTv = (TextView) convertView.findViewById(R.id.item_customer_detail_todo_next_time);
                viewHolder.todoPTimeTv = (TextView) convertView.findViewById(R.id.item_customer_detail_todo_p_time);
                viewHolder.todoEditIv = (ImageView) convertView.findViewById(R.id.item_customer_detail_todo_edit);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.insLayout.setVisibility(View.GONE);
            viewHolder.todoLayout.setVisibility(View.GONE);
            switch (currChoseItem) {
                case 0: {//回访列表
                    TodoList.TodoDetail todoDetail = (TodoList.TodoDetail) getItem(position);
                    viewHolder.todoLayout.setVisibility(View.VISIBLE);

                    // Draws the timeline. The first row hides the upper connector and uses the
                    // first-point icon, and the last row hides the lower connector, so a list with
                    // one row shows neither line.
                    if (position == 0) {
                        viewHolder.topLine.setVisibility(View.INVISIBLE);
                        viewHolder.pointIv.setImageResource(R.mipmap.ic_select_point_first);
                    } else {
                        viewHolder.topLine.setVisibility(View.VISIBLE);
                        viewHolder.pointIv.setImageResource(R.mipmap.ic_select_point_other);
                    }
                    if (position == todoLists.size() - 1) {
                        viewHolder.bottomLine.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.bottomLine.setVisibility(View.VISIBLE);
                    }
                    // create_at is either the literal "现在", shown as is, or a numeric timestamp
                    // string parsed as a long and formatted.
                    if (isNotNull(todoDetail.create_at)) {
                        if (todoDetail.create_at.equals("现在")) {
                            viewHolder.todoTimeTv.setText("现在");
                        } else {
                            viewHolder.todoTimeTv.setText(TimeUtils.getDateToString(Long.valueOf(todoDetail.create_at), "yyyy年MM月dd日 HH时mm分"));
                        }
                    }
                    if (isNotNull(todoDetail.msg)) {
                        viewHolder.todoTitleTv.setText(todoDetail.msg);
                    }
                    // A positive next_at shows the formatted next follow-up time; zero or negative
                    // shows the "no next time chosen" text. A record with status 2 hides this line
                    // whatever its value.
                    if (isNotNull(todoDetail.next_at)) {
                        if (Long.valueOf(todoDetail.next_at) > 0) {
                            sb.setLength(0);
                            viewHolder.todoNextTimeTv.setText(sb.append("下次跟进时间：").
                                    append(TimeUtils.getDateToString(Long.valueOf(todoDetail.next_at), "yyyy年MM月dd日 HH时mm分")).toString());
                        } else {
                            viewHolder.todoNextTimeTv.setText("暂时没有选择下次跟进的时间");
                        }
                    }
                    // The reminder line appears only when remind_at is present and positive;
                    // otherwise it is hidden.
                    if (isNotNull(todoDetail.remind_at)) {
                        if (Long.valueOf(todoDetail.remind_at) > 0) {
                            viewHolder.todoPTimeTv.setVisibility(View.VISIBLE);
                            sb.setLength(0);
                            viewHolder.todoPTimeTv.setText(sb.append("提醒时间:").append(TimeUtils.getDateToString(Long.valueOf(todoDetail.remind_at), "yyyy年MM月dd日 HH时mm分")).toString());
                        } else {
                            viewHolder.todoPTimeTv.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.todoPTimeTv.setVisibility(View.GONE);
                    }
                    if (todoDetail.status == 2) {
                        viewHolder.todoNextTimeTv.setVisibility(View.GONE);
                    } else {
                        viewHolder.todoNextTimeTv.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case 2: {
                    viewHolder.insLayout.setVisibility(View.VISIBLE);
                    InsOrder insOrder = (InsOrder) getItem(position);

                    if (insOrder.avatar != null) {
                        viewHolder.userIconIv.showIcon(3, insOrder.avatar, insOrder.applicantName);
                    }
                    viewHolder.userInsuredTv.setText(insOrder.insureName);
                    viewHolder.userApplicantTv.setText(insOrder.applicantName);
                    // Text color comes from the status prefix: blue by default, orange for pending
                    // payment, red for failed and green for issued. Only issued orders also show
                    // the info line further down.
                    int color = Color.parseColor("#4083F5");
                    if (insOrder.status.startsWith("待支付")) {
                        color = Color.parseColor("#FF9625");
                    } else if (insOrder.status.startsWith("投保失败")) {
                        color = Color.parseColor("#FF2800");
                    } else if (insOrder.status.startsWith("已出单")) {
                        color = Color.parseColor("#13C37F");
                    }
                    viewHolder.statueTv.setTextColor(color);
                    viewHolder.statueTv.setText(insOrder.status);
                    viewHolder.backMoneyTv.setText(insOrder.commission);
                    viewHolder.timeTv.setText("订单时间：" + insOrder.create_at);
                    if (isNotNull(insOrder.tax)) {
                        viewHolder.TaxTv.setVisibility(View.VISIBLE);
                        viewHolder.TaxTv.setText(insOrder.tax);
                    } else {
                        viewHolder.TaxTv.setVisibility(View.GONE);
                    }
                    viewHolder.payMoneyTv.setText(insOrder.pay_amount);
                    viewHolder.nameTv.setText(insOrder.title);
                    // The logo is loaded through xUtils' image binder. When there is none the
                    // drawable is cleared, so a recycled row does not keep the previous order's
                    // logo.
                    if (isNotNull(insOrder.logo)) {
                        x.image().bind(viewHolder.iconIv, insOrder.logo);
                    } else {
                        viewHolder.iconIv.setImageDrawable(null);
                    }
                    if (insOrder.status.startsWith("已出单")) {
                        viewHolder.orderTime.setVisibility(View.VISIBLE);
                        viewHolder.orderTime.setText(insOrder.info);
                    } else {
                        viewHolder.orderTime.setVisibility(View.GONE);
                    }
                }
                break;
            }

            return convertView;
        }

        /**
         * Caches the views of both row layouts so getView looks them up once per inflated row.
         */
        class ViewHolder {

            View insLayout;

            TextView statueTv;
            TextView orderTime;
            TextView backMoneyTv;
            TextView TaxTv;
            UserIconView userIconIv;
            TextView userApplicantTv;
            TextView userInsuredTv;
            TextView timeTv;
            TextView payMoneyTv;
            ImageView iconIv;
            TextView nameTv;


            View todoLayout;

            TextView topLine;
            TextView bottomLine;
            ImageView pointIv;
            TextView todoTimeTv;
            TextView todoTitleTv;
            TextView todoNextTimeTv;
            TextView todoPTimeTv;
            ImageView todoEditIv;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            requestCustomerDetail(getIntent().getStringExtra(EXTRA_CUSTOMER_ID));
            setResult(RESULT_OK);
        }
        if (requestCode == CallService.REQUEST_CODE_CALL_PHONE) {
            CallService.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == CallService.REQUEST_CODE_SMS_PHONE) {
            XLog.d("[CustomerDetailAct]", requestCode + " -- " + resultCode);
            com.lordemex.ui.bean.entity.Customer c = new com.lordemex.ui.bean.entity.Customer();
            c.id = customer.getId();
            c.name = customer.getName();
            c.mobile = customer.getMobile();
            c.img = customer.getImg();
            c.follow_status = 0;
            startActivityForResult(new Intent(CustomerDetailAct.this,
                    TodoCallBackAct.class).putExtra("EXTRA_CUSTOMER", c), 1);

        }
    }

    /**
     * The response is a JSON string. A "num" of 0 shows "暂无" and any other value shows a count,
     * e.g. 3 becomes "3个", in the third tab's subtitle. A missing "num" leaves the text unchanged,
     * and parse errors are only printed.
     */
    private void requestCount(String cId) {
        CustomerApi.policiesCount(cId, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    JSONObject numObj = new JSONObject((String) obj);
                    if (numObj.has("num")) {
                        if (numObj.getInt("num") == 0) {
                            itemSubTitleTv.setText("暂无");
                        } else {
                            sb.setLength(0);
                            itemSubTitleTv.setText(sb.append(String.valueOf(numObj.getInt("num"))).append("个").toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a confirm dialog with the number. On confirm, CallService places the call. Success
     * opens the follow-up editor with request code 1. Failure code -1 offers to open this app's
     * system settings so the phone permission can be granted, and -2 shows a wrong-number toast.
     */
    private void call() {
        UIUtils.alert(this, null, customer.getMobile(), "取消", "呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
                CallService.getInstance().initCall(CustomerDetailAct.this, customer.getMobile(), new CallService.PhoneCallback() {
                    @Override
                    public void onCallSuccess() {
                        com.lordemex.ui.bean.entity.Customer c = new com.lordemex.ui.bean.entity.Customer();
                        c.id = customer.getId();
                        c.name = customer.getName();
                        c.mobile = customer.getMobile();
                        c.img = customer.getImg();
                        c.follow_status = 0;
                        startActivityForResult(new Intent(CustomerDetailAct.this,
                                TodoCallBackAct.class).putExtra("EXTRA_CUSTOMER", c), 1);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        if (code == -1) {
                            UIUtils.alert(CustomerDetailAct.this, null, "你未允许示例应用获取拨号权限，您可以在系统设置中打开电话权限", "取消", "去开启", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtils.dismissAlertDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent localIntent = new Intent();
                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // On API 9 and later this opens the app-details settings page
                                    // for this package. Below that the SDK is at most 8, so the
                                    // else-if always holds and the settings app's installed-app
                                    // screen is started directly.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                        localIntent.setAction(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                        localIntent.setAction(Intent.ACTION_VIEW);
                                        localIntent.setClassName("com.android.settings",
                                                "com.android.settings.InstalledAppDetails");
                                        localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                                    }
                                    startActivity(localIntent);
                                    UIUtils.dismissAlertDialog();
                                }
                            });
                        } else if (code == -2) {
                            UIUtils.toastShort("号码有误");
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the overlay menu when it is hidden and hides it when shown; the title icon and a tap
     * on the overlay both use this.
     */
    private void togglePopView() {
        if (popView.isShown()) {
            popView.setVisibility(View.GONE);
        } else {
            popView.setVisibility(View.VISIBLE);
        }
    }

}
