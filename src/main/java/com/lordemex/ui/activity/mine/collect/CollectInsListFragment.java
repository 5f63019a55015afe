/*
 * Shows the user's collected goods as a paged list that loads more on pull-up and reloads from
 * page one on pull-down. onCreateView inflates the layout and wires the list, onActivityCreated
 * makes the first request, and each InsApi.collect reply either replaces or extends insGoods
 * before adapterData passes that list to the adapter. isRefresh and currPage are shared between
 * the pull callbacks and the reply handler, so each pull sets them before its request goes out.
 * Tapping a row opens that item's goods_url in H5Act.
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
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.InsApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CollectInsListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private View baseView;
    private PullToRefreshListView collectListView;
    private DefaultView collectDefault;//默认图

    /**
     * Set by the pull callbacks; true makes the next reply replace the list instead of appending
     * to it. It starts false, so the first load appends onto the empty list.
     */
    private boolean isRefresh = false;
    /**
     * Page number sent with the next request, starting at 1; pull-up raises it and pull-down
     * resets it to 1.
     */
    private int currPage = 1;

    private CollectAdapter insAdapter;
    /**
     * Backing list for the adapter. The adapter holds this same reference, so whenever the field
     * is replaced the new list must be passed on through adapterData.
     */
    private List<Goods> insGoods = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.act_collect, null);
        initView();
        return baseView;
    }

    private void initView() {
        //列表
        collectListView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_collection_lv);
        collectListView.setOnItemClickListener(this);
        collectListView.setOnRefreshListener(this);
        // BOTH turns on the pull-down gesture (reload) and the pull-up gesture (next page), which
        // arrive in the two onPull methods below.
        collectListView.setMode(PullToRefreshBase.Mode.BOTH);
        //默认主页
        collectDefault = (DefaultView) baseView.findViewById(R.id.fragment_collect_default_tv);
        // The empty-state view is prepared here but is only made visible when page one comes back
        // empty.
        collectDefault.showView(DefaultView.DEFAULT_NULL_COLLECT);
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
        InsApi.collect(currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The pull indicator is stopped first, whatever the reply holds.
                collectListView.onRefreshComplete();
                List<Goods> insG = (List<Goods>) obj;
                UIUtils.dismissLoadingDialog();
                if (insG.size() > 0) {
                    collectDefault.setVisibility(View.GONE);
                    // On a reload the old list is emptied and then dropped for the fresh page, so
                    // no rows from before the pull remain.
                    if (isRefresh) {
                        if (insGoods != null) {
                            insGoods.clear();
                        }

                        insGoods = insG;
                    } else {
                        insGoods.addAll(insG);
                    }

                    adapterData();
                } else {
                    // An empty page one means nothing is collected: show the empty state and swap
                    // in the empty list so the adapter draws zero rows.
                    if (currPage == 1) {
                        collectDefault.setVisibility(View.VISIBLE);
                        if (insGoods != null) {
                            insGoods.clear();
                        }

                        insGoods = insG;

                        adapterData();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        // Undo the pull-up increment so the next pull-up asks for the same page
                        // again; e.g. currPage 3 comes back empty, drops to 2, and the next
                        // pull-up requests 3 once more.
                        currPage--;
                    }
                }
            }
        });
    }

    /**
     * 刷新数据
     */
    private void adapterData() {
        // The first data creates and attaches the adapter; later calls pass the possibly new list
        // reference and redraw.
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
        // List positions include the list's header views, so their count is subtracted to get the
        // data index; the bound check ignores positions past the end of the data.
        int index = position - collectListView.getRefreshableView().getHeaderViewsCount();
        if (index < insGoods.size()) {
            startActivity(new Intent(getActivity(), H5Act.class).putExtra("url", insGoods.get(index).goods_url));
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
     * Adapter over the goods list given through setInsGoods; it keeps that reference rather than a
     * copy.
     */
    public class CollectAdapter extends BaseAdapter {
        private List<Goods> insGoods = new ArrayList<>();
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        public void setInsGoods(List<Goods> insGoods) {
            this.insGoods = insGoods;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // View-holder reuse: child views are looked up only when a row is first inflated, and
            // recycled rows read them back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_goods_list_02, null);
                viewHolder = new ViewHolder();
                viewHolder.coverImg = (ImageView) convertView.findViewById(R.id.item_goods_list_02_img);
                viewHolder.insTitleTv = (TextView) convertView.findViewById(R.id.item_goods_list_02_name);
                viewHolder.titleBgTv = (TextView) convertView.findViewById(R.id.select_ins_tv);
                viewHolder.insContextTv = (TextView) convertView.findViewById(R.id.item_goods_list_02_context);
                viewHolder.insPriceTv = (TextView) convertView.findViewById(R.id.item_goods_list_02_price_01);
                viewHolder.insBackPriceTv = (TextView) convertView.findViewById(R.id.item_goods_list_02_extra);
                viewHolder.noShowTv = (TextView) convertView.findViewById(R.id.item_goods_list_02_price_04);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Goods ins = getItem(position);

            // noShowTv is hidden on every row.
            viewHolder.noShowTv.setVisibility(View.GONE);

            // titleBgTv is shown only on the first row, and is hidden explicitly elsewhere because
            // a recycled row may still have it visible.
            if (position == 0) {
                viewHolder.titleBgTv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.titleBgTv.setVisibility(View.GONE);
            }

            // Covers are cropped and stretched to fill the image view through xUtils image
            // binding.
            ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            x.image().bind(viewHolder.coverImg, ins.cover_img, imageOptions);
            viewHolder.insTitleTv.setText(ins.title);
            viewHolder.insContextTv.setText(ins.sub_title);
            viewHolder.insPriceTv.setText(ins.price);
            viewHolder.insBackPriceTv.setText(ins.commission_text);

            return convertView;
        }

        class ViewHolder {
            ImageView coverImg;     //封面
            TextView insTitleTv;    //名称
            TextView titleBgTv;     //标题框
            TextView insContextTv;  //副标题
            TextView insPriceTv;    //价格
            TextView insBackPriceTv;//返现
            TextView noShowTv;
        }


    }

}
