/*
 * Builds the account screen: a header with the signed-in member's name and avatar, and a four-cell
 * grid that opens orders, purchases, wallet and settings. onActivityCreated registers the fragment
 * with AccountManager for login events, then fills the grid and binds the header views. Each
 * resume and each successful login sends a member-info request with this fragment as callback. A
 * reply with result_code "1" is saved to SharedPreferences and shown; a failed request falls back
 * to the cached member-info reply when a member ID exists, or shows a sign-in prompt when none
 * does.
 */
package com.evrinor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evrinor.activity.LoginActivity;
import com.evrinor.activity.MyDealActivity;
import com.evrinor.activity.OrderActivity;
import com.evrinor.activity.SettingActivity;
import com.evrinor.activity.UserInfoActivity;
import com.evrinor.activity.WalletActivity;
import com.evrinor.business.AccountManager;
import com.evrinor.business.IAccountInterface;
import com.evrinor.network.api.AccountApi;
import com.evrinor.network.bean.Account;
import com.evrinor.network.bean.LoginResult;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.ImageLoaderManager;
import com.evrinor.util.SharedPreferencesManager;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的
 */
public class MeFragment extends BaseFragment implements View.OnClickListener,IAccountInterface,ResponseCallBack<LoginResult>{

	private LinearLayout layout_login_tips;//未登录提示区域
	private RelativeLayout layout_user;//用户信息区域
	private TextView textview_name;//用户姓名
	private ImageView img_user;//用户头像
	private GridView gridview;
	/**
	 * Root view kept from createView; every findViewById in this class goes through it, so
	 * createView must run before initGridViewAdapter and initView.
	 */
	private View view;
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.main_me_gridview_fragment, container,false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registering here lets onLoginSuccess refresh the header after a login made on another
		// screen.
		AccountManager.getInstance().registerListener(this);
		initGridViewAdapter();
		// initView binds textview_name and img_user, which showData and onResponseFail write to,
		// so it must run before any member-info reply is handled.
		initView();
	}
	
	/**
	 * 初始化GridView数据
	 */
	private void initGridViewAdapter(){
		gridview=(GridView) view.findViewById(R.id.gridview);
		// Each map is one grid cell: SimpleAdapter puts "image" into R.id.image and "title" into
		// R.id.title, so the order of adds sets the positions that onItemClick switches on.
		ArrayList<HashMap<String, Object>> imagelist=new ArrayList<HashMap<String,Object>>(); 
		HashMap<String, Object> map1=new HashMap<String, Object>();
		map1.put("image", R.drawable.my_icon_order);
		map1.put("title", getResources().getString(R.string.me_fragment_gridview_title_order));
		imagelist.add(map1);
		HashMap<String, Object> map2=new HashMap<String, Object>();
		map2.put("image", R.drawable.my_icon_buy);
		map2.put("title", getResources().getString(R.string.me_fragment_gridview_title_buy));
		imagelist.add(map2);
		HashMap<String, Object> map3=new HashMap<String, Object>();
		map3.put("image", R.drawable.my_icon_wallet);
		map3.put("title", getResources().getString(R.string.me_fragment_gridview_title_wallet));
		imagelist.add(map3);
		HashMap<String, Object> map4=new HashMap<String, Object>();
		map4.put("image", R.drawable.my_icon_set);
		map4.put("title", getResources().getString(R.string.me_fragment_gridview_title_setting));
		imagelist.add(map4);
		SimpleAdapter simpleAdapter=new SimpleAdapter(getActivity(), imagelist, R.layout.simple_me_grid_item, 
				new String[] { "image", "title" }, new int[] { R.id.image, R.id.title });
		gridview.setAdapter(simpleAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked position in imagelist order: 0 orders, 1 purchases, 2
				// wallet, 3 settings. Only settings opens without a login check.
				switch (arg2) {
				case 0:
					if(checkLogin())
					WQXUtil.gotoActivity(context, OrderActivity.class);
					break;
				case 1:
					if(checkLogin())
					WQXUtil.gotoActivity(context, MyDealActivity.class);
					break;
				case 2:
					if(checkLogin())
						WQXUtil.gotoActivity(context, WalletActivity.class);
					break;
				case 3:
					WQXUtil.gotoActivity(context, SettingActivity.class);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 发送获取用户基本信息
	 */
	private void sendUserInfoRequest(){
		// The fragment is its own callback, so the reply lands in onResponseSuccess or
		// onResponseFail.
		AccountApi.getIntance().getMemberInfo(this);
	}
	
	/**
	 * 初始化托盘
	 */
	private void initView(){
		textview_name=(TextView) view.findViewById(R.id.textview_name);
		img_user=(ImageView) view.findViewById(R.id.img_user);
		layout_user=(RelativeLayout) view.findViewById(R.id.layout_user);
		layout_login_tips=(LinearLayout) view.findViewById(R.id.layout_login_tips);
		
		img_user.setOnClickListener(this);
		
		// With a member ID, the avatar path saved as "member_img" by an earlier showData is
		// appended to NetWorkConfig.HOST; without one only the host is passed, with no member
		// image path.
		if(AccountManager.getInstance().getMemberId() != null){
			ImageLoaderManager.getInstance().displayAvatar(NetWorkConfig.HOST+SharedPreferencesManager.getInstance().getString("member_img"), img_user);
			
		}else{
			ImageLoaderManager.getInstance().displayAvatar(NetWorkConfig.HOST, img_user);
		}
		
	}
	
	/**
	 * 检查登录状态
	 */
	private boolean checkLogin(){
		// Has a side effect as well as a result: when no member ID is stored it opens the login
		// screen and returns false, and callers then skip navigation.
		if(AccountManager.getInstance().getMemberId() == null){
			WQXUtil.gotoActivity(context, LoginActivity.class);
			return false;
		}
		return true;
	}
	
	/**
	 * Shows exactly one of the user block and the login-tips block, chosen by
	 * AccountManager.isValidAccount; initView must have bound both layouts first.
	 */
	public void initTopView(){
		if(AccountManager.getInstance().isValidAccount()){
			layout_user.setVisibility(View.VISIBLE);
			layout_login_tips.setVisibility(View.GONE);
		}else{
			layout_user.setVisibility(View.GONE);
			layout_login_tips.setVisibility(View.VISIBLE);
		}
	}


	@Override
	protected void start() {
		
	}

	@Override
	protected void resume() {
		// Runs on every resume, so returning to this screen fetches the member info again.
		sendUserInfoRequest();
	}

	@Override
	public void clear() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Avatar tap opens the profile with the member ID as parameter, or the login screen when
		// no ID is stored.
		case R.id.img_user:
			if(AccountManager.getInstance().getMemberId() == null){
				WQXUtil.gotoActivity(context, LoginActivity.class);
			}else{
				WQXUtil.gotoActivityWithParams(context, UserInfoActivity.class,AccountManager.getInstance().getMemberId());
			}
			break;
		case R.id.btnLogin:
		case R.id.img_visitor:
			WQXUtil.gotoActivity(context, LoginActivity.class);
			break;
		// Unlike the avatar tap, this opens the profile with no member ID parameter.
		case R.id.layout_user:
			WQXUtil.gotoActivity(context, UserInfoActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoginSuccess(Account account) {
		// A new login brings a new member ID and token, so the header is fetched again.
		sendUserInfoRequest();
	}

	@Override
	public void onLogout(Account account) {
		
	}

	
	/**
	 * 展示数据
	 * @param result
	 */
	private void showData(LoginResult result){
		if(result!=null){
			// isSupplier is saved under "shop_state", and true_name and member_image are saved
			// next to it; initView reads "member_img" back the next time the view is built.
			SharedPreferencesManager.getInstance().setString("shop_state", result.result_data.isSupplier);
			// An empty member name falls back to the member ID as the display name.
			if(!result.result_data.member_name.equals("")){
				textview_name.setText(result.result_data.member_name);
			}else{
				textview_name.setText(AccountManager.getInstance().getMemberId());
			}
			SharedPreferencesManager.getInstance().setString("real_name", result.result_data.true_name);
			SharedPreferencesManager.getInstance().setString("member_img", result.result_data.member_image);
			ImageLoaderManager.getInstance().displayAvatar(NetWorkConfig.HOST+result.result_data.member_image, img_user);
		}
	}

	@Override
	public void onResponseSuccess(LoginResult response) {
		// Only result_code "1" counts as success; any other code leaves the header as it is.
		if(response.result_code.equals("1")){
			showData(response);
		}
	}

	@Override
	public void onResponseFail(VolleyError error) {
		if(AccountManager.getInstance().getMemberId() != null){
			// Reuses an earlier stored reply for the member-info URL; showData ignores a null
			// result, so the header stays unchanged when nothing is cached.
			showData(WQXUtil.getRequestCache(NetWorkConfig.memberinfo, LoginResult.class));
		}else{
			// No member ID: shows the sign-in prompt and the host-only avatar, matching what
			// initView shows for a logged-out user.
			textview_name.setText("点击登录");
			ImageLoaderManager.getInstance().displayAvatar(NetWorkConfig.HOST, img_user);
		}
	}


}
