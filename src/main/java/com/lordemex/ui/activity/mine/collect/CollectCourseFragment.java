/*
 * Lists the user's favourite courses page by page through InsApi.collectCourse and opens a tapped
 * course in NewsVideoAct with its video url, cover and id. Pull-down sets isRefresh and page 1 so
 * the next result replaces the list. Pull-up moves to the next page so the result is appended. The
 * success callback merges results into insGoods and passes that list to the inner CollectAdapter,
 * which keeps the reference and draws each row. The first request is sent from onActivityCreated,
 * after onCreateView has found the views the callback uses.
 */
package com.lordemex.ui.activity.mine.collect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.activity.news.NewsVideoAct;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.http.api.InsApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 课程收藏
 */
public class CollectCourseFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private View baseView;
    private PullToRefreshListView collectListView;
    private DefaultView collectDefault;
    private CollectAdapter insAdapter;
    /**
     * Starts false, so the first page is appended to the empty list rather than replacing it.
     */
    private boolean isRefresh = false;
    /**
     * 1-based page number; reduced by one when a pull-up returns an empty page.
     */
    private int currPage = 1;
    private List<Goods> insGoods = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.act_collect, null);
        initView();
        return baseView;
    }

    private void initView() {
        collectListView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_collection_lv);
        collectListView.setOnItemClickListener(this);
        collectListView.setOnRefreshListener(this);
        collectListView.setMode(PullToRefreshBase.Mode.BOTH);
        collectDefault = (DefaultView) baseView.findViewById(R.id.fragment_collect_default_tv);
        // Configures the placeholder for an empty favourites list; visibility is toggled by
        // results.
        collectDefault.showView(DefaultView.DEFAULT_NULL_COLLECT); //收藏暂空
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        requestCollectList();
    }

    private void requestCollectList() {
        InsApi.collectCourse(currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Closes the pull indicator whichever branch follows.
                collectListView.onRefreshComplete();
                List<Goods> insG = (List<Goods>) obj;
                UIUtils.dismissLoadingDialog();
                if (insG.size() > 0) {
                    collectDefault.setVisibility(View.GONE);
                    if (isRefresh) {
                        if (insGoods != null) {
                            insGoods.clear();
                        }
                        // The field now refers to the callback's list; the adapter still has the
                        // old, cleared list until adapterData passes this one.
                        insGoods = insG;
                    } else {
                        insGoods.addAll(insG);
                    }
                    adapterData();
                } else {
                    // An empty first page shows the placeholder and installs the empty list; on a
                    // later page it only reports no more data.
                    if (currPage == 1) {
                        collectDefault.setVisibility(View.VISIBLE);
                        if (insGoods != null) {
                            insGoods.clear();
                        }
                        insGoods = insG;//刷新数据
                        adapterData();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        // Example: a pull-up from page 3 asks for 4, gets nothing, and goes back
                        // to 3.
                        currPage--;
                    }
                }
            }
        });
    }

    private void adapterData() {
        // The adapter is built once and attached; afterwards only its list is swapped and redrawn.
        if (insAdapter == null) {
            insAdapter = new CollectAdapter();
            insAdapter.setInsGoods(insGoods);
            collectListView.setAdapter(insAdapter);
        } else {
            insAdapter.setInsGoods(insGoods);
            insAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts header rows from the ListView position, then bounds-checks the index against
        // insGoods.
        int index = position - collectListView.getRefreshableView().getHeaderViewsCount();
        if (index >= 0 && index < insGoods.size()) {
            startActivity(new Intent(getActivity(), NewsVideoAct.class)
                    .putExtra("video_url", insGoods.get(index).video_url)
                    .putExtra("video_banner", insGoods.get(index).cover)
                    .putExtra("video_id", insGoods.get(index).id));
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        requestCollectList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        currPage += 1;
        requestCollectList();
    }

    /**
     * Holds the row's child views so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView coverImg;
        TextView titleTv;
        TextView readTv;
        TextView commTv;
        TextView titleBgTv;
    }

    public class CollectAdapter extends BaseAdapter {
        /**
         * Holds whatever list setInsGoods last passed, not a copy, so clearing the fragment's list
         * also empties this one.
         */
        private List<Goods> insGoods = new ArrayList<>();
        private LayoutInflater inflater;

        public CollectAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        public void setInsGoods(List<Goods> list) {
            this.insGoods = list;
        }

        @Override
        public int getCount() {
            return insGoods.size();
        }

        @Override
        public Goods getItem(int position) {
            return insGoods.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when rows shift.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_collect_course, null);
                viewHolder = new ViewHolder();
                viewHolder.coverImg = (ImageView) convertView.findViewById(R.id.item_collect_course_bg_icon);
                viewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_collect_course_title_tv);
                viewHolder.readTv = (TextView) convertView.findViewById(R.id.item_collect_course_read_tv);
                viewHolder.commTv = (TextView) convertView.findViewById(R.id.item_collect_course_comm_tv);
                viewHolder.titleBgTv = (TextView) convertView.findViewById(R.id.select_ins_tv);
                // The holder rides on the row view and is read back on reuse.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Goods ins = getItem(position);
            // Only the first row shows the heading view; others must hide it explicitly, because a
            // recycled first row would otherwise keep it visible.
            if (position == 0) {
                viewHolder.titleBgTv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.titleBgTv.setVisibility(View.GONE);
            }

            // Crops and stretches the cover to fill the image view's bounds.
            ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            x.image().bind(viewHolder.coverImg, ins.cover, imageOptions);
            viewHolder.titleTv.setText(ins.title);
            // The two counts are added as numbers before the text is appended, since + runs left
            // to right: 12 real and 30 base views give "42观看".
            viewHolder.readTv.setText(Integer.valueOf(ins.real_views) + Integer.valueOf(ins.base_views) + "观看");
            viewHolder.commTv.setText(ins.comments + "评");

            return convertView;
        }
    }
}
