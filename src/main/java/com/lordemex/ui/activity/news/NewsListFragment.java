/*
 * Shows the AutoItem list fetched for the newInds key in a pull-to-refresh list, and each row
 * opens its item URL in H5Act. onCreateView builds the views. onActivityCreated then loads the
 * list through NewsApi.trainList and registers a broadcast receiver, which onDestroy unregisters.
 * The response callbacks share newsList, isRefresh and currPage with the pull handlers. A
 * pull-down clears and reloads, and each response either replaces or extends newsList before
 * initAdapter hands it to the AutoAdapter. When newInds is "6", a header with finished and
 * unfinished counts is added and filled by NewsApi.testCount, and tapping either count opens
 * NewsTestListAct.
 */
package com.lordemex.ui.activity.news;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.activity.mall.AutoAdapter;
import com.lordemex.ui.bean.entity.AutoItem;
import com.lordemex.ui.bean.entity.Msg;
import com.lordemex.ui.bean.entity.News;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.NewsApi;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * newInds is set by the two-argument constructor and kept in the saved state, so a fragment
 * restored through the no-argument constructor reads it back in onCreateView. The lint check is
 * suppressed for that constructor.
 */
@SuppressLint("ValidFragment")
public class NewsListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    /**
     * Root view inflated in onCreateView; initView looks up every child through it.
     */
    private View baseView;
    private PullToRefreshListView listView;
    private AutoAdapter newsAdapter;
    /**
     * Backing data for the adapter. Responses can replace this reference, so initAdapter passes it
     * to the adapter again on every call.
     */
    private List<AutoItem> newsList = new ArrayList<>();
    private DefaultView defaultView;
    private boolean isRefresh; // 是刷新还是加载更多
    /**
     * Reset to 1 on pull-down and raised on pull-up. It is lowered again when a later page comes
     * back empty. A value of 1 decides whether an empty response shows the empty state or a toast.
     */
    private int currPage = 1;
    private String newInds;
    /**
     * Comes from the constructor or from requestUnRead. When it is non-null, every initAdapter
     * call passes it to the adapter through setIdList.
     */
    private Msg msg;
    private View headView;
    private TextView finishNumTv;
    private TextView noFinishNumTv;
    /**
     * Created once and kept, so onDestroy unregisters the same instance that registerReceivers
     * registered.
     */
    private BroadcastReceiver receiver;

    /**
     * Used when the system recreates the fragment. newInds stays null here and must come back from
     * the saved state before initView, which calls newInds.equals.
     */
    public NewsListFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public NewsListFragment(String newIndex, Msg msg) {
        this.newInds = newIndex;
        this.msg = msg;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved key is read only when no constructor value is set, so a value passed to the
        // two-argument constructor takes precedence.
        if (newInds == null && savedInstanceState != null)
            newInds = savedInstanceState.getString("newInds");
        baseView = inflater.inflate(R.layout.fragment_news, null);
        // The layout is shared with NewsTestListAct (same fragment_news ids); its title view is
        // hidden in this fragment.
        baseView.findViewById(R.id.title).setVisibility(View.GONE);
        initView();
        return baseView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreateView reads back.
        outState.putString("newInds", newInds);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initData needs the views found in initView, and the receiver is
        // registered only after the first requests are sent.
        initTitle();
        initData();
        registerReceivers();
    }

    protected void initTitle() {
    }

    protected void initView() {
        listView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_news_lv);
        // Only the pull-down gesture is enabled on this list.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        // The exam header exists only for "6". Its two count layouts use this fragment as click
        // listener, so taps reach onClick.
        if (newInds.equals("6")) {
            headView = LayoutInflater.from(getActivity()).inflate(R.layout.item_news_exam_head, null);
            // Added here, before initAdapter sets the adapter. The extra header shifts row
            // positions, which onItemClick corrects.
            listView.getRefreshableView().addHeaderView(headView);
            finishNumTv = (TextView) headView.findViewById(R.id.item_news_exam_finish_num_tv);
            noFinishNumTv = (TextView) headView.findViewById(R.id.item_news_exam_no_finish_num_tv);
            headView.findViewById(R.id.item_news_exam_finish_num_layout).setOnClickListener(this);
            headView.findViewById(R.id.item_news_exam_no_finish_num_layout).setOnClickListener(this);
        }
        defaultView = (DefaultView) baseView.findViewById(R.id.fragment_news_default);
    }

    protected void initData() {
        requestNews();
        if (newInds.equals("6")) {
            requestTestCount();
        }
    }

    /**
     * Adds a full-width Banner header 173dp tall; SizeUtils.dip2px converts the height to pixels.
     */
    private void initBannerView() {
        Banner banner = new Banner(getActivity());
        AbsListView.LayoutParams paramsScroll = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dip2px(173.0F));
        banner.setLayoutParams(paramsScroll);
        listView.getRefreshableView().addHeaderView(banner);
    }
    /**
     * The first call creates the adapter and attaches it. Later calls re-pass newsList, because a
     * refresh may point the field at a new list, and then notify the adapter.
     */
    private void initAdapter() {
        if (newsAdapter == null) {
            newsAdapter = new AutoAdapter(getActivity());
            newsAdapter.setAutoItems(newsList);
            if (msg != null) {
                newsAdapter.setIdList(msg);
            }
            listView.setAdapter(newsAdapter);
        } else {
            newsAdapter.setAutoItems(newsList);
            if (msg != null) {
                newsAdapter.setIdList(msg);
            }
            newsAdapter.notifyDataSetChanged();
        }

    }

    private void requestNews() {
        NewsApi.trainList(newInds, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                defaultView.hideView();
                listView.onRefreshComplete();
                List<AutoItem> result = (List<AutoItem>) obj;
                // A non-empty result replaces the list on refresh and appends otherwise; for
                // example, 10 rows plus a 10-row page become 20.
                if (result.size() > 0) {
                    if (isRefresh) {
                        // The old list, which the adapter still holds, is emptied, and the field
                        // then points at the response list.
                        if (newsList != null) {
                            newsList.clear();
                        }
                        newsList = result;
                    } else {
                        newsList.addAll(result);
                    }
                    initAdapter();
                } else {
                    // An empty page 1 shows showView(2), or hides the default view for "6", and
                    // installs the empty list. An empty later page only toasts and steps back; for
                    // example, an empty page 3 leaves currPage at 2.
                    if (currPage == 1) {
                        if (!newInds.equals("6")) {
                            defaultView.showView(2);
                        } else {
                            defaultView.setVisibility(View.GONE);
                        }
                        if (newsList != null) {
                            newsList.clear();
                        }
                        newsList = result;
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
                // Only ret -11 changes the default view; any other failure just ends the refresh
                // indicator.
                if (ret == -11) {
                    if (!newInds.equals("6")) {
                        defaultView.showView(1);
                    } else {
                        defaultView.setVisibility(View.GONE);
                    }
                }
                // Called on both result paths so the pull indicator always stops.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Writes into the header TextViews, which initView creates only when newInds is "6". A null
     * response leaves the counts unchanged.
     */
    public void requestTestCount() {
        NewsApi.testCount(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    News news = (News) obj;
                    finishNumTv.setText(news.completeNums);
                    noFinishNumTv.setText(news.uncompleteNums);
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        currPage = 1;
        isRefresh = true;
        // Emptied at once; the list on screen updates when the response reaches initAdapter.
        newsList.clear();
        requestNews();
        if (newInds.equals("6")) {
            requestTestCount();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        currPage++;
        isRefresh = false;
        requestNews();
    }

    @Override
    public void onClick(View v) {
        // Both open NewsTestListAct with a title and an empty exam extra. The extra's presence
        // puts that screen in exam mode, and the title picks the exam type.
        switch (v.getId()) {
            case R.id.item_news_exam_finish_num_layout:
                startActivity(new Intent(getActivity(), NewsTestListAct.class).putExtra(NewsTestListAct.NEWS_TEST_LIST_TITLE, "已测试的题目").putExtra(NewsTestListAct.NEWS_TEST_LIST_EXAM, ""));
                break;
            case R.id.item_news_exam_no_finish_num_layout:
                startActivity(new Intent(getActivity(), NewsTestListAct.class).putExtra(NewsTestListAct.NEWS_TEST_LIST_TITLE, "未测试的题目").putExtra(NewsTestListAct.NEWS_TEST_LIST_EXAM, ""));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Removes header rows from the position; for example, with two headers, position 2 maps to
        // index 0.
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        if (index >= 0 && index < newsList.size()) {
            // Rows whose data is null do nothing when tapped.
            if (newsList.get(index).data != null) {
                startActivity(new Intent(getActivity(), H5Act.class).putExtra("url", newsList.get(index).data.url));
            }
        }
    }

    /* 重新获取未读消息，全部已读时发出广播 */
	private void requestUnRead() {
		// Stores the fresh unread data in msg and re-runs initAdapter so the adapter gets it
		// through setIdList.
		NewsApi.unRead(new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				msg = (Msg) obj;
				// Sends the broadcast only when both the datum and paper lists are empty.
				if (msg != null && msg.datum.size() == 0 && msg.paper.size() == 0) {
					getActivity().sendBroadcast(new Intent().setAction("com.lordemex.ui.msg_train_read"));
				}
				initAdapter();
			}
		});
	}

    /**
     * Listens on the hosting activity for the adapter-read action; each broadcast triggers
     * requestUnRead.
     */
    private void registerReceivers() {
		if (receiver == null) {
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					switch (intent.getAction()) {
					case "com.lordemex.ui.msg_train_adapter_read":
						requestUnRead();
						break;
					}
				}
			};
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lordemex.ui.msg_train_adapter_read");
		getActivity().registerReceiver(receiver, filter);
	}
    @Override
    public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Unregisters through the activity that registered it.
			getActivity().unregisterReceiver(receiver);
		}
    }
}
