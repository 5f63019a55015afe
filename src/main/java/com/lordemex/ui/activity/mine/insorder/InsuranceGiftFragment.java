/*
 * Shows one status's gift insurance orders as a paged, pull-to-refresh list and opens a tapped
 * order's url in H5Act. onCreateView inflates and wires the list, onActivityCreated sends the
 * first page request, and the pull handlers set isRefresh and currPage before calling
 * requestGiftOrderList again. The InsApi callback replaces or extends the shared insOrders list
 * and toggles the empty-state DefaultView. It then calls adapterData, whose adapter reads
 * insOrders directly for every row. insurStatus is carried across recreation through the
 * saved-state bundle.
 */
package com.lordemex.ui.activity.mine.insorder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.bean.entity.InsOrder;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.InsApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class InsuranceGiftFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

	private View baseView;
	private PullToRefreshListView giftOrderListView;
	private InsuranceAdapter listAdapter;
	/**
	 * True only after a pull-down; tells the success callback to replace insOrders instead of
	 * appending to it.
	 */
	private boolean isRefresh = false; 
	/**
	 * One-based page number sent to InsApi; pull-up raises it before the request, and an empty or
	 * failed load-more lowers it back.
	 */
	private int currPage = 1;
	private DefaultView defaultView;
	/**
	 * The adapter reads this field on every getCount and getView call, so reassigning it takes
	 * effect at the next notifyDataSetChanged.
	 */
	private List<InsOrder> insOrders = new ArrayList<InsOrder>();
	
	/**
	 * Status code forwarded unchanged to InsApi.giveOrderList; the pager activity picks one per
	 * tab.
	 */
	private int insurStatus;
	
	public InsuranceGiftFragment(){
		
	}
	
	/**
	 * insurStatus lives in a field and in the saved state; an instance built through the no-arg
	 * constructor, and not restored by the system, requests status 0.
	 */
	@SuppressLint("ValidFragment")
	public InsuranceGiftFragment(int insurStatus){
		this.insurStatus = insurStatus;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The system recreates fragments through the no-arg constructor, so the status given to
		// the other constructor survives only through the bundle written in onSaveInstanceState.
		if (savedInstanceState != null)
			insurStatus = savedInstanceState.getInt("insurStatus");
		baseView  = inflater.inflate(R.layout.fragment_insurance_gift_list,null);
		initView();
		return baseView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("insurStatus", insurStatus);
	}

	private void initView() {
		giftOrderListView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_insurance_gift_list_view);
		giftOrderListView.setOnItemClickListener(this);
		giftOrderListView.setOnRefreshListener(this);
		giftOrderListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		defaultView = (DefaultView) baseView.findViewById(R.id.fragment_insurance_gift_default_view);
		// The empty-order placeholder stays up until a non-empty page arrives.
		defaultView.showView(DefaultView.DEFAULT_NULL_ORDER);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so the list and placeholder views the callback touches already
		// exist.
		initData();
	}


	private void initData() {
		requestGiftOrderList();
	}

	private void requestGiftOrderList() {
		InsApi.giveOrderList(insurStatus, currPage, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				giftOrderListView.onRefreshComplete();  //成功就关闭刷新
				List<InsOrder> orders = (List<InsOrder>)obj;
				UIUtils.dismissLoadingDialog();
				
				if(orders.size() > 0){
					defaultView.setVisibility(View.GONE);
					// A refresh keeps only the new page; otherwise the page is appended, which
					// also covers the first load, when insOrders starts empty.
					if (isRefresh) {
						if(insOrders != null){
							insOrders.clear();
						}
						insOrders = orders;
					} else {
						insOrders.addAll(orders);
					}
					adapterData();
				} else {
					// An empty first page means there are no orders, so the placeholder shows and
					// the list is cleared. An empty later page means the end was reached and
					// currPage is rolled back: a pull-up moves 2 to 3, page 3 comes back empty,
					// currPage returns to 2, and the next pull-up asks for 3 again.
					if(currPage == 1){
						defaultView.setVisibility(View.VISIBLE);
						
						if(insOrders != null){
							insOrders.clear();
						}
						insOrders = orders;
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
				giftOrderListView.onRefreshComplete();
				// Only a failed load-more is undone, because the first load and any refresh stay
				// at page 1; e.g. a pull-up raises currPage to 4, the request fails, and it goes
				// back to 3.
				if (!isRefresh && currPage > 1) {
					currPage--;
				}
			}
			
		});
	}

	/**
	 * Creates and attaches the adapter on the first result, then only notifies, since the adapter
	 * pulls its rows from insOrders itself.
	 */
	private void adapterData() {
		if (listAdapter == null) {
			listAdapter = new InsuranceAdapter();
			giftOrderListView.setAdapter(listAdapter);
		} else {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The refreshable ListView counts its header views in position, so they are subtracted to
		// get an index into insOrders; with one header, position 1 becomes order 0.
		position -= giftOrderListView.getRefreshableView().getHeaderViewsCount(); //头部位置调整
		if(position < insOrders.size()){
			startActivity(new Intent(getActivity(), H5Act.class).putExtra("url",insOrders.get(position).url));
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		isRefresh = true;
		currPage = 1;
		requestGiftOrderList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		isRefresh = false;
		currPage ++;
		requestGiftOrderList();
	}

	
	/**
	 * Holds a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public TextView statueTv;
		public TextView orderNameTv;
		public TextView timeTv;
		public TextView userApplicantTv;
		public TextView userInsuredTv;
		public ImageView iconTv;
		public RelativeLayout relayout;

	}

	public class InsuranceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return insOrders.size();
		}

		@Override
		public InsOrder getItem(int position) {
			return insOrders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Every child is set on each call, including empty text and a null drawable, so a recycled
		 * row never keeps values from the order it showed before.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_new_gif_insurance_order_view, null);
				holder.timeTv = (TextView) convertView.findViewById(R.id.item_order_statue_time_tv);
				holder.statueTv = (TextView) convertView.findViewById(R.id.item_order_statue_tv);
				holder.orderNameTv = (TextView) convertView.findViewById(R.id.item_order_ins_name_iv);
				holder.userApplicantTv = (TextView) convertView.findViewById(R.id.item_order_statue_applicant_tv);
				holder.userInsuredTv = (TextView) convertView.findViewById(R.id.item_order_statue_insured_tv);
				holder.iconTv = (ImageView) convertView.findViewById(R.id.item_order_icon);
				holder.relayout = (RelativeLayout) convertView.findViewById(R.id.item_order_user_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			InsOrder insOrder = getItem(position);
			
			if(BaseActivity.isNotNull(insOrder.create_at)){
				holder.timeTv.setText("领取时间：" + insOrder.create_at);
			} else {
				holder.timeTv.setText("");
			}
			
			int color;
			// Only the exact status text "已出单" gets the first color; any other status, including
			// null, gets the second.
			if(TextUtils.equals("已出单", insOrder.status)){
				color = Color.parseColor("#4083F5");
				
			} else {
				color = Color.parseColor("#454545");
			}
			
			holder.statueTv.setTextColor(color);
			holder.statueTv.setText(insOrder.status);
			
			if(insOrder.title != null){
				holder.orderNameTv.setText(insOrder.title);
			} else {
				holder.orderNameTv.setText("");
			}
			
			if(insOrder.logo != null){
				x.image().bind(holder.iconTv, insOrder.logo, imageOptions);
			} else {
				holder.iconTv.setImageDrawable(null);
			}
			
			holder.userApplicantTv.setText(insOrder.applicantName);
			holder.userInsuredTv.setText(insOrder.insureName);
			
			holder.relayout.setBackgroundResource(R.color.white);

			return convertView;
		}
	}
	
	/**
	 * Field initializers run at construction, so these options exist before any row is bound.
	 */
	private ImageOptions imageOptions = new ImageOptions.Builder()
			.setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
}
