/*
 * Shows a picker list of either companies or job positions, chosen by the int LIST_TYPE extra, and
 * returns the tapped Item to the caller. initData reads the extras, sets the title and hint, then
 * fetches through InsApi. Search submissions and pull-down refresh fetch again with the current
 * search text. The callbacks replace or append to companyList, then call adapterData, which binds
 * or refreshes a single adapter. The adapter reads companyList, currentSelection and search
 * straight from the activity, so those fields must be set before adapterData runs.
 */
package com.lordemex.ui.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.Item;
import com.lordemex.ui.http.api.InsApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.ClearEditText;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CompanyRankListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,AdapterView.OnItemClickListener{
	/**
	 * Result codes used by onItemClick: COMPANY when a company was picked, RANK when a position
	 * was picked.
	 */
	public static final int COMPANY = 1;
	public static final int RANK = 2;
	/**
	 * Extra key under which the selected Item is sent back in the result Intent.
	 */
	public static final String COMPANY_RANK = "company_rank";
	/**
	 * Extra holding the caller's current choice; getView paints a row whose name equals it in
	 * blue.
	 */
	public static final String LIST_CONTENT = "list_content";
	public static final String LIST_TYPE = "list_type";//0是公司列表1是职务列表
	private ClearEditText searchEt;
	private PullToRefreshListView listView;
	private DefaultView defaultView;
	private CompanyListAdapter adapter;
	/**
	 * True only after a pull-down; the callbacks then replace companyList instead of appending to
	 * it.
	 */
	private boolean isRefresh = false;
	/**
	 * Starts at 1. An empty response while it is above 1 means no more data, and the page is
	 * rolled back by one.
	 */
	private int currPage = 1;
	private List<Item> companyList = new ArrayList<Item>();
	private int pos = 0;
	/**
	 * Trimmed search text sent with every request and used by getView for highlighting; empty
	 * means no highlight.
	 */
	private String search = "";
	private String currentSelection ="";
	private int listType;
	
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.act_company_rank_list_act);
		listView = (PullToRefreshListView) findViewById(R.id.act_company_rank_list_view);
		// Only pull-from-start is enabled, so the gesture reaches onPullDownToRefresh only.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		defaultView = (DefaultView) findViewById(R.id.act_company_rank_def_view);
		searchEt = (ClearEditText) findViewById(R.id.act_company_rank_et);
		searchEt.setOnEditorActionListener(actionListener);
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		registerTitleBack();
	}
	
	@Override
	protected void initData() {
		super.initData();
		if(getIntent().hasExtra(LIST_CONTENT)){
			currentSelection = getIntent().getStringExtra(LIST_CONTENT);
		}
		// Without this extra no title or hint is set and nothing is fetched.
		if(getIntent().hasExtra(LIST_TYPE)){
			listType = getIntent().getIntExtra(LIST_TYPE, 0);
			// Any value other than 0 selects the position list.
			if(listType == 0){
				setTitleContent("选择公司");
				searchEt.setHint("搜索公司");
				requestCompanyList();
			}else {
				setTitleContent("选择职务");
				searchEt.setHint("搜索职务");
				requestPositionsList();
			}
		}
	}
	
	private void requestCompanyList(){
		InsApi.companysList(search,new AsyncCallback() {
			
			@Override
			public void onSuccess(Object entity) {
				// Stops the refresh indicator first, so it ends whether or not rows arrived.
				listView.onRefreshComplete();
				List<Item> company = (List<Item>) entity;
				UIUtils.dismissLoadingDialog();
				if(company.size()>0){
					defaultView.setVisibility(View.GONE);
					if(isRefresh){
						if (companyList != null) {
							companyList.clear();
						}
						// The response list itself becomes companyList; the adapter reads the
						// field, so notify shows the new list.
						companyList = company;
					}else{
						companyList.addAll(company);
					}
					adapterData();
				}else{
					// An empty first page shows the empty-state view and binds the empty result so
					// old rows vanish. A later empty page keeps the rows and undoes the page step.
					if (currPage == 1) {
						defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
						if (companyList != null) {
							companyList.clear();
						}
						companyList = company;
						adapterData();
					}else{
						UIUtils.toastShort("无更多数据");
						currPage --;
					}
				}
			}
		});
	}
	
	private void requestPositionsList(){
		// Same flow as requestCompanyList, but for positions, sharing companyList and the same
		// adapter.
		InsApi.positionsList(search,new AsyncCallback() {
			
			@Override
			public void onSuccess(Object entity) {
				listView.onRefreshComplete();
				List<Item> positions = (List<Item>) entity;
				UIUtils.dismissLoadingDialog();
				if(positions.size()>0){
					defaultView.setVisibility(View.GONE);
					if(isRefresh){
						if (companyList != null) {
							companyList.clear();
						}
						companyList = positions;
					}else{
						companyList.addAll(positions);
					}
					adapterData();
				}else{
					if (currPage == 1) {
						defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
						if (companyList != null) {
							companyList.clear();
						}
						companyList = positions;
						adapterData();
					}else{
						UIUtils.toastShort("无更多数据");
						currPage --;
					}
				}
			}
		});
	}
	
	public void adapterData() {
		// The adapter is created once; later calls only notify, because getCount and getItem read
		// companyList live.
		if (adapter == null) {
			adapter = new CompanyListAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	public class CompanyListAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		
		public CompanyListAdapter(){
			inflater = LayoutInflater.from(CompanyRankListAct.this);
		}
		@Override
		public int getCount() {
			return companyList.size();
		}

		@Override
		public Item getItem(int position) {
			return companyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = null;
			// The row's TextView is kept as the view tag, so recycled rows skip findViewById.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_company_rank_list, null);
				textView = (TextView) convertView.findViewById(R.id.item_company_rank_tv);
				convertView.setTag(textView);
			}else{
				textView = (TextView) convertView.getTag();
			}
			Item item = getItem(position);
			textView.setText(item.name);
			if(currentSelection != null && currentSelection.equals(item.name)){
				textView.setTextColor(Color.parseColor("#3598FE"));
			}else {
				textView.setTextColor(Color.parseColor("#555555"));
			}
			// highlight the search text inside the name
			if (!search.equals("")) {
				// Only one match is highlighted. The quoted pattern makes search literal, and
				// limit 2 splits at the first match only, e.g. "XABY" with "AB" gives ["X","Y"],
				// rendered as X, blue AB, Y.
				if (item.name.startsWith(search)) {
					String[] key = item.name.split(Pattern.quote(search), 2);
					if (item.name.equals(search)) {
						textView.setText(Html
						.fromHtml("<font color='#3598FE'><bold>"
								+ search + "</bold></font>"));
					}else{
						textView
								.setText(Html
										.fromHtml("<font color='#3598FE'><bold>"
												+ search
												+ "</bold></font>"
												+ key[1]));
					}
				}else if (item.name.endsWith(search)){
					// Here the prefix comes from substring, e.g. "CAB" with "AB" renders C then
					// blue AB.
					textView
							.setText(Html
									.fromHtml(item.name.substring(0, item.name.length() - search.length())
											+ "<font color='#3598FE'><bold>"
											+ search
											+ "</bold></font>"));
				} else if (item.name.contains(search)) {
					String[] key = item.name.split(Pattern.quote(search), 2);
					textView
							.setText(Html
									.fromHtml(key[0]
											+ "<font color='#3598FE'><bold>"
											+ search
											+ "</bold></font>" + key[1]));
				} else {
					textView.setText(item.name);
				}
			}
			return convertView;
		}
		
	}
	
	private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_GO
					|| actionId == EditorInfo.IME_ACTION_SEARCH){
				// Stored before the request so the fetch and the later highlighting use the same
				// text.
				search = searchEt.getText().toString().trim();
				if(TextUtils.isEmpty(search)){
					UIUtils.toastShort("请输入搜索内容");
					// Returning true consumes the action, so the keypad stays open for typing.
					return true;
				}else{
					// isRefresh may still be false here, so the callback appends the results to
					// this emptied list.
					companyList.clear();
					if(listType == 0){
						requestCompanyList();
					}else{
						requestPositionsList();
					}
					UIUtils.hideKeypad(CompanyRankListAct.this);
				}
			}
			// Other actions, and a started search, return false so default editor handling still
			// runs.
			return false;
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		isRefresh = true;
		// Resets paging so an empty response is treated as an empty list, not as the end of data.
		currPage = 1;
		if(listType == 0){
			requestCompanyList();
		}else{
			requestPositionsList();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		isRefresh = false;
		// Only advances the page counter; no request is made here.
		currPage ++;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ListView positions count header views, so subtract them to index companyList.
		position = position - listView.getRefreshableView().getHeaderViewsCount();
		pos = position;
		Item item = companyList.get(pos);
		if(listType == 0){
			// The chosen Item goes back as the COMPANY_RANK extra, and the result code tells the
			// caller which list it came from.
			setResult(COMPANY, new Intent().putExtra(COMPANY_RANK, item));
		}else{
			setResult(RANK, new Intent().putExtra(COMPANY_RANK, item));
		}
		finish();
	}
}
