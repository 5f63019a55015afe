/*
 * Shows the user's collected articles and videos as a paged list, with an edit mode for picking
 * and deleting entries. Pull-down and pull-up set currPage and isRefresh and call
 * requestCollectList, whose reply replaces or extends insGoods; the adapter reads insGoods
 * directly, so adapterData only has to attach it once and then redraw. The title's right text
 * toggles isSelect, and while it is on, row taps add or remove entries in dataMap and the delete
 * button sends their ids through UserApi.delCollect. A successful delete clears the picks, reloads
 * page one and leaves edit mode.
 */
package com.lordemex.ui.activity.mine.collect;

import android.content.Intent;
import android.text.TextUtils;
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
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.news.NewsVideoAct;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.InsApi;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CollectListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private PullToRefreshListView collectListView;
    private DefaultView collectDefault;//默认图
    /**
     * rightTv is the title's edit/cancel toggle; delTv is the delete button, shown only in edit
     * mode and labelled with the number of picks.
     */
    private TextView rightTv,delTv;
    //数据
    private boolean isRefresh = false;
    private int currPage = 1;
    private CollectListAdapter adapter;
    private List<Goods> insGoods = new ArrayList<>();

    /**
     * True while edit mode is on; row taps then toggle picks instead of opening the item, and each
     * row shows a checkbox.
     */
    private boolean isSelect = false;
    /**
     * Picked entries keyed by Goods.id, so picks survive paging and reloads and an id can be
     * picked only once. Cancelling edit mode keeps them; only a successful delete clears them.
     */
    private Map<String, Goods> dataMap = new HashMap<>();
    /**
     * Buffer reused for the comma-joined id list; it is emptied after each delete request.
     */
    private StringBuilder sb = new StringBuilder();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_collect_list);

        collectListView = (PullToRefreshListView) findViewById(R.id.fragment_collection_lv);
        collectListView.setOnItemClickListener(this);
        collectListView.setOnRefreshListener(this);
        collectListView.setMode(PullToRefreshBase.Mode.BOTH);
        //默认主页
        collectDefault = (DefaultView) findViewById(R.id.fragment_collect_default_tv);
        collectDefault.showView(DefaultView.DEFAULT_NULL_COLLECT);

        delTv = (TextView) findViewById(R.id.act_collect_list_del_tv);
        delTv.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("我的收藏");
        // The selected state of rightTv is the flag this toggle flips; requestDelCollect resets it
        // so the next tap enters edit mode again.
        rightTv = registerTitleRightText("编辑", new View.OnClickListener() {//右上角功能回调
            @Override
            public void onClick(View v) {
                rightTv.setSelected(!rightTv.isSelected());
                if (rightTv.isSelected()) {//选择
                    rightTv.setText("取消");
                    isSelect = true;

                    // Picks from an earlier edit session still count, since cancel leaves dataMap
                    // as it is; e.g. pick three rows, cancel, then edit again and the button reads
                    // 删除(3).
                    if (dataMap.size() > 0) {
                        delTv.setText("删除(" + dataMap.size() + ")");
                    } else {
                        delTv.setText("删除(0)");
                    }

                    delTv.setVisibility(View.VISIBLE);
                } else {
                    isSelect = false;
                    rightTv.setText("编辑");

                    delTv.setVisibility(View.GONE);
                }

                // Redraw so every row shows or hides its checkbox for the new mode.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }).getRightText();
    }

    @Override
    protected void initData() {
        super.initData();
        requestCollectList();
    }

    private void requestCollectList() {
        InsApi.collectList(currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                collectListView.onRefreshComplete();
                List<Goods> insG = (List<Goods>) obj;
                UIUtils.dismissLoadingDialog();
                if (insG.size() > 0) {
                    collectDefault.setVisibility(View.GONE);
                    // A reload empties the previous list and takes the new page's list as
                    // insGoods; the adapter sees it because it reads the field itself.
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
                    // An empty page one shows the empty state and clears the rows. An empty later
                    // page shows a toast and steps currPage back, so the next pull-up retries that
                    // page.
                    if (currPage == 1) {
                        collectDefault.setVisibility(View.VISIBLE);
                        if (insGoods != null) {
                            insGoods.clear();
                        }

                        insGoods = insG;

                        adapterData();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                collectListView.onRefreshComplete();
                // A failed page load undoes the pull-up increment; a failed reload leaves currPage
                // at 1.
                if (!isRefresh && currPage > 1) {
                    currPage--;
                }
            }
        });
    }

    /**
     * 刷新数据
     */
    private void adapterData() {
        // The adapter is attached only once; it reads insGoods itself, so later calls only redraw.
        if (adapter == null) {
            adapter = new CollectListAdapter();
            collectListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's header views are counted in position, so they are subtracted to get the index
        // into insGoods.
        int index = position - collectListView.getRefreshableView().getHeaderViewsCount();
        if (isSelect) {
            // Toggle the tapped row's id in dataMap and update the count on the delete button.
            if (dataMap.containsKey(insGoods.get(index).id)) {
                dataMap.remove(insGoods.get(index).id);
                delTv.setText("删除(" + dataMap.size() + ")");
            } else {
                dataMap.put(insGoods.get(index).id, insGoods.get(index));
                delTv.setText("删除(" + dataMap.size() + ")");
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            Goods s = insGoods.get(index);
            // Outside edit mode, type 1 opens its url in H5Act and type 2 opens the video screen
            // with its url, id and cover; any other type does nothing.
            if (s.type == 1) {
                startActivity(new Intent(CollectListAct.this, H5Act.class).putExtra("url", s.url));
            } else if (s.type == 2) {
                startActivity(new Intent(CollectListAct.this, NewsVideoAct.class).putExtra("video_url", s.video_url).putExtra("video_id", s.id).putExtra("video_banner", s.cover));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_collect_list_del_tv:
                // Join the picked ids with commas; e.g. ids 7 and 9 give "7,9," and the trailing
                // comma is cut to send "7,9". The order follows HashMap iteration, not the order
                // of picking.
                for (Goods goods : dataMap.values()) {
                    sb.append(goods.id);
                    sb.append(",");
                }

                // With no picks the buffer stays empty and only a toast is shown.
                if (TextUtils.isEmpty(sb)) {
                    UIUtils.toastShort("没有需要删除的收藏内容");
                } else {
                    requestDelCollect(sb.substring(0, sb.length() - 1));
                    // Clear the buffer so the next delete does not resend these ids.
                    sb.setLength(0);
                }
                break;
        }
    }

    private void requestDelCollect(String ids) {
        UserApi.delCollect(ids, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Picks are dropped before the reload so the redrawn rows show no checks.
                dataMap.clear();
                onPullDownToRefresh(collectListView);
                UIUtils.toastShort("删除成功");

                isSelect = false;
                rightTv.setText("编辑");
                delTv.setVisibility(View.GONE);
                rightTv.setSelected(false);

            }
        });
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
     * Adapter over the activity's insGoods that reads isSelect and dataMap from the activity on
     * each draw, so it keeps no list of its own.
     */
    public class CollectListAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater.from(CollectListAct.this);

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
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_collect_course_list, null);
                viewHolder = new ViewHolder();
                viewHolder.coverImg = (ImageView) convertView.findViewById(R.id.item_collect_course_bg_icon);
                viewHolder.selectImg = (ImageView) convertView.findViewById(R.id.item_collect_course_is_select);
                viewHolder.videoImg = (ImageView) convertView.findViewById(R.id.item_news_view_video);
                viewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_collect_course_title_tv);
                viewHolder.readTv = (TextView) convertView.findViewById(R.id.item_collect_course_read_tv);
                viewHolder.commTv = (TextView) convertView.findViewById(R.id.item_collect_course_comm_tv);
                viewHolder.newsTv = (TextView) convertView.findViewById(R.id.item_collect_course_news_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Goods ins = getItem(position);

            // The checkbox is shown only in edit mode, and it is checked when the row's id is in
            // dataMap.
            if (isSelect) {
                viewHolder.selectImg.setVisibility(View.VISIBLE);
                if (dataMap.containsKey(ins.id)) {
                    viewHolder.selectImg.setImageResource(R.mipmap.icon_me_item_checkbox_select);
                } else {
                    viewHolder.selectImg.setImageResource(R.mipmap.icon_me_item_checkbox_normal);
                }
            } else {
                viewHolder.selectImg.setVisibility(View.GONE);
            }

            ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            viewHolder.titleTv.setText(ins.title);
            // Type 2 (video) sums real_views and base_views and shows the play icon with cover;
            // type 1 sums checks and real_checks and uses thumb. E.g. "12" and "" give 12 + 0 =
            // 12, shown as 12观看. Other types blank the count, icon and image so a recycled row
            // keeps none of its old content.
            if (ins.type == 2) {
                viewHolder.readTv.setText((toCount(ins.real_views) + toCount(ins.base_views)) + "观看");
                viewHolder.videoImg.setVisibility(View.VISIBLE);
                x.image().bind(viewHolder.coverImg, ins.cover, imageOptions);
            } else if (ins.type == 1) {
                viewHolder.readTv.setText((toCount(ins.checks) + toCount(ins.real_checks)) + "观看");
                viewHolder.videoImg.setVisibility(View.GONE);
                x.image().bind(viewHolder.coverImg, ins.thumb, imageOptions);
            } else {
                viewHolder.readTv.setText("");
                viewHolder.videoImg.setVisibility(View.GONE);
                viewHolder.coverImg.setImageDrawable(null);
            }

            // The tag label is shown only when nr_tag has text.
            if (!TextUtils.isEmpty(ins.nr_tag)) {
                viewHolder.newsTv.setVisibility(View.VISIBLE);
                viewHolder.newsTv.setText(ins.nr_tag);
            } else {
                viewHolder.newsTv.setVisibility(View.GONE);
            }
            viewHolder.commTv.setText(ins.comments+"评");
            return convertView;
        }

        class ViewHolder {
            ImageView coverImg, selectImg, videoImg;
            TextView titleTv, readTv, commTv, newsTv;
        }

    }

    /**
     * Null or empty text counts as 0; other text is parsed with Integer.valueOf, which throws
     * NumberFormatException for non-numeric input.
     */
    private static int toCount(String value) {
        return TextUtils.isEmpty(value) ? 0 : Integer.valueOf(value);
    }
}
