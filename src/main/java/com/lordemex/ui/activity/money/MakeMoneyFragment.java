package com.lordemex.ui.activity.money;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.activity.mall.AutoAdapter;
import com.lordemex.ui.activity.message.MessageAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.AutoItem;
import com.lordemex.ui.bean.entity.Message;
import com.lordemex.ui.http.api.MarketApi;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment with the make-money item list, a pull-down refresh, a price-visibility toggle and an
 * unread-message badge in the title bar.
 */
public class MakeMoneyFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

    private View baseView;
    private AutoAdapter autoAdapter;
    private CheckBox eyeIcon;
    private List<AutoItem> autoItems = new ArrayList<>();
    private ImageView redIv;
    private TextView redNumTv;
    private PullToRefreshListView listView;
    private DefaultView defaultNetWorkTv;
    private TextView searchTv;
    private BroadcastReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only view lookup and title setup happen here; loading data and registering the receiver
        // wait for onActivityCreated because the receiver registration calls getActivity().
        baseView = inflater.inflate(R.layout.fragment_make_money, container, false);
        initView();
        initTitle();
        return baseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        registerReceivers();
    }

    protected void initView() {
        eyeIcon = (CheckBox) baseView.findViewById(R.id.fragment_eye_icon);
        redIv = (ImageView) baseView.findViewById(R.id.title_right_red);
        redNumTv = (TextView) baseView.findViewById(R.id.item_im_list_red_tv);
        listView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_make_money_lv);
        // Only pull-down is enabled, which is why onPullUpToRefresh is left empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        defaultNetWorkTv = (DefaultView) baseView.findViewById(R.id.fragment_make_money_default_network_tv);
        searchTv = (TextView) baseView.findViewById(R.id.fragment_make_money_search_tv);
        searchTv.setOnClickListener(this);
    }
    protected void initTitle() {
    	// The initial red dot state comes from MainAct's static flag; the unread broadcasts
    	// handled below adjust it later.
    	updateTitleMsg(MainAct.isShowRed);  
    	baseView.findViewById(R.id.fragment_make_money_msg_layout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opening the message screen needs a logged-in user; otherwise the login flow is
				// started instead.
				if(App.getsInstance().isLogin()){
					startActivity(new Intent(getActivity(), MessageAct.class));  
				}else{
					App.getsInstance().goLogin();
				}
			}
    	});
    }
    
    public void initData() {
        eyeIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is stored under "SP_PRICE_CB", which onResume reads back. The
                // broadcast lets the mall list refresh with the same setting, and this list is
                // rebound as well.
                PreferencesUtil.putBoolean("SP_PRICE_CB", isChecked);
                //发送广播，通知刷新商城列表
                getActivity().sendBroadcast(new Intent().setAction("com.lordemex.ui.re_mall"));
                adapterMallList();
            }
        });
        requestItem();
    }

    public void requestItem() {
        MarketApi.indexMakeMoney(new AsyncCallback() {
            @SuppressWarnings("unchecked")
			@Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                // The stored "loading" value is reset to 0 after every successful fetch.
                PreferencesUtil.putLong("loading", 0L);
                defaultNetWorkTv.hideView();
                // The response replaces the list reference, and adapterMallList hands the new list
                // to the adapter.
                autoItems = (List<AutoItem>) obj;

                adapterMallList();
                // This runs after hideView, so an empty result ends up showing empty state 2.
                if (autoItems.size() == 0) {
                    defaultNetWorkTv.showView(DefaultView.DEFAULT_NULL_DATA);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // State 1 is shown only when nothing is listed yet, so a failed refresh keeps the
                // items already on screen.
                if (-11 == ret && autoItems.size() == 0) {
                    //网络错误
                    defaultNetWorkTv.showView(DefaultView.DEFAULT_NO_NETWORK);
                }
            }
        });
    }

    /**
     * 刷新数据
     */
    public void adapterMallList() {
        // The adapter is created on the first data and then reused; later calls swap the list and
        // notify it.
        if (autoAdapter == null) {
            autoAdapter = new AutoAdapter(getActivity());
            autoAdapter.setAutoItems(autoItems);
            listView.setAdapter(autoAdapter);
        } else {
            autoAdapter.setAutoItems(autoItems);
            autoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.fragment_make_money_search_tv) {
            startActivity(new Intent(getActivity(), InsuranceListAct.class));
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        requestItem();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }
    public void updateTitleMsg(boolean isShow) {
        if (isShow) {
            redIv.setVisibility(View.VISIBLE);
        } else {
            redIv.setVisibility(View.INVISIBLE);
        }
    }
    private void registerReceivers() {
		// The receiver object is built once and reused, but it is registered again every time this
		// method runs.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Message msg = null;
					// The message extra is optional, and msg stays null when it is missing.
					if(intent.hasExtra("message")){
						 msg = (Message)intent.getExtras().get("message");
					}
					switch (intent.getAction()) {
					case "com.lordemex.ui.sns_unread_count_action":
					case "com.lordemex.ui.sns_unread_count_message":
						// The count arrives as a string in msg.content. A count above 0 shows the
						// number badge in place of the dot, with anything over 99 capped, so "7"
						// shows "7" and "150" shows "99+". A null or zero count hides the badge
						// and leaves the dot as it is.
						if(msg != null){ 
							if(msg.content != null && Integer.valueOf(msg.content) > 0){
								redNumTv.setVisibility(View.VISIBLE);
								redIv.setVisibility(View.INVISIBLE);
								if(Integer.valueOf(msg.content) > 99){
									redNumTv.setText("99+");
								}else{
									redNumTv.setText(msg.content);
								}
							}else{
								redNumTv.setVisibility(View.GONE);
							}
						}else{
							// A broadcast with no message hides the count and falls back to the
							// plain red dot.
							redNumTv.setVisibility(View.GONE);
							redIv.setVisibility(View.VISIBLE);
						}
						break;
					case "com.lordemex.ui.sns_unread_count_no_message":
						// Only the dot is hidden here; the count badge keeps its current state.
						redIv.setVisibility(View.INVISIBLE);
						break;
					}
				}
			};
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lordemex.ui.sns_unread_count_action");
		filter.addAction("com.lordemex.ui.sns_unread_count_message");
		filter.addAction("com.lordemex.ui.sns_unread_count_no_message");
		getActivity().registerReceiver(receiver, filter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered only when it was created, matching the registration in
		// onActivityCreated.
		if(receiver != null)
		getActivity().unregisterReceiver(receiver);
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // The toggle is enabled only for a user with auth_status 1 and zhiye_auth_status 2. For
        // that user the stored preference defaults to true when it is unset.
        if (App.getsInstance().getUser_2() != null) {
            if (App.getsInstance().getUser_2().auth_status == 1 && App.getsInstance().getUser_2().zhiye_auth_status == 2) {
                eyeIcon.setEnabled(true);
                if (PreferencesUtil.getBoolean("SP_PRICE_CB", true)) {
                    eyeIcon.setChecked(true);
                } else {
                    eyeIcon.setChecked(false);
                }
            } else {
                //未认证，同时更新缓存
                eyeIcon.setChecked(false);
                eyeIcon.setEnabled(false);
                // The stored preference is also cleared for unverified users, so a later
                // verification starts from unchecked.
                PreferencesUtil.putBoolean("SP_PRICE_CB", false);
            }
        } else {
            eyeIcon.setChecked(false);
            eyeIcon.setEnabled(false);
        }
    }
}
