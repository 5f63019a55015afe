/*
 * Shows one member's profile, with their goods on sale and wanted, for the member_id in the launch
 * intent. onCreate binds the views and attaches two GoodsAdapters to goodsSellList and
 * goodsBuyList. It then requests the member's details and finally sets the row listeners, which
 * need the list views that initListView looked up. The response callback refills both lists in
 * place so the adapters see the new rows, and on result code 1 it fills the header fields. Tapping
 * a row opens that item's details; tapping the sell or buy header switches which list is visible.
 */
package com.evrinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.adapter.GoodsAdapter;
import com.evrinor.network.api.MarketApi;
import com.evrinor.network.bean.MemberDetails;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.ImageLoaderManager;
import com.evrinor.view.RoundedImageView;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料界面
 * 
 */
public class PersonalDetailsActivity extends BaseFragmentActivity implements View.OnClickListener{

	/**
	 * Page name sent to MobclickAgent in onResume and onPause; both calls use the same string so
	 * the start and end pair up.
	 */
	private static final String TAG = "PersonalDetailsActivity.this";

	private RoundedImageView imgAvatar;
	private TextView textview_name;
	private TextView textview_reg_time;
	private TextView textview_deal_num;
	
	private RelativeLayout rl_sell;
	private TextView textview_sell_num;
	private ListView listview_sell;
	
	private RelativeLayout rl_buy;
	private TextView textview_buy_num;
	private ListView listview_buy;
	
	/**
	 * Each response's result_data is appended here, but only the first element is ever read.
	 */
	private List<MemberDetails.Goods> dataList = new ArrayList<MemberDetails.Goods>();
	
	/**
	 * These two lists are the adapters' backing data. They are cleared and refilled, never
	 * replaced, so the adapters keep pointing at the same objects.
	 */
	private List<MemberDetails.GoodsDetail> goodsSellList = new ArrayList<MemberDetails.GoodsDetail>();
	private List<MemberDetails.GoodsDetail> goodsBuyList = new ArrayList<MemberDetails.GoodsDetail>();
	
	private GoodsAdapter sellAdapter;
	private GoodsAdapter buyAdapter;
	
	private String member_nickname;
	
	private String member_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_details);
		
		//获取参数
		member_id = getIntent().getExtras().getString("member_id");
		
		initView();
		initListView();
		initData();
		initListener();
	}
	
	private void initView(){
		
		imgAvatar = (RoundedImageView) findViewById(R.id.imgAvatar);
		imgAvatar.setOnClickListener(this);
		textview_name = (TextView) findViewById(R.id.textview_name);
		textview_reg_time = (TextView) findViewById(R.id.textview_reg_time);
		textview_deal_num = (TextView) findViewById(R.id.textview_deal_num);
		rl_sell = (RelativeLayout) findViewById(R.id.rl_sell);
		rl_sell.setOnClickListener(this);
		textview_sell_num = (TextView) findViewById(R.id.textview_sell_num);
		rl_buy = (RelativeLayout) findViewById(R.id.rl_buy);
		rl_buy.setOnClickListener(this);
		textview_buy_num = (TextView) findViewById(R.id.textview_buy_num);
		
	}
	
	private void initListView(){
		
		listview_sell = (ListView) findViewById(R.id.listview_sell);
		sellAdapter = new GoodsAdapter(context, "在卖", goodsSellList);
		listview_sell.setAdapter(sellAdapter);
		
		listview_buy = (ListView) findViewById(R.id.listview_buy);
		buyAdapter = new GoodsAdapter(context, "在买", goodsBuyList);
		listview_buy.setAdapter(buyAdapter);
		
	}
	
	private void initData(){
		startLoadingDialog();
		MarketApi marketApi = new MarketApi();
		// The result arrives in callBack, which cancels the dialog started above on both success
		// and failure.
		marketApi.getMemberDetail(member_id, callBack);
	}
	
	private ResponseCallBack<MemberDetails> callBack = new ResponseCallBack<MemberDetails>(){

		@Override
		public void onResponseSuccess(MemberDetails result) {
			// The lists are refilled, and their adapters told, before the code check; only code 1
			// updates the other views.
			int code = result.result_code;
			dataList.add(result.result_data);
			
			goodsSellList.clear();
			goodsSellList.addAll(result.result_data.onSaleData);
			
			goodsBuyList.clear();
			// A null onBuyData leaves the buy list empty after the clear.
			if(result.result_data.onBuyData != null){
				goodsBuyList.addAll(result.result_data.onBuyData);
			}
			sellAdapter.notifyDataSetChanged();
			buyAdapter.notifyDataSetChanged();
			
			member_nickname = dataList.get(0).member_nickname;
			
			// The int code is turned into a string before comparing, so 1 matches and 0 or -1 do
			// not.
			if(("1").equals(""+code)){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The URL is plain concatenation of NetWorkConfig.HOST and member_image,
						// with no separator added. The view shows the person drawable and is
						// tagged with the URL before the loader is asked to display it.
						final String image_url = NetWorkConfig.HOST+dataList.get(0).member_image;
						imgAvatar.setImageResource(R.drawable.person);
						imgAvatar.setTag(image_url);
						imgAvatar.setImageResource(R.drawable.person);
						
						if(imgAvatar.getTag() != null){
							if(imgAvatar.getTag().equals(image_url)){
								ImageLoaderManager
								.getInstance().displayAvatar(image_url, imgAvatar);								
							}
						}
						
						// A null or empty nickname falls back to member_id passed through
						// WQXUtil.hideMobileNum.
						if(!TextUtils.isEmpty(member_nickname)){
							textview_name.setText(member_nickname);
						}else{
					       textview_name.setText(WQXUtil.hideMobileNum(member_id));
						}
						
						
						textview_reg_time.setText("注册时间："+dataList.get(0).register_date);
						textview_deal_num.setText(dataList.get(0).deal_num + "笔交易");
						// These counts come from the response's onSellCount and onBuyCount fields,
						// not from the sizes of the refilled lists.
						textview_sell_num.setText("在卖（"+dataList.get(0).onSellCount+"笔）");
						textview_buy_num.setText("在买（"+dataList.get(0).onBuyCount+"笔）");
						
						sellAdapter.notifyDataSetChanged();
						buyAdapter.notifyDataSetChanged();
					}
				});
			}
			
			cancelLoadingDialog();
		}

		@Override
		public void onResponseFail(VolleyError error) {
			cancelLoadingDialog();
		}

	};
	
	private void initListener(){
		listview_buy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // position indexes goodsBuyList, the buy adapter's data, so the tapped row maps to
			    // the goods_id it shows. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an
			    // existing ProductDetailsActivity in the task.
			    Intent intent = new Intent(PersonalDetailsActivity.this, ProductDetailsActivity.class);
                intent.putExtra("goods_id", goodsBuyList.get(position).goods_id);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
			}
		});
		listview_sell.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    Intent intent = new Intent(PersonalDetailsActivity.this, ProductDetailsActivity.class);
                intent.putExtra("goods_id", goodsSellList.get(position).goods_id);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.imgAvatar:
			// Opens UserInfoActivity with member_id as its launch parameter.
			WQXUtil.gotoActivityWithParams(context,UserInfoActivity.class,member_id);
			break;
		case R.id.rl_sell:
			// The pressed and unpressed backgrounds mark the active header, and only the matching
			// list stays visible.
			rl_sell.setBackgroundResource(R.drawable.selector_line_press);
			rl_buy.setBackgroundResource(R.drawable.selector_line_unpress);
			startLoadingDialog();
			listview_sell.setVisibility(View.VISIBLE);
			listview_buy.setVisibility(View.GONE);
			cancelLoadingDialog();
			break;
		case R.id.rl_buy:
			rl_buy.setBackgroundResource(R.drawable.selector_line_press);
			rl_sell.setBackgroundResource(R.drawable.selector_line_unpress);
            startLoadingDialog();
			listview_sell.setVisibility(View.GONE);
			listview_buy.setVisibility(View.VISIBLE);
			cancelLoadingDialog();
			break;
		default:
			break;
		}
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics library records the time spent on this
        // page.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
