/*
 * Shows a paged list of gift insurance products fetched through InsApi. It also has a company
 * filter panel that slides down under the title bar, and a count of today's remaining chances.
 * Pull-down resets to page 1 and pull-up moves to the next page; both run initData again, which
 * requests the product page, the company list and the remaining count. The list callback either
 * replaces or appends to insGoods according to isRefresh, and both adapters read insGoods and
 * itemCompanys directly. The gift and buy buttons need a login and a non-zero
 * item.today_remaining; after a share, a broadcast sends an action report with the id and time
 * saved when sharing began.
 */
package com.lordemex.ui.activity.mall.insurance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.GiveIns;
import com.lordemex.ui.bean.entity.Item;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.ActionApi;
import com.lordemex.ui.http.api.InsApi;
import com.lordemex.ui.thirdparty.share.ShareUtils;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class GiveInsuranceListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener, View.OnClickListener {

    private PullToRefreshListView giveInsView;
    private GiveInsAdapter adapter;
    private DefaultView defaultView;
    private BaseTitle baseTitle;
    private BroadcastReceiver receiver;
    /**
     * Seconds since the epoch, taken when a share starts; it is appended to the share URL and sent
     * again with the share action report, so both carry the same value.
     */
    private long time;
    /**
     * Latest remaining-chances result; it stays null until requestNumber succeeds, and both submit
     * listeners treat null the same as zero chances left.
     */
    private Item item;
    private TextView insHintTv;
    private RelativeLayout insHintLayout;
    /**
     * market_id of the product last shared, cast to int when the share broadcast triggers the
     * action report.
     */
    private long id;
    private String company_id;  //公司ID  全部为空
    /**
     * Set by the pull callbacks before each request; tells the list response whether to replace
     * insGoods or append to it.
     */
    private boolean isRefresh = false;
    /**
     * One-based page number; pull-up increments it before requesting, and the list callbacks step
     * it back when a later page comes back empty or fails.
     */
    private int currPage = 1;
    private List<GiveIns> insGoods = new ArrayList<>();
    private List<Item> itemCompanys = new ArrayList<>();
    private RelativeLayout itemLayout;
    private LinearLayout itemBgLayout;
    private GridView itemGridView;
    private boolean isOpen = false;//筛选是否打开
    private WhereAdapter whereAdapter;
    /**
     * Index in itemCompanys that the filter grid highlights; it starts at 0, so the first entry is
     * highlighted before any choice is made.
     */
    private int selectItem = 0;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_give_insurance_list);
        giveInsView = (PullToRefreshListView) findViewById(R.id.act_give_insurance_list_view);
        giveInsView.setOnItemClickListener(this);
        giveInsView.setOnRefreshListener(this);
        // BOTH enables the pull-down callback (refresh) and the pull-up callback (next page).
        giveInsView.setMode(PullToRefreshBase.Mode.BOTH);

        defaultView = (DefaultView) findViewById(R.id.act_give_insurance_default_view);
        // The empty-data view stays up until a non-empty first page arrives.
        defaultView.showView(DefaultView.DEFAULT_NULL_DATA);

        itemLayout = (RelativeLayout) findViewById(R.id.act_give_insurance_where_layout);
        itemBgLayout = (LinearLayout) findViewById(R.id.act_give_insurance_bg);
        itemGridView = (GridView) findViewById(R.id.act_give_insurance_grid_view);
        // The grid shares this activity's onItemClick with the product list; isOpen decides
        // whether a tap is handled.
        itemGridView.setOnItemClickListener(this);
        itemBgLayout.setOnClickListener(this);
        // The panel starts hidden: the backdrop is transparent and the grid sits 200dp above its
        // place, which showWhereLayout animates back to 0.
        itemBgLayout.setAlpha(0);
        itemGridView.setTranslationY(-SizeUtils.dip2px(200));

        insHintTv = (TextView) findViewById(R.id.act_give_insurance_hint);

        insHintLayout = (RelativeLayout) findViewById(R.id.act_give_insurance_layout);

        findViewById(R.id.act_give_insurance_icon).setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = (BaseTitle) findViewById(R.id.title);
        setTitleContent("赠险");
        registerTitleBack();
        // The right title text toggles the panel according to itemLayout's visibility, not isOpen,
        // so a panel that is still fading out counts as open.
        registerTitleRightText("全部", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemLayout.getVisibility() == View.VISIBLE) {
                    hideWhereLayout();
                } else {
                    showWhereLayout();
                }
            }
        });
        // On API 17 and higher the right title text gets a trailing icon with 5dp padding; older
        // versions show only the text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            baseTitle.getRightText().setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_main_title_black), null);
            baseTitle.getRightText().setCompoundDrawablePadding(SizeUtils.dip2px(5));
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Both refresh callbacks call initData again, so every request here repeats on each pull.
        requestGiveIns();
        requestCompany();
        requestNumber();
        registerReceiver();
    }

    /**
     * Requests page currPage for company_id, where null stands for every company, and merges the
     * result into insGoods.
     */
    private void requestGiveIns() {
        InsApi.giveInsList(company_id, currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                giveInsView.onRefreshComplete();
                List<GiveIns> insG = (List<GiveIns>) obj;
                UIUtils.dismissLoadingDialog();
                // For a non-empty page, a refresh clears the old list and takes the response list
                // in its place; otherwise the page is appended, so two pages of 10 give 20 rows.
                if (insG.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    insHintLayout.setVisibility(View.VISIBLE);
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
                    // An empty first page means there is no data, so the empty view replaces the
                    // hint. An empty later page undoes the increment, so the next pull-up asks for
                    // the same page again.
                    if (currPage == 1) {
                        defaultView.setVisibility(View.VISIBLE);
                        insHintLayout.setVisibility(View.GONE);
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
                giveInsView.onRefreshComplete();
                // A failed load-more rolls currPage back by one; a failed refresh leaves it at 1.
                if (!isRefresh && currPage > 1) {
                    currPage--;
                }
            }
        });
    }

    private void requestCompany() {
        InsApi.giveCompany(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // WhereAdapter reads this field directly, so the new list shows once
                // initItemAdapter runs the next time the panel opens.
                itemCompanys = (List<Item>) obj;
            }
        });
    }

    private void requestNumber() {
        InsApi.remaing(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Kept in a field because both submit listeners check today_remaining, not just
                // the hint text.
                item = (Item) obj;
                if (item != null) {
                    insHintTv.setText("您今天还有" + item.today_remaining + "次赠送和投保的机会");
                }
            }
        });
    }

    /**
     * The adapter is created with the first result and only notified after that; it reads the
     * insGoods field, so replacing the list object still shows up.
     */
    private void adapterData() {
        if (adapter == null) {
            adapter = new GiveInsAdapter();
            giveInsView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shared by every row's gift button; the row's GiveIns comes from the tag that getView sets.
     */
    View.OnClickListener giveSubmitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (App.getsInstance().isLogin()) {
                if (item == null || item.today_remaining == 0) {
                    UIUtils.toastShort("您今天的机会已用完，请明天再来吧！！");
                } else {
                    GiveIns ins = (GiveIns) v.getTag();
                    if (ins != null) {
                        final String shareTitle = ins.title;
                        final String shareContent = ins.sub_title;
                        // Stored in a field because the share broadcast later reports this same
                        // timestamp.
                        time = System.currentTimeMillis() / 1000;
                        final String shareUrl = ins.share_url + "&time=" + time;
                        final String sharePic = ins.list_img;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ShareUtils.Builder()
                                        .setTitle(shareTitle)
                                        .setShareText(isNotNull(shareContent) ? shareContent : shareTitle)
                                        .setUrl(shareUrl)
                                        .setImageUrl(sharePic)
                                        .build()
                                        .share(GiveInsuranceListAct.this, new int[]{1, 2});
                            }
                        });
                        // Saved for the action report that the share broadcast triggers.
                        id = ins.market_id;
                    }
                }
            } else {
                App.getsInstance().goLogin();
            }
        }
    };

    /**
     * One instance is shared by all rows: images are cropped and stretched to fill the view.
     */
    ImageOptions imageOptions = new ImageOptions.Builder()
            .setCrop(true)
            .setImageScaleType(ImageView.ScaleType.FIT_XY)
            .build();

    /**
     * Opens the row's product_url, taken from the tag, in H5Act, behind the same login and
     * remaining-chances check as the gift button.
     */
    View.OnClickListener insSubmitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (App.getsInstance().isLogin()) {
                if (item == null || item.today_remaining == 0) {
                    UIUtils.toastShort("您今天的机会已用完，请明天再来吧！！");
                } else {
                    String url = (String) v.getTag();
                    startActivity(new Intent(GiveInsuranceListAct.this, H5Act.class).putExtra("url", url));
                }
            } else {
                App.getsInstance().goLogin();
            }
        }
    };

    /**
     * Acts only while the filter panel is open, so taps on product rows are ignored. A company tap
     * sets the title label and company_id, closes the panel and reloads from page 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isOpen) {
            selectItem = position;
            if (itemCompanys != null) {
                baseTitle.getRightText().setText(itemCompanys.get(position).name);
                company_id = itemCompanys.get(position).id;
            }
            hideWhereLayout();
            // Calling the pull-down callback directly resets to page 1 in replace mode and runs
            // initData again.
            onPullDownToRefresh(giveInsView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_give_insurance_icon: {  //提示
                UIUtils.alert(this, "提示", "每次赠送仅供一位客户领取", "我知道了", null, null, null);
                break;
            }
            case R.id.act_give_insurance_bg: {
                hideWhereLayout();
                break;
            }
        }
    }

    /**
     * isOpen is set first so that onItemClick and onBackPressed treat the panel as open at once;
     * the backdrop fades in and the grid slides down over 250ms.
     */
    public void showWhereLayout() {
        isOpen = true;
        itemLayout.setVisibility(View.VISIBLE);
        if (isOpen) {
            ViewPropertyAnimator.animate(itemBgLayout).setDuration(250).alpha(1).start();
            ViewPropertyAnimator.animate(itemGridView).setDuration(250).translationY(0).start();
        }
        // Notifying the grid here makes the highlight follow the current selectItem and picks up a
        // newer company list.
        initItemAdapter();
    }

    /**
     * isOpen is cleared first; the layout is set GONE only at the end of the fade if the panel was
     * not reopened meanwhile, so a quick reopen is not hidden.
     */
    public void hideWhereLayout() {
        isOpen = false;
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
        // Moves the grid back to the same 200dp offset set in initView.
        ViewPropertyAnimator.animate(itemGridView).setDuration(250).translationY(-SizeUtils.dip2px(200)).start();
    }

    private void initItemAdapter() {
        if (whereAdapter == null) {
            whereAdapter = new WhereAdapter();
            itemGridView.setAdapter(whereAdapter);
        } else {
            whereAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Row views are kept in the row's tag so recycled rows skip findViewById.
     */
    class InsHolder {
        ImageView iconIv;
        TextView insNameTv;
        TextView insContextTv;
        TextView giveSubmitTv;
        TextView insSubmitTv;
        TextView giveNumTv;
    }

    /**
     * Reads insGoods live, so both a replaced list and an appended page show after
     * notifyDataSetChanged.
     */
    public class GiveInsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return insGoods.size();
        }

        @Override
        public GiveIns getItem(int position) {
            return insGoods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            InsHolder holder;

            if (convertView == null) {
                holder = new InsHolder();
                convertView = LayoutInflater.from(GiveInsuranceListAct.this).inflate(R.layout.item_give_insurance_view, null);
                holder.iconIv = (ImageView) convertView.findViewById(R.id.give_insurance_list_icon);
                holder.insNameTv = (TextView) convertView.findViewById(R.id.give_insurance_list_name);
                holder.insContextTv = (TextView) convertView.findViewById(R.id.give_insurance_list_context);
                holder.giveSubmitTv = (TextView) convertView.findViewById(R.id.give_insurance_submit);
                holder.insSubmitTv = (TextView) convertView.findViewById(R.id.insurance_submit);
                holder.giveNumTv = (TextView) convertView.findViewById(R.id.give_imsurance_num);
                convertView.setTag(holder);
            } else {
                holder = (InsHolder) convertView.getTag();
            }
            GiveIns ins = getItem(position);
            if (ins.list_img != null) {
                x.image().bind(holder.iconIv, ins.list_img, imageOptions);
            }
            holder.insNameTv.setText(ins.title);
            holder.insContextTv.setText(ins.sub_title);

            // The listener and tag are set on every bind, so a recycled row always acts on the
            // item it shows now.
            holder.giveSubmitTv.setOnClickListener(giveSubmitListener);
            holder.giveSubmitTv.setTag(ins);

            holder.insSubmitTv.setOnClickListener(insSubmitListener);
            holder.insSubmitTv.setTag(ins.product_url);

            // A num of 0 hides the quantity label; any other value shows it as the limited
            // quantity.
            if (ins.num == 0) {
                holder.giveNumTv.setVisibility(View.GONE);
            } else {
                holder.giveNumTv.setVisibility(View.VISIBLE);
                holder.giveNumTv.setText("限量"+String.valueOf(ins.num)+"份");
            }
            return convertView;
        }
    }

    /**
     * Replace mode from page 1; the list callback then clears and swaps insGoods.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        initData();
    }

    /**
     * Append mode; the page is advanced before the request, and the list callbacks undo it on an
     * empty page or a failure.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        currPage++;
        initData();
    }

    /**
     * Grid of companies for the filter panel, with the cell at selectItem highlighted.
     */
    class WhereAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemCompanys.size();
        }

        @Override
        public Item getItem(int position) {
            return itemCompanys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView nameTv;

            if (convertView == null) {
                convertView = LayoutInflater.from(GiveInsuranceListAct.this).inflate(R.layout.item_insurnce_list_where, null);
                nameTv = (TextView) convertView.findViewById(R.id.item_ins_list_where_tv);
                convertView.setTag(nameTv);
            } else {
                nameTv = (TextView) convertView.getTag();
            }
            Item item = getItem(position);
            nameTv.setText(item.name);
            // Both branches set the background and the color, so a recycled cell does not keep an
            // old highlight.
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

    @Override
    public void onBackPressed() {
        // Back closes an open filter panel first instead of leaving the activity.
        if (isOpen) {
            hideWhereLayout();
        } else {
            super.onBackPressed();
        }
    }

    private void registerReceiver() {
        // The receiver is created and registered once; later calls do nothing.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The remaining-chances broadcast only reloads the counter; the share
                    // broadcast first sends the action report with the saved id and time, then
                    // reloads it.
                    if (intent.getAction().equals("com.lordemex.uiuser_give_insurance_action")) {
                        requestNumber();
                    }
                    if (intent.getAction().equals("com.lordemex.uiuser_give_share_action")) {
                        ActionApi.action((int) id, 4, 2, time, new AsyncCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                requestNumber();
                            }
                        });
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lordemex.uiuser_give_insurance_action");
            filter.addAction("com.lordemex.uiuser_give_share_action");
            registerReceiver(receiver, filter);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when registerReceiver has created the receiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

}
