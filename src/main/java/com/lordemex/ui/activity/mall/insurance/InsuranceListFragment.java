/*
 * Shows a paged, pull-to-refresh list of insurance goods, filtered by a category id and a company
 * id, under two header views: a row of four banner images and a filter bar. Pulling down reloads
 * page 1 and the banners, pulling up appends the next page, and the callbacks in requestData
 * either replace or extend insGoods before initAdapter rebinds it. The filter bar is duplicated in
 * a floating layout that appears once the list scrolls past the headers. Tapping either bar opens
 * InsuranceScreenListAct, and its result in onActivityResult updates both bars' labels, the filter
 * ids and the paging state before reloading. Banner taps are dispatched by their action type in
 * setTypeData.
 */
package com.lordemex.ui.activity.mall.insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.Item;
import com.lordemex.ui.bean.entity.MoneyIconBanner;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.InsApi;
import com.lordemex.ui.utils.AppMobclickAgent;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class InsuranceListFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
	private String TAG = "[InsuranceListFragment]";
	private RelativeLayout baseView = null;

	private PullToRefreshListView listView;
	private InsuranceAdapter adapter;
	private View headView;
	private LinearLayout flowView;

	private TextView liftTv;
	private TextView rightTv;
	private TextView liftTv01;
	private TextView rightTv01;

	/**
	 * These are intent extra keys shared with InsuranceScreenListAct and the host activity.
	 * SELECT_PAGES chooses the screen's list: 0 for categories, 1 for companies.
	 */
	public static final String SELECT_COMPANY = "SELECT_COMPANY";
	public static final String SELECT_INSURANCE = "SELECT_INSURANCE";
	public static final String SELECT_PAGES = "SELECT_PAGES";
	public static final String SELECT_ITEM = "SELECT_ITEM";
	public static final String SELECT_ITEM_01 = "SELECT_ITEM_01";
	public static final String SELECT_ITEM_02 = "SELECT_ITEM_02";
	public static final String MALL_INIT = "MALL_INIT";

	/**
	 * isRefresh decides whether a non-empty response replaces insGoods or is appended to it. It
	 * starts false, so the first load appends to the empty list.
	 */
	private boolean isRefresh = false;
	private int currPage = 1;
	private List<Goods> insGoods = new ArrayList<Goods>();

	/**
	 * Both ids start empty and are replaced only by a filter result in onActivityResult.
	 */
	private String cateId = "";
	private String companyId = "";

	private int select01 = 0; // 险种item位置
	private int select02 = 0; // 公司item位置

	private List<MoneyIconBanner> bannerList = new ArrayList<MoneyIconBanner>();
	private List<ImageView> imageList = new ArrayList<ImageView>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseView = (RelativeLayout) inflater.inflate(
				R.layout.fragment_insurance_list, null);
		initView();
		return baseView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	protected void initView() {
		listView = (PullToRefreshListView) baseView
				.findViewById(R.id.act_insurance_list_view);

		// The first header is kept as headView because the four banner ImageViews are looked up
		// inside it.
		listView.getRefreshableView().addHeaderView(
				headView = LayoutInflater.from(getActivity()).inflate(R.layout.act_insurance_list_head, null));
		listView.getRefreshableView().addHeaderView(
				LayoutInflater.from(getActivity()).inflate(R.layout.act_insurance_list_head_02, null));

		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(listener);

		baseView.findViewById(R.id.act_select_lift_layout).setOnClickListener(this);
		baseView.findViewById(R.id.act_select_right_layout).setOnClickListener(this);
		baseView.findViewById(R.id.act_select_lift_layout_01).setOnClickListener(this);
		baseView.findViewById(R.id.act_select_right_layout_01).setOnClickListener(this);

		flowView = (LinearLayout) baseView
				.findViewById(R.id.act_insurance_index_layout_01);
		liftTv = (TextView) baseView.findViewById(R.id.act_select_lift_tv);
		rightTv = (TextView) baseView.findViewById(R.id.act_select_right_tv);
		liftTv01 = (TextView) baseView.findViewById(R.id.act_select_lift_tv01);
		rightTv01 = (TextView) baseView
				.findViewById(R.id.act_select_right_tv01);

		// The order here matches the index order of bannerList, so requestPicture binds banner i
		// to the i-th image and onClick opens banner i for the i-th image.
		imageList.clear();
		imageList.add((ImageView) headView.findViewById(R.id.act_insurance_title_iv01));
		imageList.add((ImageView) headView.findViewById(R.id.act_insurance_title_iv02));
		imageList.add((ImageView) headView.findViewById(R.id.act_insurance_title_iv03));
		imageList.add((ImageView) headView.findViewById(R.id.act_insurance_title_iv04));
		for (int i = 0; i < imageList.size(); i++) {
			imageList.get(i).setOnClickListener(this);
		}
	}

	/**
	 * Sends the "homeMakemoney" event only when the host activity's intent carries MALL_INIT. An
	 * adapter that survived a view rebuild is reattached before the reload starts.
	 */
	public void initData() {
		if (getActivity().getIntent().hasExtra(
				InsuranceListFragment.MALL_INIT)) {
			AppMobclickAgent.onEvent(getActivity(), "homeMakemoney");
		}

		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		requestData();
		requestPicture();
	}

	/**
	 * Called after each load and by InsFragment when the eye checkbox changes. Passing insGoods
	 * again is needed because the list reference is replaced after a pull-down refresh.
	 */
	public void initAdapter() {
		if (adapter == null) {
			adapter = new InsuranceAdapter();
			adapter.setData(insGoods, getActivity());
			listView.setAdapter(adapter);
		} else {
			adapter.setData(insGoods, getActivity());
			adapter.notifyDataSetChanged();
		}
	}

	AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// firstVisibleItem counts the header views, so the floating filter bar shows from
			// position 2 onward and hides while the top positions are visible.
			if (firstVisibleItem > 1) {
				flowView.setVisibility(View.VISIBLE);
			} else {
				flowView.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i,
			long l) {
		// Position i includes the header views, so they are subtracted to index insGoods. With
		// only the two headers from initView, tapping the first goods row gives i = 2 and p = 0,
		// which opens that item's goods_url.
		int p = i - listView.getRefreshableView().getHeaderViewsCount();
		if (insGoods != null && insGoods.size() > 0 && p >= 0 && i > 0) {
			startActivity(new Intent(getActivity(), H5Act.class).putExtra("url",
					insGoods.get(p).goods_url));
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		isRefresh = true;
		currPage = 1;
		requestData();
		requestPicture();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		isRefresh = false;
		// The page number is advanced before the request and rolled back if that page comes back
		// empty or the request fails.
		currPage++;
		requestData();
	}

	private void requestData() {
		InsApi.list(cateId, companyId, currPage, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				// The refresh spinner is stopped on both success and failure.
				listView.onRefreshComplete();
				List<Goods> goods = (List<Goods>) obj;

				UIUtils.dismissLoadingDialog();

				// On a refresh, the new page replaces the list. Otherwise it is appended, so the
				// list grows by one page each time.
				if (goods.size() > 0) {

					if (isRefresh) {
						if (insGoods != null) {
							insGoods.clear();
						}
						insGoods = goods;
					} else {
						insGoods.addAll(goods);
					}

					initAdapter();

				} else {

					// An empty page 1 replaces the list so the rows clear. An empty later page
					// keeps the list and steps back. For example, a pull-up from page 2 asks for
					// page 3, gets nothing, shows "无更多数据" and returns currPage to 2.
					if (currPage == 1) {
						if (insGoods != null) {
							insGoods.clear();
						}
						insGoods = goods;

						initAdapter();
					} else {
						UIUtils.toastShort("无更多数据");
						currPage--;
					}
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				listView.onRefreshComplete();
				// Only a failed pull-up rolls the page back, so the next pull-up retries the same
				// page number. A failed refresh leaves currPage at 1.
				if (!isRefresh && currPage > 1) {
					currPage--;
				}
			}
		});
	}

	private void requestPicture() {
		InsApi.InsPicture(new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				bannerList = (List<MoneyIconBanner>) obj;

				// Each non-null banner's picture is loaded into the image with the same index, and
				// null entries leave their image unchanged.
				for (int i = 0; i < bannerList.size(); i++) {
					MoneyIconBanner item = bannerList.get(i);
					if (item != null) {
						ImageOptions imageOptions = new ImageOptions.Builder()
								.setCrop(true)
								.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
								.build();
						x.image().bind(imageList.get(i), item.pic, imageOptions);
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both copies of the category bar open the same screen with request code 1, and both
		// company bars use request code 2. The current selection index is passed so the screen can
		// mark the item chosen before.
		case R.id.act_select_lift_layout: {
			startActivityForResult(new Intent(getActivity(),
					InsuranceScreenListAct.class).putExtra(SELECT_PAGES, 0)
					.putExtra(SELECT_ITEM, select01), 1);
			break;
		}
		case R.id.act_select_right_layout: {
			startActivityForResult(new Intent(getActivity(),
					InsuranceScreenListAct.class).putExtra(SELECT_PAGES, 1)
					.putExtra(SELECT_ITEM, select02), 2);
			break;
		}
		case R.id.act_select_lift_layout_01: {
			startActivityForResult(new Intent(getActivity(),
					InsuranceScreenListAct.class).putExtra(SELECT_PAGES, 0)
					.putExtra(SELECT_ITEM, select01), 1);
			break;
		}
		case R.id.act_select_right_layout_01: {
			startActivityForResult(new Intent(getActivity(),
					InsuranceScreenListAct.class).putExtra(SELECT_PAGES, 1)
					.putExtra(SELECT_ITEM, select02), 2);
			break;
		}
		case R.id.act_insurance_title_iv01: {
			// Ignored until the banner response has filled this index.
			if (bannerList.size() > 0) {
				setTypeData(bannerList.get(0));
			}
			break;
		}
		case R.id.act_insurance_title_iv02: {
			if (bannerList.size() > 1) {
				setTypeData(bannerList.get(1));
			}
			break;
		}
		case R.id.act_insurance_title_iv03: {
			if (bannerList.size() > 2) {
				setTypeData(bannerList.get(2));
			}
			break;
		}
		case R.id.act_insurance_title_iv04: {
			if (bannerList.size() > 3) {
				setTypeData(bannerList.get(3));
			}
			break;
		}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each returned Item sets its id and writes the same label to both copies of its filter
		// bar. The name "全部" is shown as the longer all-categories or all-companies label.
		if (data != null) {
			Item cateItem = (Item) data.getSerializableExtra(SELECT_INSURANCE);
			if (cateItem != null) {
				cateId = cateItem.id;
				if (cateItem.name.equals("全部"))
				{
					liftTv.setText("全部险种");
					liftTv01.setText("全部险种");
				}
				else
				{
					liftTv.setText(cateItem.name);
					liftTv01.setText(cateItem.name);
				}
			}
			Item companyItem = (Item) data.getSerializableExtra(SELECT_COMPANY);
			if (companyItem != null) {
				companyId = companyItem.id;
				if (companyItem.name.equals("全部"))
				{
					rightTv.setText("全部公司");
					rightTv01.setText("全部公司");
				}
				else
				{
					rightTv.setText(companyItem.name);
					rightTv01.setText(companyItem.name);
				}
			}
			if (data.hasExtra(SELECT_ITEM_01)) {
				select01 = data.getExtras().getInt(SELECT_ITEM_01);
			}
			if (data.hasExtra(SELECT_ITEM_02)) {
				select02 = data.getExtras().getInt(SELECT_ITEM_02);
			}

			// Paging is reset only when data came back, so the reload below fetches page 1 and
			// replaces the list.
			isRefresh = true;
			currPage = 1;
		}
		// The reload runs only on RESULT_OK. A result with data but another code updates the
		// labels and ids without fetching.
		if (resultCode == Activity.RESULT_OK) {
			requestData();
		}
	}

	/**
	 * A "web" action opens its URL in H5Act, and an "exclusive" action opens BabyInsuranceListAct
	 * with its title and key. Any other type does nothing.
	 */
	public void setTypeData(MoneyIconBanner moneyIcon){
		if (moneyIcon.action.type.equals("web")) {
			startActivity(new Intent(getActivity(), H5Act.class).putExtra("url",moneyIcon.action.url));
		}else if (moneyIcon.action.type.equals("exclusive")) {
			startActivity(new Intent(getActivity(), BabyInsuranceListAct.class).putExtra("ACT_TITLE", moneyIcon.action.title).putExtra("ACT_KEY",moneyIcon.action.key));;
		}
	}
	
}
