/*
 * Shows a poster home page inside a pull-to-refresh scroll view: a header with a banner image, its
 * title and today's date, then a grid of posters loaded page by page from PosterApi. Pulling down
 * sets isRefresh and resets currPage to 1, while pulling up clears isRefresh and increments
 * currPage. The callback in requestPosterList reads both values to decide whether to replace the
 * list, append to it or roll the page back. The grid adapter reads the postersList field on every
 * call, so both a reassigned list and an appended one show up after notifyDataSetChanged. initData
 * also fetches a QR code and stores it on the logged-in account.
 */
package com.lordemex.ui.activity.poster;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.bean.entity.Poster;
import com.lordemex.ui.http.api.PosterApi;
import com.lordemex.ui.thirdparty.share.ShareUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PosterHomeAct extends BaseActivity
		implements PullToRefreshBase.OnRefreshListener2<ScrollView>, AdapterView.OnItemClickListener {

	private BaseTitle title;
	private PullToRefreshScrollView listView;
	private DefaultView defaultView;

	private RelativeLayout headLayout;
	private ImageView bgIv;
	private TextView contentTv, timeTv;
	private TextView shareTv;

	private GridView gridView;

	private GradAdapter adapter;

	/**
	 * The pull handlers set isRefresh and currPage before each request, and the callback reads
	 * them back; currPage is the 1-based page asked of the server.
	 */
	private boolean isRefresh = false;
	private int currPage = 1;

	private List<Poster> postersList = new ArrayList<>();

	private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.act_poster_home);
		listView = (PullToRefreshScrollView) findViewById(R.id.act_poster_home_list_view);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		// Scrolls the view back to the top 300 ms after setup, once the views have had time to lay
		// out.
		listView.getRefreshableView().postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.getRefreshableView().scrollTo(0, 0);
			}
		}, 300);
		defaultView = (DefaultView) findViewById(R.id.act_poster_home_default_view);
		defaultView.setOnClickListener(this);

		title = (BaseTitle) findViewById(R.id.title);

		headLayout = (RelativeLayout) findViewById(R.id.act_poster_home_bg_Layout);
		gridView = (GridView) findViewById(R.id.act_poster_home_grid_view);
		bgIv = (ImageView) findViewById(R.id.act_poster_home_bg_icon);
		contentTv = (TextView) findViewById(R.id.item_poster_home_content_tv);
		timeTv = (TextView) findViewById(R.id.item_poster_home_time_tv);
		shareTv = (TextView) findViewById(R.id.item_poster_home_share_tv);

		shareTv.setOnClickListener(this);
		findViewById(R.id.act_poster_home_more_layout).setOnClickListener(this);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the share screen with the tapped poster's title and preview image URL,
				// read from postersList at the same position the grid shows.
				startActivity(new Intent(PosterHomeAct.this, PosterShareAct.class)
						.putExtra(PosterShareAct.POSTER_ICON_TITLE, postersList.get(position).title)
						.putExtra(PosterShareAct.POSTER_ICON_URL, postersList.get(position).preview));
			}
		});
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		title.getLeftImage().setImageResource(R.mipmap.ic_title_back_b);
		title.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setTitleContent("海报");
	}

	@Override
	protected void initData() {
		super.initData();
		requestPosterList();
		requestQrcode();
	}

	/**
	 *  获取海报列表
	 */
	private void requestPosterList() {
		PosterApi.posterList("1", "", currPage, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				listView.onRefreshComplete();
				Poster pageModel = ((Poster) obj);
				UIUtils.dismissLoadingDialog();
				// The placeholder replaces the scroll view only when the page has neither a banner
				// nor any poster.
				if (pageModel.banner == null && pageModel.list.size() == 0) {
					defaultView.showView(10);
					listView.setVisibility(View.GONE);
				} else {
					defaultView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}

				if (pageModel.banner != null) {
					ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();
					x.image().bind(bgIv, pageModel.banner.preview, imageOptions);
					contentTv.setText(pageModel.banner.title);
					// The header date is the device's current date in the yyyy年MM月dd日 pattern, not
					// a value from the response.
					timeTv.setText(format.format(new Date(System.currentTimeMillis())));
				}

				// Example: a pull-down requests page 1 with isRefresh true, and its 10 posters
				// replace the list. A later pull-up requests page 2 and appends to it. If page 3
				// comes back empty, the toast is shown and currPage drops back to 2, so the next
				// pull-up asks for page 3 again.
				if (pageModel.list.size() > 0) {
					if (isRefresh) {
						if (postersList != null) {
							postersList.clear();
						}
						postersList = pageModel.list;
					} else {
						postersList.addAll(pageModel.list);
					}
					initAdapter();
				} else {
					// An empty first page still replaces the list, so the grid is emptied instead
					// of keeping old posters.
					if (currPage == 1) {
						if (postersList != null) {
							postersList.clear();
						}
						postersList = pageModel.list;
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
				// Undoes the increment made by onPullUpToRefresh so a failed load-more is retried
				// for the same page; a refresh has already set currPage to 1.
				if (!isRefresh && currPage > 1) {
					currPage--;
				}
			}
		});
	}

	/**
	 *  获取二维码
	 */
	public void requestQrcode() {
		// The request runs only for a logged-in user, and a missing share_url is sent as an empty
		// string. The returned url is written into the account's posterCode and saved back through
		// setUser.
		if (App.getsInstance().isLogin()) {
			PosterApi.qrcode(App.getsInstance().getUser_2().share_url != null
					? App.getsInstance().getUser_2().share_url : "", new AsyncCallback() {
						@Override
						public void onSuccess(Object obj) {
							Poster poster = (Poster) obj;
							Account account = App.getsInstance().getUser_2();
							account.posterCode = poster.url;
							App.getsInstance().setUser(account);
						}
					});
		}
	}

	/**
	 * Creates and attaches the adapter on the first result and afterwards only notifies it,
	 * because it reads postersList directly.
	 */
	private void initAdapter() {
		if (adapter == null) {
			adapter = new GradAdapter();
			gridView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_poster_home_default_view:
			// The loading dialog shown here is dismissed in the list request's onSuccess.
			UIUtils.showLoadingDialog(PosterHomeAct.this);
			onPullDownToRefresh(listView);
			break;
		case R.id.item_poster_home_share_tv:
			// Copies the header's drawing cache into a new bitmap before the cache is turned off,
			// because turning it off releases the cached bitmap; no share starts when no bitmap
			// could be drawn.
			headLayout.setDrawingCacheEnabled(true);
			Bitmap tBitmap = headLayout.getDrawingCache();
			if (tBitmap != null)
				tBitmap = Bitmap.createBitmap(tBitmap);
			headLayout.setDrawingCacheEnabled(false);
			if (tBitmap != null)
				new ShareUtils.Builder().setImageBitmap(tBitmap).build().share(PosterHomeAct.this,
						new int[] { 1, 2 });
			break;
		case R.id.act_poster_home_more_layout:
			startActivity(new Intent(this, PosterAct.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 功能: 海报网格适配器
	 */
	public class GradAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return postersList.size();
		}

		@Override
		public Poster getItem(int position) {
			return postersList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PosterHolder holder;
			// A row is inflated only when the grid offers no recycled view, and the holder kept in
			// its tag saves the view lookups on later binds.
			if (convertView == null) {
				holder = new PosterHolder();
				convertView = LayoutInflater.from(PosterHomeAct.this).inflate(R.layout.item_poster_home, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				convertView.setTag(holder);
			} else {
				holder = (PosterHolder) convertView.getTag();
			}
			Poster poster = getItem(position);
			// Each image is stretched to fill the view bounds with FIT_XY.
			ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();
			x.image().bind(holder.icon, poster.preview, imageOptions);
			holder.title.setText(poster.title);
			return convertView;
		}

		class PosterHolder {
			ImageView icon;
			TextView title;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		isRefresh = true;
		// A pull-down always restarts from page 1, and the callback then replaces the list instead
		// of appending to it.
		currPage = 1;
		requestPosterList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		isRefresh = false;
		// The page number goes up before the request; the callback or onFail steps it back when
		// nothing more loads.
		currPage++;
		requestPosterList();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
