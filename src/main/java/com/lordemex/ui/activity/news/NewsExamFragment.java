/*
 * Hosts a pull-to-refresh list backed by NewsTrainAdapter, which is built from the activity and
 * pos. When pos is 1, a header view is added above the rows. onCreateView inflates the shared
 * layout, hides its title and wires the list through initView. onActivityCreated then runs
 * initTitle and initData, which create and bind the adapter. Tapping any row opens
 * NewsTestListAct.
 */
package com.lordemex.ui.activity.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.view.DefaultView;

/**
 * 新相考试，分为两个fragment，需要用到的通用类
 */
public class NewsExamFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2,AdapterView.OnItemClickListener {

	private View baseView;

	private PullToRefreshListView listView; // 考试和训练列表
	private DefaultView defaultView;

	private NewsTrainAdapter adapter;

	private View headView;

	/**
	 * Set only by the constructor; it picks whether the header is added and is handed to
	 * NewsTrainAdapter. The empty constructor leaves it at 0.
	 */
	private int pos = 0;

	@SuppressLint({"NewApi", "ValidFragment"})
	public NewsExamFragment(){}

	@SuppressLint({"NewApi", "ValidFragment"})
	public NewsExamFragment(int pos){
		this.pos = pos;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.fragment_news, null);
		// The layout is shared with NewsClassroomListAct, and here its title element is hidden.
		baseView.findViewById(R.id.title).setVisibility(View.GONE);
		initView();
		return baseView;
	}
	@Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initTitle();
		initData();
	}

	protected void initTitle(){

	}
	/**
	 * Must run before initData, because initAdapter uses listView; onCreateView runs before
	 * onActivityCreated, which keeps that order.
	 */
	protected void initView(){
		listView = (PullToRefreshListView)baseView.findViewById(R.id.fragment_news_lv);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		defaultView = (DefaultView)baseView.findViewById(R.id.fragment_news_default);
		if(pos == 1){
			// The header is added here, before initAdapter sets the adapter on the same list.
			headView = LayoutInflater.from(getActivity()).inflate(R.layout.item_news_exam_head, null);
			listView.getRefreshableView().addHeaderView(headView);
		}
	}
	protected void initData(){
		requestExam();

	}

	private void requestExam() {
		initAdapter();
	}


	private void initAdapter() {
		if (adapter == null) {
			if(pos == 0){
				adapter = new NewsTrainAdapter(getActivity(),pos);
			}else{
				adapter = new NewsTrainAdapter(getActivity(),pos);
			}
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is not used, so every row, including the header, opens NewsTestListAct with
		// no extras.
		startActivity(new Intent(getActivity(),NewsTestListAct.class));
	}

	@Override public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			if(pos == 0){
			} else {
			}
	}

	@Override public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			if(pos == 0){
			}else{}
	}


}
