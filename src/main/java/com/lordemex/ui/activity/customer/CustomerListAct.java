/*
 * Shows the logged-in user's customers from the local greenDAO database and keeps that database in
 * sync with the server. On start, cached rows ordered by NameShort are shown, and the server is
 * asked only when the cache is empty. A sync first flags every local customer as deleted and every
 * contact as not input. It then upserts each server customer with pinyin fields, marks the contact
 * with the matching mobile, and rebinds the list. The customers field backs item clicks, and a
 * RESULT_OK from the detail screen triggers another sync.
 */
package com.lordemex.ui.activity.customer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.green.dao.Contacts;
import com.green.dao.ContactsDao;
import com.green.dao.Customer;
import com.green.dao.CustomerDao;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.db.DBManager;
import com.lordemex.ui.http.api.CustomerApi;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.utils.pinying.AssortPinyinList;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;

public class CustomerListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
		AdapterView.OnItemClickListener {

	private final String TAG = "[CustomerListAct]";
	
	private PullToRefreshListView listView;
	
	private DefaultView defaultView;
	
	private CustomerAdapter adapter;
    
    public static final int RESULT_RE_COED = 0x000A;
    
    /**
     * Backing list that onItemClick indexes. getCustomers replaces it whenever a user with a mid
     * exists.
     */
    private List<Customer> customers = new ArrayList<Customer>();
    
    private AssortPinyinList assort = new AssortPinyinList();
	
	@Override
    protected void initView() {
		super.initView();
		setContentView(R.layout.act_customer_list);
		
		listView = (PullToRefreshListView) findViewById(R.id.fragment_customer_lv);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        
        defaultView = (DefaultView) findViewById(R.id.fragment_customer_default_view);
        // Starts in the empty-customer state. initAdapter switches between this view and the list.
        defaultView.showView(DefaultView.DEFAULT_NULL_CUSTOMER);
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		registerTitleBack();
		setTitleContent("客户通讯录");
	}
	
	@Override
	protected void initData() {
        super.initData();
        if (App.getsInstance().isLogin()) {
            if (getCustomers().size() > 0) {
                initAdapter(getCustomers());
            } else {
                requestCustomerList();
            }
        }
    }
	
	/**
	 * Shows the list when it has items and the default view otherwise. The adapter is created
	 * once. Later calls pass it the new list and notify it.
	 */
	private void initAdapter(List<Customer> customers) {

		if (customers.size() > 0) {

			listView.setVisibility(View.VISIBLE);
			defaultView.setVisibility(View.GONE);

		} else {
			listView.setVisibility(View.GONE);
			defaultView.setVisibility(View.VISIBLE);
		}

		if (adapter == null) {
			adapter = new CustomerAdapter(this);
			adapter.setCustomers(customers);
			listView.setAdapter(adapter);
		} else {
			adapter.setCustomers(customers);
			adapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Returns the user's customers that are not flagged deleted, sorted by NameShort, and stores
	 * the result in customers. Without a user or mid it returns an empty list and leaves customers
	 * as it was.
	 */
	private List<Customer> getCustomers () {
        List<Customer> list;
        if (App.getsInstance().getUser_2() == null || App.getsInstance().getUser_2().mid == null) {
            list = new ArrayList<Customer>();
        } else {
            Query<Customer> query = DBManager.getInstance().getDaoSession().getCustomerDao().queryBuilder()
                    .where(CustomerDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid),
                            CustomerDao.Properties.IsDel.eq(false))
                    .orderAsc(CustomerDao.Properties.NameShort).build();
            list = query.list();
            customers = list;
        }

        return list;
    }
	
	private void requestCustomerList() {
		
		CustomerApi.list(new AsyncCallback() {

			@Override
			public void onSuccess(Object obj) {
				// The server reply is used directly as dao Customer entities.
				List<Customer> customerHttp = (List<Customer>) obj;
				
				insertOrUpdate(customerHttp);
			}
		});
	}
	
	private void insertOrUpdate(List<Customer> customerHttp) {

		// Mark and sweep: every local customer is flagged deleted here. Only customers present in
		// the server reply are unflagged below, so customers missing from it drop out of
		// getCustomers.
		Query<Customer> customersQuery = DBManager.getInstance().getDaoSession().getCustomerDao().queryBuilder()
				.where(CustomerDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid)).build();

		// 将本地客户默认isDel为true
		for (int i = 0; i < customersQuery.list().size(); i++) {
			customersQuery.list().get(i).setIsDel(true);
			DBManager.getInstance().getDaoSession().getCustomerDao().insertOrReplace(customersQuery.list().get(i));
		}

		// 将本地通讯录默认isInput为false
		Query<Contacts> contactsQuery = DBManager
				.getInstance()
				.getDaoSession()
				.getContactsDao()
				.queryBuilder()
				.where(ContactsDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid)).build();
		for (int i = 0; i < contactsQuery.list().size(); i++) {
			contactsQuery.list().get(i).setIsInput(false);
			DBManager.getInstance().getDaoSession().getContactsDao().insertOrReplace(contactsQuery.list().get(i));
		}

		if (customerHttp != null && customerHttp.size() > 0) {
			for (Customer cus : customerHttp) {

				Query<Customer> customerQueryOne = DBManager
						.getInstance()
						.getDaoSession()
						.getCustomerDao()
						.queryBuilder()
						.where(CustomerDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid),
								CustomerDao.Properties.Id.eq(cus.getId())).build();

				// Only named customers get pinyin fields, the user id and isDel false. A nameless
				// one is stored with whatever those fields held in the reply.
				if (cus.getName() != null) {
					cus.setNameShort(AssortPinyinList.getPinyinChars(cus.getName()));
					cus.setNameFirst(AssortPinyinList.getFirstChar(cus.getName()));
					cus.setUserId(App.getsInstance().getUser_2().mid);
					cus.setIsDel(false);
				}

				// An existing row for this user and id is updated, and otherwise a new one is
				// inserted.
				if (customerQueryOne.list().size() > 0) {
					DBManager.getInstance().getDaoSession().getCustomerDao().update(cus);
				} else {
					DBManager.getInstance().getDaoSession().getCustomerDao().insert(cus);
				}

				inputUpdate(cus);
			}
		}

		// Re-reads the database and rebinds, so the list shows exactly what the sync left behind.
		initAdapter(getCustomers());
	}
	
	/**
	 * Marks as input only the first contact of this user whose mobile equals the customer's.
	 * Further contacts with the same number keep the false set during the sync.
	 */
	private void inputUpdate(Customer c) {

		Query<Contacts> contactsQueryOne = DBManager
				.getInstance()
				.getDaoSession()
				.getContactsDao()
				.queryBuilder()
				.where(ContactsDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid),
						ContactsDao.Properties.UserMobile.eq(c.getMobile())).build();

		if (contactsQueryOne.list().size() > 0) {
			Contacts oneC = contactsQueryOne.list().get(0);
			oneC.setIsInput(true);
			DBManager.getInstance().getDaoSession().getContactsDao().update(oneC);
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		
		// The request is asynchronous, so the refresh indicator stops right away rather than when
		// the data arrives.
		requestCustomerList();
		listView.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header views of the pull-to-refresh list are subtracted. With one header, position 1
		// maps to index 0.
		int index = position - listView.getRefreshableView().getHeaderViewsCount();
		
		// Ignores clicks at positions beyond the data, such as on a footer.
		if (index < customers.size()) {
			XLog.d(TAG , index);
			
            startActivityForResult(new Intent(this, CustomerDetailAct.class)
            .putExtra("EXTRA_CUSTOMER_ID", String.valueOf(customers.get(index).getId())) , 2);
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The clear runs before the asynchronous reply arrives. insertOrUpdate then refills
		// customers through getCustomers.
		if (resultCode == RESULT_OK) {
			requestCustomerList();
			customers.clear();
		}
	}

}
