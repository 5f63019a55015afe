/*
 * Shows a market product list with a rotating ad header, keyword search, category switching and
 * price or popularity sorting. Every list request goes through MarketApi.getMarketList with the
 * shared callBack, which replaces the contents of list and notifies MarketAdapter, while ad
 * requests fill mCycleView separately. Sort state lives in priceTime and poplarityTime, each
 * cycling 1 to 2 to 3 and back to 1, and is reset with the sort icons on refresh, search, clear
 * and resume. flag records that a non-empty search was submitted, so pull-to-refresh repeats that
 * search instead of reloading the default list. onActivityCreated must find views in initTitle and
 * initView before initData and initListener use them.
 */
package com.evrinor.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrinor.activity.BaseWebViewActivity;
import com.evrinor.activity.LoginActivity;
import com.evrinor.activity.ProductDetailsActivity;
import com.evrinor.activity.ReleaseTaskActivity;
import com.evrinor.activity.ScanActivity;
import com.evrinor.adapter.MarketAdapter;
import com.evrinor.business.AccountManager;
import com.evrinor.business.IAccountInterface;
import com.evrinor.network.api.MarketApi;
import com.evrinor.network.bean.ADInfo;
import com.evrinor.network.bean.Account;
import com.evrinor.network.bean.AdResult;
import com.evrinor.network.bean.MarketList;
import com.evrinor.network.bean.SearchResult;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.view.ImageCycleView;
import com.evrinor.view.SearchText;
import com.evrinor.view.TitleBar;
import com.evrinor.view.pullableview.MyListener;
import com.evrinor.view.pullableview.PullToRefreshLayout;
import com.evrinor.view.pullableview.PullableListView;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with AccountManager in start and unregisters in onDestroy; both account
 * callbacks are empty, and every click on the title bar, sort bars and search box is routed
 * through the single onClick by view id.
 */
public final class MarketFragment extends BaseFragment implements IAccountInterface, View.OnClickListener {
	private View view;
	private ImageView mImgPrice,mImgPopular;
	private PopupWindow marketPopupview,menuPopupview;
	private PullableListView allListView;
	private ArrayList<ADInfo> infos;
	private ImageView ib_searchtext_delete,imgview_price,
			imgview_popularity;
	private ImageButton ib_searchtext_search;
	private SearchText searchText;
	private RelativeLayout rl_price,rl_popularity;
	private EditText etSearchtext;
	private List<MarketList.MarketResult> list = new ArrayList<MarketList.MarketResult>();
	private MarketAdapter adapter;
	/**
	 * Holds the next price sort step rather than the current one: 1 means the next click sorts
	 * ascending, 2 descending, 3 back to the default list.
	 */
	private int priceTime = 1;
	private int poplarityTime = 1;
	/**
	 * Set to true only when the search button is pressed with non-empty text, and cleared only by
	 * the delete button; pull-to-refresh reads it to choose between repeating the search and
	 * reloading the default list.
	 */
	private boolean flag = false;
	/**
	 * Category sent with every list request: 0 from btn_market, 2 from btn_buy and 1 from
	 * btn_sale.
	 */
	private int productType=0;
	private TextView mEmptyGoodsTextView;
	private PullToRefreshLayout refresh_view;
	private LinearLayout mScreenLayout;
	private TitleBar titleBar;
	private View mAdView;
	private ImageCycleView mCycleView;
	/**
	 * Replaced by each successful ad response; the click listener indexes it by the cycle
	 * position, so it must stay in the same order as the infos built from it.
	 */
	private List<AdResult.Ad> mAdList=new ArrayList<AdResult.Ad>();
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// position is the index of the clicked image in infos, which sendAdRequest builds
			// one-to-one from mAdList.
			startActivity(new Intent(context, BaseWebViewActivity.class).putExtra("url",mAdList.get(position).url).
					putExtra("title",mAdList.get(position).title));
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView);
		}
	};
	private TextView leftTv;
	private Drawable drawableNormal;
	private Drawable drawableSelected;


	/**
	 * The inflated root is kept in view because every later findViewById in this class searches
	 * it.
	 */
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.main_market_fragment, container, false);
		return view;
	}

	/**
	 * Order matters: initData and initListener use the adapter, list view and search box that
	 * initTitle and initView set up.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initTitle();
		initView();
		initData("");
		initListener();
	}

	private void initTitle() {
		titleBar = (TitleBar) view.findViewById(R.id.titleBar);
		leftTv = titleBar.getLeftTextView();
		// The normal arrow shows beside the left title text while the category popup is closed,
		// the selected arrow while it is open.
		drawableNormal = getResources().getDrawable(R.drawable.arrow_normal);
		drawableSelected = getResources().getDrawable(R.drawable.arrow_selected);
		// 这一步必须要做,否则不会显示.
		drawableNormal.setBounds(0, 0, drawableNormal.getMinimumWidth(), drawableNormal.getMinimumHeight());
		drawableSelected.setBounds(0, 0, drawableSelected.getMinimumWidth(), drawableSelected.getMinimumHeight());
		// The first right image opens the add menu, the second toggles the search bar, and the
		// left text opens the category popup.
		ImageView rightImg = titleBar.getRightImageView();
		ImageView rightImg2 = titleBar.getRightImageView2();
		rightImg.setVisibility(View.VISIBLE);
		rightImg2.setVisibility(View.VISIBLE);
		leftTv.setVisibility(View.VISIBLE);
		rightImg.setBackgroundResource(R.drawable.add_selector);
		rightImg2.setBackgroundResource(R.drawable.home_search);

		leftTv.setText("集市");
		rightImg2.setOnClickListener(this);
		rightImg.setOnClickListener(this);
		leftTv.setOnClickListener(this);
	}
	/**
	 * 初始化View
	 */
	private void initView() {
		allListView = (PullableListView) view.findViewById(R.id.listview_all);
        /**
         * add hot spot images
         */
		mAdView = LayoutInflater.from(context).inflate(R.layout.activity_ad_cycle,null);
		// Two headers are added, the ad cycle first and the top view second, so data rows start at
		// list position 2; onItemClick subtracts this offset.
		allListView.addHeaderView(mAdView);
		View topView = LayoutInflater.from(context).inflate(R.layout.main_market_top, null);
		allListView.addHeaderView(topView);
		mCycleView = (ImageCycleView)mAdView.findViewById(R.id.ad_view);

		mEmptyGoodsTextView = (TextView)view.findViewById(R.id.tv_no_goods);
		searchText = (SearchText) view.findViewById(R.id.search_text);
		etSearchtext = (EditText) view.findViewById(R.id.et_searchtext_search);
		// The search key only hides the keyboard and returns false so default handling continues;
		// the list request itself comes from the text watcher.
		etSearchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});

		// Brought to front so the floating sort bar draws above the list; onScroll shows it only
		// once the ad header has scrolled away.
		mScreenLayout = (LinearLayout)view.findViewById(R.id.screen);
		mScreenLayout.bringToFront();
		// layout_popularity and layout_price form one pair of sort controls and rl_popularity and
		// rl_price another; onClick handles each pair in the same case and updates both sets of
		// icons.
		RelativeLayout layoutPopularity = (RelativeLayout)view.findViewById(R.id.layout_popularity);
		layoutPopularity.setOnClickListener(this);
		RelativeLayout layoutPrice = (RelativeLayout)view.findViewById(R.id.layout_price);
		layoutPrice.setOnClickListener(this);
		addTextWatcher();
		ib_searchtext_search = (ImageButton) view
				.findViewById(R.id.ib_searchtext_search);
		ib_searchtext_search.setOnClickListener(this);
		ib_searchtext_delete = (ImageView) view
				.findViewById(R.id.ib_searchtext_delete);
		ib_searchtext_delete.setOnClickListener(this);

		rl_price = (RelativeLayout) view.findViewById(R.id.rl_price);
		rl_price.setOnClickListener(this);
		imgview_popularity = (ImageView) view
				.findViewById(R.id.imgview_popularity);
		mImgPopular = (ImageView) view
				.findViewById(R.id.img_popularity);


		rl_popularity = (RelativeLayout) view
				.findViewById(R.id.rl_popularity);
		rl_popularity.setOnClickListener(this);
		imgview_price = (ImageView) view.findViewById(R.id.imgview_price);
		mImgPrice = (ImageView) view.findViewById(R.id.img_price);

		// The adapter is given this list object, and showData edits it in place before notifying,
		// so the field must never be reassigned.
		adapter = new MarketAdapter(context, list);
		allListView.setAdapter(adapter);
		refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(new MyListener());
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh reloads the ads and resets both sort cycles; with flag set it repeats
				// the current search text as a "show" request, otherwise initData reloads the
				// default list and the search hint.
				sendAdRequest();
				if (flag) {
					priceTime = 1;
					poplarityTime = 1;
					imgview_popularity.setImageResource(R.drawable.home_icon_sort);
					imgview_price.setImageResource(R.drawable.home_icon_sort);
					mImgPopular.setImageResource(R.drawable.home_icon_sort);
					mImgPrice.setImageResource(R.drawable.home_icon_sort);
					String etSearchString = etSearchtext.getText().toString();
					//更新开始
					MarketApi.getInstance().getMarketList("show", "", "", "", etSearchString,productType,callBack);
				}else {
					//更新开始
					priceTime = 1;
					poplarityTime = 1;
					imgview_popularity.setImageResource(R.drawable.home_icon_sort);
					imgview_price.setImageResource(R.drawable.home_icon_sort);
					mImgPopular.setImageResource(R.drawable.home_icon_sort);
					mImgPrice.setImageResource(R.drawable.home_icon_sort);

					initData("");
				}
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

			}

		});
		allListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// firstVisibleItem counts the headers, so 0 means the ad header is still at the
				// top and hides the sort bar; when the top view at index 1 or any data row is
				// first, the bar appears.
				if (firstVisibleItem >= 1) {
					mScreenLayout.setVisibility(View.VISIBLE);
				} else {
					mScreenLayout.setVisibility(View.GONE);
				}
			}
		});
		sendAdRequest();
	}

	/**
	 * Sends the default "order" request with "10" and the given keyword under the current
	 * productType, then refreshes the search hint, so each call also repeats the hint request.
	 */
	private void initData(String keyword) {
		MarketApi.getInstance().getMarketList("order", "10", "", "",keyword,productType,callBack);
		sendKeyWordRequest();

	}
	
	private void initListener() {
		allListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// With the ad header visible, positions 0 and 1 are headers and position 2 maps to
				// list.get(0); otherwise one header is assumed and position 1 maps to list.get(0).
				if (mAdView.getVisibility()==View.VISIBLE) {
					if (position != 0 && position != 1) {
						Intent intent = new Intent(getActivity(),
								ProductDetailsActivity.class);
						intent.putExtra("goods_id",
								list.get(position - 2).goods_id);
						startActivity(intent);
					}
				}else {
					if (position != 0) {
						Intent intent = new Intent(getActivity(),
								ProductDetailsActivity.class);
						intent.putExtra("goods_id",
								list.get(position - 1).goods_id);
						startActivity(intent);
					}
				}
			}
		});
	}
	
	/**
	 * Builds a new full-screen popup below the title bar on each call; each category button stores
	 * productType, requests the list, then closes the popup and resets the arrow and title text.
	 */
	private void initMarketPopupWindow() {
		View marketPopUpView = LayoutInflater.from(context).inflate(R.layout.market_popup_view, null);
		marketPopupview = new PopupWindow(marketPopUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		marketPopupview.setFocusable(true);
		marketPopupview.setOutsideTouchable(true);
		// A non-null background lets PopupWindow close on outside touches and the back key.
		marketPopupview.setBackgroundDrawable(new BitmapDrawable());
		marketPopupview.setAnimationStyle(R.style.popwin_anim_fade_style);
		marketPopupview.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		marketPopupview.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Restores the normal arrow however the popup is closed, including outside touches that
		// bypass the button handlers.
		marketPopupview.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				leftTv.setCompoundDrawables(null, null, drawableNormal, null);
			}
		});
		if(!marketPopupview.isShowing()){
			marketPopupview.showAsDropDown(titleBar);
		}else{
			marketPopupview.dismiss();
		}
		// The popup fills the screen, so a tap on its background area outside the buttons closes
		// it.
		LinearLayout marketLayout = (LinearLayout) marketPopUpView.findViewById(R.id.background);
		marketLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(marketPopupview.isShowing()){
					marketPopupview.dismiss();
					leftTv.setCompoundDrawables(null, null, drawableNormal, null);
				}
			}
		});

		Button btnMarket = (Button) marketPopUpView.findViewById(R.id.btn_market);
		Button btnBuy = (Button) marketPopUpView.findViewById(R.id.btn_buy);
		Button btnSale = (Button) marketPopUpView.findViewById(R.id.btn_sale);
		btnMarket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The market category reloads through initData, which also refreshes the hint,
				// whereas buy and sale send an "index" request with an empty keyword.
				productType=0;
				initData("");
				if(marketPopupview.isShowing()){
					marketPopupview.dismiss();
					leftTv.setCompoundDrawables(null, null, drawableNormal, null);
					leftTv.setText("集市");
				}
			}
		});
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				productType=2;
				MarketApi.getInstance().getMarketList("index", "10", "", "",
						"",productType,callBack);
				if(marketPopupview.isShowing()){
					marketPopupview.dismiss();
					leftTv.setCompoundDrawables(null, null, drawableNormal, null);
					leftTv.setText("在买");
				}
			}
		});
		btnSale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				productType=1;
				MarketApi.getInstance().getMarketList("index", "10", "", "",
						"",productType,callBack);
				if(marketPopupview.isShowing()){
					marketPopupview.dismiss();
					leftTv.setCompoundDrawables(null, null, drawableNormal, null);
					leftTv.setText("在卖");
				}
			}
		});
	}

	/**
	 * Shows the add menu at a screen position below the right edge of the title bar: with the bar
	 * at (0, 50), 1080 wide and 144 high, the popup is placed at (1080, 194).
	 */
	private void initMenuPopupWindow() {
		View menuPopView = LayoutInflater.from(context).inflate(R.layout.market_add_popview, null);
		menuPopupview = new PopupWindow(menuPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		menuPopupview.setFocusable(true);
		menuPopupview.setOutsideTouchable(true);
		menuPopupview.setBackgroundDrawable(new BitmapDrawable());
		menuPopupview.setAnimationStyle(R.style.popwin_anim_fade_style);
		menuPopupview.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		menuPopupview.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		menuPopupview.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				leftTv.setCompoundDrawables(null, null, drawableNormal, null);
			}
		});
		if(!menuPopupview.isShowing()){
			int[] location = new int[2];
			titleBar.getLocationOnScreen(location);
			menuPopupview.showAtLocation(titleBar, Gravity.NO_GRAVITY,location[0] + titleBar.getWidth(), location[1] + titleBar.getHeight());
		}else{
			menuPopupview.dismiss();
		}
		LinearLayout linearRelease = (LinearLayout) menuPopView.findViewById(R.id.layout_release);
		linearRelease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Publishing needs a valid account; without one the user is sent to the login
				// screen, and the menu is closed either way.
				if(AccountManager.getInstance().isValidAccount()){
					WQXUtil.gotoActivity(getActivity(),ReleaseTaskActivity.class);
				}else{
					WQXUtil.gotoActivity(getActivity(),LoginActivity.class);
				}
				if(menuPopupview.isShowing()){
					menuPopupview.dismiss();
				}
			}
		});
		LinearLayout linearScan = (LinearLayout) menuPopView.findViewById(R.id.layout_scan);
		linearScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scanner is started with request code 0; onActivityResult closes the menu
				// when it returns, since this handler leaves it open.
				Intent openCameraIntent = new Intent(getActivity(), ScanActivity.class);
				startActivityForResult(openCameraIntent, 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_textview:
				leftTv.setCompoundDrawables(null, null, drawableSelected, null);
				initMarketPopupWindow();
				break;
			case R.id.right_imageview2: {
				// Jumps to the top so the search bar toggles in view, fading it in when hidden and
				// out when shown.
				allListView.setSelection(0);
				Animation animationFadeIn = AnimationUtils.loadAnimation(
						context, R.anim.fade_in);
				Animation animationFadeOut = AnimationUtils.loadAnimation(
						context, R.anim.fade_out);
				if (searchText.isShown()) {
					searchText.setVisibility(View.GONE);
					searchText.startAnimation(animationFadeOut);
				} else {
					searchText.setVisibility(View.VISIBLE);
					searchText.startAnimation(animationFadeIn);
				}
				break;
			}
			case R.id.layout_popularity:
			case R.id.rl_popularity:
				// Choosing popularity resets the price cycle to step 1 so only one sort is active
				// at a time.
				imgview_price.setImageResource(R.drawable.home_icon_sort);
				mImgPrice.setImageResource(R.drawable.home_icon_sort);
				priceTime = 1;
				String keyword = etSearchtext.getText().toString();

				// Three clicks trace the cycle: popularityAsc, then popularityDesc, then the
				// unsorted list, with poplarityTime going 1, 2, 3 and back to 1.
				switch (poplarityTime) {
					case 1:
						imgview_popularity
								.setImageResource(R.drawable.home_icon_sort_up);
						mImgPopular.setImageResource(R.drawable.home_icon_sort_up);
						if (TextUtils.isEmpty(keyword)){
							initPriceData("popularityAsc", "");
						}else {
							initPriceData("popularityAsc", keyword);
						}
						poplarityTime = 2;
						break;
					case 2:
						imgview_popularity
								.setImageResource(R.drawable.home_icon_sort_down);
						mImgPopular.setImageResource(R.drawable.home_icon_sort_down);
						if (TextUtils.isEmpty(keyword)){
							initPriceData("popularityDesc", "");
						}else {
							initPriceData("popularityDesc", keyword);
						}
						poplarityTime = 3;
						break;
					case 3:
						mImgPopular
								.setImageResource(R.drawable.home_icon_sort);
						imgview_popularity
								.setImageResource(R.drawable.home_icon_sort);
						// Leaving the sort returns to initData when the box is empty, or to an
						// unsorted "show" search for the current text.
						if (TextUtils.isEmpty(keyword)){
							initData("");
						}else {
							MarketApi.getInstance().getMarketList("show", "", "", "", keyword,productType,callBack);
						}
						poplarityTime = 1;
						break;
				}
				allListView.setSelection(0);
				break;
			case R.id.layout_price:
			case R.id.rl_price:
				// Mirrors the popularity case: resets popularity to step 1, then steps through
				// priceAsc, priceDesc and the unsorted list.
				imgview_popularity.setImageResource(R.drawable.home_icon_sort);
				mImgPopular.setImageResource(R.drawable.home_icon_sort);
				poplarityTime = 1;
				String keyword2 = etSearchtext.getText().toString();
				switch (priceTime) {
					case 1:
						mImgPrice
								.setImageResource(R.drawable.home_icon_sort_up);
						imgview_price
								.setImageResource(R.drawable.home_icon_sort_up);
						if (TextUtils.isEmpty(keyword2)){
							initPriceData("priceAsc","");
						}else {
							initPriceData("priceAsc", keyword2);
						}
						priceTime = 2;
						break;
					case 2:
						imgview_price
								.setImageResource(R.drawable.home_icon_sort_down);
						mImgPrice.setImageResource(R.drawable.home_icon_sort_down);
						if (TextUtils.isEmpty(keyword2)){
							initPriceData("priceDesc", "");
						}else {
							initPriceData("priceDesc", keyword2);
						}
						priceTime = 3;
						break;
					case 3:
						mImgPrice
								.setImageResource(R.drawable.home_icon_sort);
						imgview_price
								.setImageResource(R.drawable.home_icon_sort);
						if (TextUtils.isEmpty(keyword2)){
							initData("");
						}else {
							MarketApi.getInstance().getMarketList("show", "", "", "", keyword2,productType,callBack);
						}
						priceTime = 1;
						break;
				}
				allListView.setSelection(0);
				break;
			case R.id.right_imageview:
				initMenuPopupWindow();
				break;
			case R.id.ib_searchtext_delete:
				// Clears search mode and both sort cycles; setText("") also fires the text
				// watcher's empty "show" request besides initData's "order" request, and the list
				// ends up showing whichever response arrives last.
				flag = false;
				priceTime = 1;
				poplarityTime = 1;
				imgview_popularity.setImageResource(R.drawable.home_icon_sort);
				imgview_price.setImageResource(R.drawable.home_icon_sort);
				mImgPopular.setImageResource(R.drawable.home_icon_sort);
				mImgPrice.setImageResource(R.drawable.home_icon_sort);
				etSearchtext.setText("");
				initData("");
				break;
			case R.id.ib_searchtext_search:
				priceTime = 1;
				poplarityTime = 1;
				imgview_popularity.setImageResource(R.drawable.home_icon_sort);
				imgview_price.setImageResource(R.drawable.home_icon_sort);
				mImgPopular.setImageResource(R.drawable.home_icon_sort);
				mImgPrice.setImageResource(R.drawable.home_icon_sort);
				// Hides the keyboard before searching; flag is set only for non-empty text, so an
				// empty search leaves the current list as is.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				String etSearchString = etSearchtext.getText().toString();
				// Writing the same text back fires the text watcher's request again, and setText
				// moves the cursor, which setSelection puts back at the end.
				etSearchtext.setText(etSearchString);
				if (etSearchString == null || "".equals(etSearchString)) {
				} else {
					flag = true;
					etSearchtext.setSelection(etSearchString.length());
					//更新开始
					MarketApi.getInstance().getMarketList("show", "", "", "", etSearchString,productType,callBack);
				}
				break;
		}
	}

	/**
	 * The sort key goes in the fourth argument: an empty keyword sends an "order" request over the
	 * whole category, any other keyword a sorted "show" search.
	 */
	private void initPriceData(String pop,String keyword) {
		if (TextUtils.isEmpty(keyword)){
			MarketApi.getInstance().getMarketList("order", "", "", pop,keyword,productType,callBack);
		}else {
			MarketApi.getInstance().getMarketList("show", "", "", pop, keyword,productType,callBack);
		}
	}

	@Override
	public void clear() {

	}

	@Override
	protected void resume() {
		// Each resume resets both sort cycles and reloads, keeping any typed search text; flag is
		// left as it was.
		priceTime = 1;
		imgview_popularity.setImageResource(R.drawable.home_icon_sort);
		poplarityTime = 1;
		imgview_price.setImageResource(R.drawable.home_icon_sort);
		mImgPopular.setImageResource(R.drawable.home_icon_sort);
		mImgPrice.setImageResource(R.drawable.home_icon_sort);
		String keyword = etSearchtext.getText().toString();
		if (TextUtils.isEmpty(keyword)){
			initData("");
		}else {
			MarketApi.getInstance().getMarketList("show", "", "", "", keyword,productType,callBack);
		}
	}

	@Override
	protected void start() {
		AccountManager.getInstance().registerListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		AccountManager.getInstance().unRegisterListener(this);
	}
	
	protected void stop() {
		
	}

	@Override
	public void onLoginSuccess(Account account) {
	}

	@Override
	public void onLogout(Account account) {

	}

	/**
	 * result_code is an int compared through its string form: 1 replaces the list with
	 * result_data, -1 empties it, and any other code leaves the list unchanged; the adapter is
	 * notified on the UI thread.
	 */
	private void showData(MarketList result) {
		if (null != result) {
			int code = result.result_code;
			if ("1".equals(code + "")) {
				list.clear();
				list.addAll(result.result_data);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
			if ("-1".equals(code + "")) {
				list.clear();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}

		}
	}

	/**
	 * Shared by every list request in this class: stops the refresh animation, applies the data,
	 * shows the empty-goods text only for code -1, and closes the loading dialog; on failure the
	 * current list stays as it was.
	 */
	private ResponseCallBack<MarketList> callBack = new ResponseCallBack<MarketList>() {
		@Override
		public void onResponseSuccess(MarketList result) {
			finishFresh();
			showData(result);
			if (result != null && -1 == result.result_code){
				mEmptyGoodsTextView.setVisibility(View.VISIBLE);
			}else{
				mEmptyGoodsTextView.setVisibility(View.GONE);
			}
			cancelLoadingDialog();
		}

		@Override
		public void onResponseFail(VolleyError error) {
			finishFresh();
			cancelLoadingDialog();
		}
	};

	/**
	 * refreshFinish(0) is posted to the UI thread and skipped when refresh_view is null; any
	 * exception thrown while posting is caught and ignored.
	 */
	private void finishFresh(){
		try{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(refresh_view!=null){
						refresh_view.refreshFinish(0);
					}
				}
			});
		}catch (Exception e){
		}
	}

	// 获取搜索框的提示词
		private void sendKeyWordRequest() {
			// On code "1" the returned text becomes the search box hint; failures keep the old
			// hint.
			MarketApi.getInstance()
			.getSearchKeyWord(new ResponseCallBack<SearchResult>() {
				
				@Override
				public void onResponseSuccess(SearchResult result) {
					if ("1".equals(result.result_code)) {
						etSearchtext.setHint(result.result_data);
					}
				}
				
				@Override
				public void onResponseFail(VolleyError error) {
				}
			});
		}
		
		private void addTextWatcher() {
			// Every edit sends a "show" request with the trimmed text, so "  tea " searches "tea"
			// and whitespace-only input searches with an empty keyword; it changes neither flag
			// nor the sort icons.
			etSearchtext.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

					int length;
					String seString = s.toString().trim();
					if (seString.equals("")) {
						length = 0;
					} else {
						length = seString.length();
					}

					if (length == 0) {
						MarketApi.getInstance().getMarketList("show", "", "", "", "",productType,callBack);
					} else {
						MarketApi.getInstance().getMarketList("show", "", "", "", seString,productType,callBack);
					}
				}
			});
		}

	private void sendAdRequest(){
		// Only a code of "1" with a non-empty result_data fills the cycle view; each image URL is
		// NetWorkConfig.HOST joined to imgurl, so "a.png" becomes HOST followed by "a.png".
		MarketApi.getInstance().getAd(new ResponseCallBack<AdResult>() {

            @Override
            public void onResponseSuccess(AdResult result) {
                if (null != result && "1".equals(result.result_code)
                        && null!=result.result_data && result.result_data.size()!=0) {
                    mAdList=result.result_data;
					infos=new ArrayList<ADInfo>();
					for (int i=0;i<mAdList.size();i++){
						ADInfo info = new ADInfo();
						info.setUrl(NetWorkConfig.HOST +mAdList.get(i).imgurl);
						infos.add(info);
					}
					mCycleView.setImageResources(infos, mAdCycleViewListener);
					mCycleView.setVisibility(View.VISIBLE);
                }else{
                	// Only the cycle view is hidden here, while its header view mAdView keeps its
                	// visibility, and a failed request leaves the previous ads shown.
                	mCycleView.setVisibility(View.GONE);
				}
            }

            @Override
            public void onResponseFail(VolleyError error) {
            }
        });
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Within this class only the menu's scan entry starts an activity for a result, after
		// initMenuPopupWindow has created menuPopupview; the request code and returned data are
		// not read.
		if (menuPopupview.isShowing()){
			menuPopupview.dismiss();
		}
	}
}
