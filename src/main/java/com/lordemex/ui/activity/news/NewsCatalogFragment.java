/*
 * Shows a pageable, pull-to-refresh list of NewsTab catalog entries for one NewsCourse, fetched
 * through NewsApi.courseCatalog with the course's module_id and the current page number. Pulling
 * down resets to page 1 and replaces the list. Pulling up moves to the next page and appends to
 * it, and an empty later page moves the counter back. One row is drawn in a highlight colour:
 * first the entry titled like the course, then whichever entry was last tapped. Tapping an entry
 * opens NewsVideoAct with that entry's video url, id and cover.
 */
package com.lordemex.ui.activity.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.bean.entity.NewsCourse;
import com.lordemex.ui.bean.entity.NewsTab;
import com.lordemex.ui.http.api.NewsApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 新相教室
 */
public class NewsCatalogFragment extends BaseFragment
		implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

	private View baseView;

	private PullToRefreshListView listView;

	private CatalogAdapter adapter;

	/**
	 * Index in catalogList of the highlighted row, set by initAdapter from the course title and by
	 * onItemClick from the tapped row.
	 */
	private int pos = 0;

	// 判断刷新
	private boolean isRefresh;
	// 当前页
	private int currPage = 1;
	// 列表数据
	private List<NewsTab> catalogList = new ArrayList<>();

	/**
	 * Must be non-null before requestCatalogList runs, since its module_id picks the catalog and
	 * its title picks the first highlighted row.
	 */
	private NewsCourse course;

	@SuppressLint({"NewApi", "ValidFragment"})
	public NewsCatalogFragment(){}

	/**
	 * When the system recreates the fragment it uses the empty constructor, so course then comes
	 * back only through the bundle saved by onSaveInstanceState.
	 */
	@SuppressLint({"NewApi", "ValidFragment"})
	public NewsCatalogFragment(NewsCourse course){
		this.course = course;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restores the course saved under the same "course" key in onSaveInstanceState.
		if (savedInstanceState != null)
			course = (NewsCourse) savedInstanceState.getSerializable("course");
		baseView = inflater.inflate(R.layout.fragment_new_introduce, null);
		listView = (PullToRefreshListView)baseView.findViewById(R.id.fragment_news_list_view);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		initView();
		return baseView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("course", course);
	}


	private void initView() {

	}


	@Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}


	private void initData() {
		requestCatalogList();
	}

    //获取列表

	private void requestCatalogList()
		{
		NewsApi.courseCatalog(currPage, course.module_id, new AsyncCallback() {
			@Override public void onSuccess(Object obj) {
				listView.onRefreshComplete();
				List<NewsTab> result = (List<NewsTab>)obj;
				if (result.size() > 0) {
					if (isRefresh) {
						if (catalogList != null)
							catalogList.clear();
						// The field is replaced by the result list object itself, so later pull-up
						// pages are appended into that list.
						catalogList = result;
					}
					else {
						catalogList.addAll(result);
					}
					initAdapter();
				}
				else if (currPage == 1) {
					// An empty first page still replaces the list, leaving the adapter with no
					// rows.
					if (catalogList != null)
						catalogList.clear();
					catalogList = result;
					initAdapter();
				}
				else {
					UIUtils.toastShort("无更多数据");
					// An empty later page undoes the pull-up increment, so with currPage at 3 and
					// no data it returns to 2 and the next pull-up asks for page 3 again.
					currPage--;
				}
			}

			@Override public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				listView.onRefreshComplete();
				// Only a failed pull-up rolls the page back; a failed pull-down keeps currPage at
				// 1.
				if (!isRefresh) {
					currPage--;
				}
			}
		});
	}



	private void initAdapter() {
		// The loop does not break, so the last matching title wins; with no match pos keeps its
		// earlier value, initially 0.
		for(int i=0;i<catalogList.size();i++){
			if(course.title != null && course.title.equals(catalogList.get(i).title)){
				pos = i;
			}
		}
		// The adapter is created and bound once; after that it only needs a notify, because it
		// reads the catalogList field on every call and sees reassignment.
		if (adapter == null) {
			adapter = new CatalogAdapter();
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}

	}

	public class CatalogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return catalogList.size();
		}

		@Override
		public NewsTab getItem(int position) {
			return catalogList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView titleTv;
			// New rows store their title TextView as the view tag, and recycled rows read it back
			// instead of searching again.
			if (convertView == null) {
				TextView textView = new TextView(getActivity());
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_news_catalog, null);
				titleTv = (TextView) convertView.findViewById(R.id.item_news_catalog_tv);
				convertView.setTag(titleTv);

			}
			else {
				titleTv = (TextView) convertView.getTag();
			}
			NewsTab tab = getItem(position);
			titleTv.setText(tab.title);
			// Recycled rows are always recoloured, so only the row at pos keeps the highlight
			// colour.
			if(position == pos){
				titleTv.setTextColor(Color.parseColor("#3598FE"));
			}else{
				titleTv.setTextColor(Color.parseColor("#555555"));
			}
			return convertView;
		}
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh list counts header views in the position, so subtracting them gives
		// the catalogList index.
		position -= listView.getRefreshableView().getHeaderViewsCount();
		startActivity(new Intent(getActivity(), NewsVideoAct.class)
				.putExtra("video_url",catalogList.get(position).video_url)
				.putExtra("video_id",catalogList.get(position).id)
				.putExtra("video_banner",catalogList.get(position).cover));
		// The tapped row becomes the highlighted one, and the notify redraws the colours.
		pos = position;
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		currPage = 1;
		isRefresh = true;
		// Clearing and notifying empties the visible list at once, before the page 1 request
		// returns.
		catalogList.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		requestCatalogList();
	}

	@Override public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		currPage++;
		isRefresh = false;
		requestCatalogList();
	}
}
