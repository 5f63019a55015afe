/*
 * Shows notices stored in the local person.db database: either system notices or the current
 * member's trade notices, depending on a launch parameter. onCreate runs in a fixed order. It sets
 * up the views and adapter, reads the parameter into status while setting the title, opens the
 * database, queries and fills the list, then attaches the tap listener. Tapping a notice that has
 * an order number opens its order details.
 */
package com.evrinor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.adapter.NoticeAdapter;
import com.evrinor.business.AccountManager;
import com.evrinor.network.bean.Notice;
import com.evrinor.view.TitleBar;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends BaseFragmentActivity {		
	private static final String TAG = "NoticeActivity.this";
	private TitleBar titleBar;
	private TextView textview_nodata;
	private ListView listview;
	private NoticeAdapter  adapter;
	private DbUtils dbUtils;
	/**
	 * Stays "0" (system notices) until initTitle replaces it with the launch parameter. Any other
	 * value selects trade notices.
	 */
	private String status = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sysytem_message_activity);
		initView();
		initTitle();
		initDbUtils();
		// Runs after initTitle and initDbUtils because the query reads both status and dbUtils.
		getNoticeAndShowData();
		setListener();
	}

	private void setListener(){
      listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the tapped row position, used directly as an index into the adapter's list.
			String ordesn = adapter.getData().get(arg2).ordersn;
			if(ordesn!=null){
				 WQXUtil.gotoActivityWithParams(context,OrderDetailActivity.class, ordesn);
			}
		} 
      });
	}
	private void initDbUtils() {
		dbUtils = DbUtils.create(context, "person.db");
	}

	private void getNoticeAndShowData() {
		List<Notice> listNotice = new ArrayList<Notice>();
		try {
			dbUtils.createTableIfNotExist(Notice.class);
			if (status.equals("0")) {
				// Passing true orders the results by date, newest first.
				listNotice = dbUtils.findAll(Selector.from(Notice.class)
						.where("type", "=", "system_notice")
						.orderBy("date", true));
			}else if(AccountManager.getInstance().getMemberId()!=null){
				// trade notices are stored per member
				listNotice = dbUtils.findAll(Selector.from(Notice.class)
						.where("type", "=", "trade_notice"+AccountManager.getInstance().getMemberId())
						.orderBy("date", true));
			}
		  // An empty result hides the list and shows the no-data text.
		  if (listNotice.size()==0) {
			  textview_nodata.setVisibility(View.VISIBLE);
			  listview.setVisibility(View.GONE);
		   }else{
				textview_nodata.setVisibility(View.GONE);
		    	listview.setVisibility(View.VISIBLE);
				adapter.setList(listNotice);
				listview.setAdapter(adapter);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}
	private void initView(){
		 titleBar = (TitleBar) findViewById(R.id.titleBar);
		 textview_nodata = (TextView) findViewById(R.id.textview_nodata);
		 listview = (ListView) findViewById(R.id.listview);
		 adapter = new NoticeAdapter(context);
	}
	private void initTitle(){
		// The parameter must be a non-null String, because status.equals is called on it next.
		status = (String) WQXUtil.getActivityParams(this);
		if (status.equals("0")) {
			titleBar.getCenterTextView().setText("系统通知");
		} else {
			titleBar.getCenterTextView().setText("交易通知");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics page timer, which onPause ends with the same TAG.
		MobclickAgent.onPageStart(TAG);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
}
