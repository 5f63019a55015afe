/*
 * Lets the user move one customer into one of three groups and shows how many customers each group
 * holds. The customer arrives as an intent extra. initData ticks the row for its current group and
 * then fetches the counts from the server. Tapping another row sends the new group to the server.
 * On success the stored group, the tick and the counts are refreshed and RESULT_OK is set for the
 * caller. The shared StringBuilder formats the counts and is nulled in onDestroy, and a late count
 * reply checks for that.
 */
package com.lordemex.ui.activity.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.dao.Customer;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.http.api.CustomerApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.util.AsyncCallback;

public class CustomerGroupEditAct extends BaseActivity {

	/**
	 * Intent extra key. The value is read with getExtras().get and cast to the dao Customer, so
	 * the caller must put a Customer object under it.
	 */
	public static final String EXTRA_CUS = "EXTRA_CUS";
	
	/**
	 * Count labels. Row 01 shows attention_count, row 02 shows wait_count and row 03 shows
	 * policy_count.
	 */
	private TextView itemCount01,itemCount02,itemCount03;
	/**
	 * Tick images. updateCustomerType shows at most one of them.
	 */
	private ImageView itemImg01,itemImg02,itemImg03;
	
	private Customer customer;
	
	/**
	 * Reused buffer for the "(n)" count texts. It is emptied after each use and set to null in
	 * onDestroy, so the count callback can tell the screen is gone.
	 */
	private StringBuilder sb = new StringBuilder();
	
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.act_customer_edit_group);
        
        itemCount01= (TextView) findViewById(R.id.act_customer_edit_group_count_iv_01);
        itemCount02= (TextView) findViewById(R.id.act_customer_edit_group_count_iv_02);
        itemCount03= (TextView) findViewById(R.id.act_customer_edit_group_count_iv_03);
        
        itemImg01= (ImageView) findViewById(R.id.act_customer_edit_group_iv_01);
        itemImg02= (ImageView) findViewById(R.id.act_customer_edit_group_iv_02);
        itemImg03= (ImageView) findViewById(R.id.act_customer_edit_group_iv_03);
        
        // The three rows use this activity as their listener, and onClick maps row 01 to group 3,
        // row 02 to group 1 and row 03 to group 4.
        findViewById(R.id.act_customer_edit_group_01).setOnClickListener(this);
        findViewById(R.id.act_customer_edit_group_02).setOnClickListener(this);
        findViewById(R.id.act_customer_edit_group_03).setOnClickListener(this);
        
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		registerTitleBack();
        setTitleContent("移至分组");
	}

	@Override
	protected void initData() {
		super.initData();
		// Without the extra, customer stays null and no tick is shown, but the counts are still
		// requested below.
		if (getIntent().hasExtra(EXTRA_CUS)) {
			customer = (Customer) getIntent().getExtras().get(EXTRA_CUS);
		}
		
        if (customer != null) {
        	XLog.d("[CustomerGroupEditAct]", customer.getGroup());
        	updateCustomerType(customer.getGroup());
        }
        
        requestCustomerCount();
	}
	
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.act_customer_edit_group_01:
            // Skips the request when the customer is already in the tapped group. The tick moves
            // once the server accepts.
            if (customer.getGroup() != 3) {
                updateType(3);
            }
            break;
        case R.id.act_customer_edit_group_02:
            if (customer.getGroup() != 1) {
                updateType(1);
            }
            break;
        case R.id.act_customer_edit_group_03:
            if (customer.getGroup() != 4) {
                updateType(4);
            }
            break;
        }
    }
	
    /**
     * Hides all ticks first, then shows the one for the code. Code 1 shows row 02, 3 shows row 01
     * and 4 shows row 03. Any other code, such as 0, leaves every tick hidden.
     */
    public void updateCustomerType(int item) {
        itemImg01.setVisibility(View.GONE);
        itemImg02.setVisibility(View.GONE);
        itemImg03.setVisibility(View.GONE);
        switch (item) {
        case 1:
            itemImg02.setVisibility(View.VISIBLE);
            break;
        case 3:
            itemImg01.setVisibility(View.VISIBLE);
            break;
        case 4:
            itemImg03.setVisibility(View.VISIBLE);
            break;
        }
    }
    
    /**
     * Does nothing when no customer was passed. The callback handles only success, so after a
     * failed request the stored group and the tick stay unchanged.
     */
    public void updateType(final int group) {
    	
    	if (customer != null) {
	    	CustomerApi.updateGroup(customer.getId(), group, new AsyncCallback() {
	            
	            @Override
	            public void onSuccess(Object obj) {
	            	// The local group changes only after the server accepts, so the check in
	            	// onClick compares against the confirmed group.
	            	customer.setGroup(group);
	            	updateCustomerType(group);
	            	UIUtils.toastShort("移动分组成功");
	            	
	            	requestCustomerCount();
	            	
	            	// Set on every successful move, so one RESULT_OK tells the caller that at
	            	// least one change happened.
	            	setResult(RESULT_OK);
	            }
	        });
    	}
        
    }
    
    /**
     * One request returns the counts for all groups. The reply is a ui.bean.entity.Customer, a
     * different class from the dao Customer, and it carries one count object per group.
     */
    public void requestCustomerCount() {
		CustomerApi.count(new AsyncCallback() {

			@Override
			public void onSuccess(Object obj) {

				if (sb == null) {
					return;
				}
				com.lordemex.ui.bean.entity.Customer c = (com.lordemex.ui.bean.entity.Customer) obj;

				// For example, a wait_count.count of 7 sets row 02 to "(7)". setLength(0) then
				// clears the buffer so the next label does not start with "(7)".
				itemCount02.setText(sb.append("(").append(c.wait_count.count).append(")").toString());
				sb.setLength(0);
				
				itemCount01.setText(sb.append("(").append(c.attention_count.count).append(")").toString());
				sb.setLength(0);
				
				itemCount03.setText(sb.append("(").append(c.policy_count.count).append(")").toString());
				sb.setLength(0);
			}
		});
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if (sb != null) {
			sb.setLength(0);
			sb = null;
		}
    }

}
