package com.lordemex.ui.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.message.MessageAct;
import com.lordemex.ui.activity.mine.carorder.CarOrderListAct;
import com.lordemex.ui.activity.mine.collect.CollectListAct;
import com.lordemex.ui.activity.mine.insorder.InsuranceGiftListAct;
import com.lordemex.ui.activity.mine.insorder.MineInsuranceListAct;
import com.lordemex.ui.activity.mine.product.SelectProductList;
import com.lordemex.ui.activity.mine.set.SettingAct;
import com.lordemex.ui.activity.mine.wallet.SettlementAct;
import com.lordemex.ui.activity.mine.wallet.WalletBalanceAct;
import com.lordemex.ui.activity.mine.wallet.WalletWithdrawAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.bean.entity.AccountMoney;
import com.lordemex.ui.bean.entity.Message;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.PriceApi;
import com.lordemex.ui.utils.AppMobclickAgent;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.util.AsyncCallback;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MineFragment extends BaseFragment {

    private View baseView;

    private BaseTitle baseTitle;
    private TextView redNumTv;
    private BroadcastReceiver receiver;

    private AccountMoney money;

    private TextView balanceMoneyTv;
    private TextView withdrawMoneyTv;
    private TextView settlementMoneyTv;
    private TextView mNickNameTv;
    private TextView mTitleAlpha;
    private ImageView marketRedIv;
    private ImageView mAvatar;

    private ScrollView mScrollView;
    private RelativeLayout mUserMessageLayout;
    private int mUserMessageLayoutHeight;
    private int mTitleAlphaHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.baseView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mine, null);
        initView();
        return this.baseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initTitle();
        registerReceivers();
    }

    private void initTitle() {
        baseTitle = (BaseTitle) baseView.findViewById(R.id.title);
        mUserMessageLayout = (RelativeLayout) baseView.findViewById(R.id.userMessageLayout);
        redNumTv = (TextView) baseView.findViewById(R.id.item_im_list_red_tv);
        baseTitle.getLeftImage().setImageResource(R.mipmap.ic_shezhi_nav);
        baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingAct.class));
            }
        });
        baseTitle.getRightImage().setImageResource(R.mipmap.ic_nav_message);
        baseTitle.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getsInstance().isLogin()) {
                    startActivity(new Intent(getActivity(), MessageAct.class));
                } else {
                    App.getsInstance().goLogin();
                }
            }
        });
        baseTitle.setTitleBgTransparent();
        updateTitleMsg(MainAct.isShowRed);
    }

    public void updateTitleMsg(boolean isShow) {
        if (isShow) {
            baseTitle.getRightRedImg().setVisibility(View.VISIBLE);
        } else {
            baseTitle.getRightRedImg().setVisibility(View.INVISIBLE);
        }
    }

    private void initView() {
        mScrollView = (ScrollView) baseView.findViewById(R.id.scroll_view);
        mNickNameTv = (TextView) baseView.findViewById(R.id.fragment_mine_nickname_tv);
        mTitleAlpha = (TextView) baseView.findViewById(R.id.titleAlpha);
        mAvatar = (ImageView) baseView.findViewById(R.id.fragment_mine_avatar);
        mAvatar.setOnClickListener(this);

        balanceMoneyTv = (TextView) baseView.findViewById(R.id.fragment_mine_wallet_balance_tv);
        baseView.findViewById(R.id.fragment_mine_greenhand_item).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_mine_shop_item).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_mine_collect_item).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_mine_order_item).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_mine_delivery_item).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_mine_market_receive_item).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_mine_share_item).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_mine_balance_item).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_mine_insurance_item).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_mine_car_order_item).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_mine_vdian_item).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_mine_u_money_item).setOnClickListener(this);
        withdrawMoneyTv = (TextView) baseView.findViewById(R.id.fragment_mine_wallet_withdraw_money_tv);
        settlementMoneyTv = (TextView) baseView.findViewById(R.id.fragment_mine_wallet_freeze_money_tv);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener(new OnMineScrollViewListener());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mUserMessageLayout.post(new Runnable() {
            @Override
            public void run() {
                mUserMessageLayoutHeight = mUserMessageLayout.getMeasuredHeight();
            }
        });
        mTitleAlpha.post(new Runnable() {
            @Override
            public void run() {
                mTitleAlphaHeight = mTitleAlpha.getMeasuredHeight();
            }
        });
    }

    public void initData() {
        if (App.getsInstance().isLogin()) {
            Account account = App.getsInstance().getUser_2();
            if (account != null) {
                if (!TextUtils.isEmpty(account.nick_name)) {
                    mNickNameTv.setText(account.nick_name);
                }
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setRadius(SizeUtils.dip2px(40))
                        .setCrop(true)
                        .setLoadingDrawableId(R.mipmap.ic_default_avatars)
                        .setFailureDrawableId(R.mipmap.ic_default_avatars)
                        .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
                x.image().bind(mAvatar, account.avatar, imageOptions);
            }
            requestAccountMoney();
            mNickNameTv.setOnClickListener(null);
        } else {
            mNickNameTv.setText("请登录");
            mAvatar.setImageResource(R.mipmap.ic_default_avatars);
            balanceMoneyTv.setText("0.00");
            withdrawMoneyTv.setText("0.00");
            settlementMoneyTv.setText("0.00");
            mNickNameTv.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (!App.getsInstance().isLogin()) {
            App.getsInstance().goLogin();
            return;
        }
        switch (v.getId()) {
            case R.id.fragment_mine_avatar:
                startActivityForResult(new Intent(getActivity(), MyProfileAct.class), 0);
                break;
            case R.id.fragment_mine_balance_item:
                if (money != null && money.monthIncome != null) {
                    startActivityForResult(new Intent(getActivity(), WalletBalanceAct.class)
                            .putExtra("month_money", money.monthIncome), 1);
                }
                break;
            case R.id.fragment_mine_delivery_item:
                startActivityForResult(new Intent(getActivity(), WalletWithdrawAct.class), 1);
                break;
            case R.id.fragment_mine_market_receive_item:
                startActivity(new Intent(getActivity(), SettlementAct.class));
                break;
            case R.id.fragment_mine_order_item:
                startActivity(new Intent(getActivity(), MineInsuranceListAct.class));
                AppMobclickAgent.onEvent(getActivity(), "mineOrder");
                break;
            case R.id.fragment_mine_car_order_item:
                startActivity(new Intent(getActivity(), CarOrderListAct.class));
                break;
            case R.id.fragment_mine_insurance_item:
                startActivity(new Intent(getActivity(), InsuranceGiftListAct.class));
                break;
            case R.id.fragment_mine_collect_item:
                startActivity(new Intent(getActivity(), CollectListAct.class));
                break;
            case R.id.fragment_mine_share_item:
                startActivity(new Intent(getActivity(), ShareAppAct.class));
                break;
            case R.id.fragment_mine_greenhand_item:
                startActivity(new Intent(getActivity(), H5Act.class).putExtra("url", "https://h5.shop.example/teach"));
                break;
            case R.id.fragment_mine_u_money_item:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(App.getsInstance().getFuyouUrl());
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.fragment_mine_vdian_item:
                startActivity(new Intent(getActivity(), SelectProductList.class));
                break;
            case R.id.fragment_mine_shop_item:
                startActivity(new Intent(getActivity(), HomePageV2Act.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            initData();
        }
        if (resultCode == getActivity().RESULT_OK) {
            requestAccountMoney();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MineScreen");
        if (App.getsInstance().isLogin() && money == null) {
            requestAccountMoney();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MineScreen");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    public void updateWallet() {
        requestAccountMoney();
    }

    public void showMarketRed() {}

    public void hideMarketRed() {
        getActivity().sendBroadcast(new Intent().setAction("com.lordemex.ui.hide_main_red"));
    }

    /**
     * 请求用户的相关金钱数据
     */
    private void requestAccountMoney() {
        PriceApi.moneyDetail(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                money = (AccountMoney) obj;
                balanceMoneyTv.setText(money.monthIncome);
                withdrawMoneyTv.setText(money.balance);
                settlementMoneyTv.setText(money.settlement);
            }
        });
    }

    private void registerReceivers() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Message msg = null;
                    if (intent.hasExtra("message")) {
                        msg = (Message) intent.getExtras().get("message");
                    }
                    switch (intent.getAction()) {
                        case "com.lordemex.ui.sns_unread_count_action":
                        case "com.lordemex.ui.sns_unread_count_message":
                            if (msg != null) {
                                if (msg.content != null && Integer.valueOf(msg.content) > 0) {
                                    redNumTv.setVisibility(View.VISIBLE);
                                    baseTitle.getRightRedImg().setVisibility(View.INVISIBLE);
                                    if (Integer.valueOf(msg.content) > 99) {
                                        redNumTv.setText("99+");
                                    } else {
                                        redNumTv.setText(msg.content);
                                    }
                                } else {
                                    redNumTv.setVisibility(View.GONE);
                                }
                            } else {
                                redNumTv.setVisibility(View.GONE);
                                baseTitle.getRightRedImg().setVisibility(View.VISIBLE);
                            }
                            break;
                        case "com.lordemex.ui.sns_unread_count_no_message":
                            //未读消息数量为0
                            baseTitle.getRightRedImg().setVisibility(View.INVISIBLE);
                            break;
                        default:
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

    @RequiresApi(api = Build.VERSION_CODES.M)
    class OnMineScrollViewListener implements View.OnScrollChangeListener {

        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            float h = (float) (scrollY) / (mUserMessageLayoutHeight - mTitleAlphaHeight);
            mTitleAlpha.setAlpha(h);
        }
    }
}
