/*
 * Shows a paged income and expense list with a filter panel. initData loads page 1 and the filter
 * options. Pulling down reloads page 1 with isRefresh set, and pulling up asks for the next page.
 * requestWithdrawList replaces or appends the rows, and steps page back after an empty later page
 * or a failed load-more. The title's right text opens and closes an animated grid of options;
 * choosing one stores its id in screenId, which every list request sends, and reloads from page 1.
 * Rows are grouped by month, with a header wherever a row's month differs from the row before it.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.adapter.ListAdapter;
import com.lordemex.ui.activity.adapter.ViewHolder;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.bean.entity.IncomeDetail;
import com.lordemex.ui.http.api.PriceApi;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WithdrawListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private WithdrawListAdapter adapter;
    /**
     * 1-based page sent with each list request. It is raised before a load-more request and
     * lowered again when that page fails or comes back empty.
     */
    private int page = 1;
    /**
     * True for a pull-down reload: the next result replaces detailsList instead of being appended,
     * and a failure leaves page at 1.
     */
    private boolean isRefresh = false;
    private DefaultView defaultView;
    /**
     * Rows shown by the adapter; a refresh swaps in the result list object itself rather than
     * copying into this one.
     */
    private List<IncomeDetail> detailsList = new ArrayList<>();

    private BaseTitle title;
    private TextView rightTv;

    /**
     * True while the filter panel is open. The shared onItemClick uses it to tell a grid tap from
     * a list tap. hideWhereLayout's end callback uses it to skip hiding a panel that was reopened
     * mid-animation.
     */
    private boolean isOpen = false;
    private LinearLayout itemBgLayout;
    private GridView itemGridView;
    private RelativeLayout itemLayout;
    private WhereAdapter whereAdapter;
    /**
     * Grid index that WhereAdapter draws highlighted; it starts at the first option.
     */
    private int selectItem = 0;
    private List<IncomeDetail> screenList = new ArrayList<>();
    /**
     * Id of the chosen filter option, sent with every list request; it is 0 until an option is
     * chosen.
     */
    private int screenId = 0;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_withdraw_list);
        listView = (PullToRefreshListView) findViewById(R.id.act_withdraw_lv);
        // BOTH enables pull-down refresh and pull-up loading, which arrive in onPullDownToRefresh
        // and onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);

        defaultView = (DefaultView) findViewById(R.id.act_wallet_list_default_view);
        title = (BaseTitle) findViewById(R.id.title);

        itemBgLayout = (LinearLayout) findViewById(R.id.act_withdraw_list_bg);
        itemBgLayout.setOnClickListener(this);
        itemGridView = (GridView) findViewById(R.id.act_withdraw_list_grid_view);
        // The activity is the item listener for both the list and this grid.
        itemGridView.setOnItemClickListener(this);
        itemLayout = (RelativeLayout) findViewById(R.id.act_withdraw_list_layout);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("收支明细");

        rightTv = title.getRightText();
        rightTv.setText("筛选");

        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select;
                // Flips the selected state and swaps the label between the filter and cancel
                // texts. The panel itself toggles on itemLayout's visibility, not on the selected
                // state.
                if (!rightTv.isSelected()) {
                    select = true;
                } else {
                    select = false;
                }
                rightTv.setSelected(select);
                if (select) {
                    rightTv.setText("取消");
                } else {
                    rightTv.setText("筛选");
                }
                // '取消' 隐藏筛选
                // '筛选' 显示选项框
                if (itemLayout.getVisibility() == View.VISIBLE) {
                    hideWhereLayout();
                } else {
                    showWhereLayout();
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        requestWithdrawList();
        requestScreenList();
    }

    private void requestScreenList() {
        PriceApi.incomeScreen(new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // Replaces the options list. WhereAdapter reads screenList on each call, so the
                // new list shows after the next notifyDataSetChanged.
                screenList = (List<IncomeDetail>) result;
            }
        });
    }


    private void requestWithdrawList() {
        PriceApi.incomeDetailList(page, screenId, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // Stops the pull indicator before the result is handled, whatever the result turns
                // out to be.
                listView.onRefreshComplete();
                List<IncomeDetail> detailList = (List<IncomeDetail>) result;
                // On refresh (isRefresh) the result replaces the list, otherwise it is appended. An
                // empty page 1 shows the empty view and replaces the list with the empty result.
                if (detailList.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    if (isRefresh) {
                        detailsList.clear();
                        detailsList = detailList;
                    } else {
                        detailsList.addAll(detailList);
                    }
                    initAdapter();
                } else {
                    if (page == 1) {
                        defaultView.showView(DefaultView.DEFAULT_NULL_DATA);

                        // An empty first page also clears the shown rows, so an empty filter
                        // result leaves no old entries behind the empty view.
                        if (detailsList != null) detailsList.clear();
                        detailsList = detailList;
                        initAdapter();
                    } else {
                        UIUtils.toastShort("无更多");
                        // Undoes the increment from onPullUpToRefresh. Pulling up from page 3 asks
                        // for 4; an empty answer puts page back to 3, and the next pull asks for 4
                        // again.
                        page--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // A failed refresh leaves page at 1; a failed load-more steps back, as in the
                // empty case.
                if (!isRefresh) {
                    page--;
                }
            }
        });
    }

    private void initAdapter() {
        // The adapter is created once. Later calls pass detailsList again because a refresh may
        // have replaced the list object.
        if (adapter == null) {
            adapter = new WithdrawListAdapter(this, detailsList, R.layout.item_withdraw_view);
            listView.setAdapter(adapter);
        } else {
            adapter.refresh(detailsList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isOpen) {   // 筛选项
            // A grid tap remembers the index for highlighting, takes the option's id, closes the
            // panel and reloads page 1 under the new filter.
            selectItem = position;
            if (screenList != null) {
                screenId = screenList.get(position).id;
            }
            hideWhereLayout();
            onPullDownToRefresh(listView);
            rightTv.setText("筛选");
            rightTv.setSelected(!rightTv.isSelected());
        } else {
            // List positions count the pull-to-refresh header views, so those are subtracted: with
            // one header, position 1 maps to detailsList index 0. Out-of-range results, such as
            // header taps, are ignored.
            position = position - listView.getRefreshableView().getHeaderViewsCount();
            if (detailsList.size() > position && position >= 0)
                startActivity(new Intent(this, WalletBalanceDetail02Act.class).putExtra("income_detail", detailsList.get(position)));
        }
    }

    // 刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        page = 1;
        requestWithdrawList();
    }

    // 加载
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        page += 1;
        requestWithdrawList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the dimmed background closes the panel and resets the title button to its
            // unselected filter label.
            case R.id.act_withdraw_list_bg:
                hideWhereLayout();
                rightTv.setText("筛选");
                rightTv.setSelected(false);
                break;
        }
    }

    public void showWhereLayout() {
        // isOpen is set first, so a hide animation still running will not hide the layout when it
        // ends.
        isOpen = true;
        itemLayout.setVisibility(View.VISIBLE);
        if (isOpen) {
            ViewPropertyAnimator.animate(itemBgLayout).setDuration(250).alpha(1).start();
            ViewPropertyAnimator.animate(itemGridView).setDuration(250).translationY(0).start();
        }
        initItemAdapter();
    }

    public void hideWhereLayout() {
        isOpen = false;
        // Fades the background out and slides the grid up by 150 dp over 250 ms. itemLayout goes
        // GONE only after the fade ends, and only if the panel was not reopened in the meantime.
        ViewPropertyAnimator.animate(itemBgLayout).setDuration(250).alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isOpen) {
                    itemLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
        ViewPropertyAnimator.animate(itemGridView).setDuration(250).translationY(-SizeUtils.dip2px(150)).start();
    }

    private void initItemAdapter() {
        // Built once; reopening the panel just notifies the adapter, so a screenList loaded since
        // then is shown.
        if (whereAdapter == null) {
            whereAdapter = new WhereAdapter();
            itemGridView.setAdapter(whereAdapter);
        } else whereAdapter.notifyDataSetChanged();
    }


    class WhereAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return screenList.size();
        }

        @Override
        public IncomeDetail getItem(int position) {
            return screenList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView nameTv;
            if (convertView == null) {
                // The name TextView is kept as the row's tag, so recycled rows skip findViewById.
                convertView = LayoutInflater.from(WithdrawListAct.this).inflate(R.layout.item_insurnce_list_where, null);
                nameTv = (TextView) convertView.findViewById(R.id.item_ins_list_where_tv);
                convertView.setTag(nameTv);
            } else
                nameTv = (TextView) convertView.getTag();

            IncomeDetail detail = getItem(position);
            nameTv.setText(detail.value);
            // Only the row at selectItem gets the blue border and text; all other rows get the
            // gray outline.
            if (position == selectItem) {
                nameTv.setBackgroundResource(R.drawable.bg_corner_blue_and_line);
                nameTv.setTextColor(getMyColor(R.color.text_color_blue));
            } else {
                nameTv.setBackgroundResource(R.drawable.bg_corner_hollow_gray_02);
                nameTv.setTextColor(getMyColor(R.color.text_color_3));
            }
            return convertView;
        }
    }

    /**
     * 提现列表适配器
     */
    class WithdrawListAdapter extends ListAdapter<IncomeDetail> {
        // yyyy年M月
        SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy年M月");
        // yyyy年MM月dd日
        SimpleDateFormat contentFormat = new SimpleDateFormat("yyyy年MM月dd日");

        public WithdrawListAdapter(Context ctx, List<IncomeDetail> list, int layout) {
            super(ctx, list, layout);
        }

        /**
         * create_at is in seconds and is multiplied by 1000L into milliseconds before formatting.
         * The long literal makes the multiplication run in long arithmetic. titleFormat gives year
         * and month for headers, and contentFormat gives the full day for each row.
         */
        @Override
        public void setViewData(ViewHolder holder, IncomeDetail data) {
            // 当前position
            int pos = holder.getPos();
            // 当前条目的月份
            String currentTime = titleFormat.format(data.create_at * 1000L) + "";
            // 上一条目的月份
            String prevTitleTime;
            // Row 0 compares against a single space, which never equals a formatted month, so the
            // first row always gets a header. For rows dated May, May, April, headers appear on
            // rows 0 and 2.
            if (pos - 1 >= 0) {
                prevTitleTime = titleFormat.format(getItem(pos - 1).create_at * 1000L);
            } else {
                prevTitleTime = " ";
            }
            TextView titleTimeTv = (TextView) holder.getView(R.id.item_withdraw_title_time_tv);
            TextView bgTv = (TextView) holder.getView(R.id.item_withdraw_bg_tv);
            // 月份不同时显示月份标题
            if (!currentTime.equals(prevTitleTime)) {
                titleTimeTv.setVisibility(View.VISIBLE);
                titleTimeTv.setText(titleFormat.format(data.create_at * 1000L));

                // The bgTv spacer separates a new month group from the group above. It is hidden
                // on the very first row and on rows that continue the same month.
                if (pos == 0) // 第一条
                    bgTv.setVisibility(View.GONE);
                else
                    bgTv.setVisibility(View.VISIBLE);
            } else {
                titleTimeTv.setVisibility(View.GONE);
                bgTv.setVisibility(View.GONE);
            }

            TextView titleNameTv = (TextView) holder.getView(R.id.item_withdraw_title_tv);
            // A non-empty flag is prefixed as blue #flag# text rendered through Html.fromHtml;
            // otherwise only the remark is shown.
            if (!TextUtils.isEmpty(data.flag))
                titleNameTv.setText(Html.fromHtml("<font color='#4990E2'>#" + data.flag + "#</font> " + data.remark));
            else
                titleNameTv.setText(data.remark);
            TextView statusTv = (TextView) holder.getView(R.id.item_withdraw_status_tv);
            if (data.status == 3)
                statusTv.setVisibility(View.VISIBLE);
            else statusTv.setVisibility(View.GONE);
            holder.setText(R.id.item_withdraw_time_tv, contentFormat.format(data.create_at * 1000L));
            TextView moneyTv = (TextView) holder.getView(R.id.item_withdraw_money_tv);
            // The sign is read from the text. A leading minus colors the amount #EC4918; anything
            // else, including zero or a plus sign, gets #4990E2.
            if (data.money.startsWith("-")) {//支出
                moneyTv.setTextColor(Color.parseColor("#EC4918"));
            } else {
                moneyTv.setTextColor(Color.parseColor("#4990E2"));
            }
            moneyTv.setText(data.money);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter panel first, and only leaves the screen when the panel is
        // already closed.
        if (isOpen) {
            hideWhereLayout();
            rightTv.setText("筛选");
            rightTv.setSelected(!rightTv.isSelected());
        } else {
            super.onBackPressed();
        }
    }
}
