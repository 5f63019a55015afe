package com.lordemex.ui.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.dao.Customer;
import com.lordemex.ui.R;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.UserIconView;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户列表适配器，按首字母分组
 */
public class CustomerAdapter extends BaseAdapter {
    private final String TAG = "[CustomerAdapter]";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty, so getCount is 0 until setCustomers supplies a list.
     */
    private List<Customer> customers = new ArrayList<>();
    /**
     * Chooses between the checkbox and the phone icon in getView.
     */
    private boolean isOpenEdit;
    private boolean isShowAll;

    public List<Customer> getCustomers() {
        return customers;
    }

    public void setOpenEdit(boolean openEdit) {
        isOpenEdit = openEdit;
    }

    public void setShowAll(boolean showAll) {
        isShowAll = showAll;
    }

    public CustomerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return customers.size();
    }

    @Override
    public Customer getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when the list is reordered.
        return position;
    }

    /**
     * A null argument is ignored and the previous list kept. The list is stored by reference, and
     * nothing is redrawn until notifyDataSetChanged is called.
     */
    public void setCustomers(List<Customer> customers) {
        if (customers != null) {
            this.customers = customers;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled rows reuse the ViewHolder from their tag, so findViewById runs only when a row
        // is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.typeCharTv = convertView.findViewById(R.id.item_friend_type_tv);
            viewHolder.avatar = convertView.findViewById(R.id.item_friend_icon_iv);

            viewHolder.friendNameTv = convertView.findViewById(R.id.item_friend_name_iv);

            viewHolder.friendNickNameTv = convertView.findViewById(R.id.item_friend_nick_name_tv);
            viewHolder.friendStatusBtn = convertView.findViewById(R.id.item_contact_status_btn);
            viewHolder.cbImg = convertView.findViewById(R.id.item_contact_cb_img);
            viewHolder.rightTv = convertView.findViewById(R.id.item_contact_right_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Customer customer = getItem(position);
        // Reset because a recycled row may still show the checkbox from an earlier row. The edit
        // branch below shows it again.
        viewHolder.cbImg.setVisibility(View.GONE);
        viewHolder.avatar.showIcon(65, customer.getImg(), customer.getName());

        viewHolder.friendNameTv.setText(customer.getName());
        // Cleared first so a recycled row keeps no old number when the mobile is null, or when a
        // masked number is not 11 characters long.
        viewHolder.friendNickNameTv.setText("");
        if(customer.getMobile()!=null){
            // Numbers from this source are masked unless follow status is "3". For a masked number
            // of any length other than 11, the field stays blank.
            if(customer.getSource().equals("喜从天降获客") && !customer.getFollow_status().equals("3")){
                if(customer.getMobile().length()==11){
                    // Keeps the first three and last four digits, so 13812345678 becomes
                    // 138****5678.
                    String phone = customer.getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                    viewHolder.friendNickNameTv.setText(phone);
                }
            }else{
                viewHolder.friendNickNameTv.setText(customer.getMobile());
            }
        }
        String currentStr = customer.getNameFirst() + "";
        // Row 0 is compared with a space, so it gets a header. For first letters A, A, B, headers
        // show on rows 0 and 2 only.
        String previousStr = (position - 1) >= 0 ? getItem(position - 1).getNameFirst() : " ";
        if (!((currentStr).equals(previousStr))) {
            viewHolder.typeCharTv.setVisibility(View.VISIBLE);
            viewHolder.typeCharTv.setText(customer.getNameFirst());
        } else {
            viewHolder.typeCharTv.setVisibility(View.GONE);
        }

        if (isOpenEdit) {
            viewHolder.rightTv.setVisibility(View.GONE);
            viewHolder.cbImg.setVisibility(View.VISIBLE);
            // The checked state lives on the Customer itself, so it survives row recycling.
            if (customer.isCb) {
                viewHolder.cbImg.setImageResource(R.mipmap.ic_checkbox_s);
            } else {
                viewHolder.cbImg.setImageResource(R.mipmap.ic_checkbox_n);
            }
        } else {
            viewHolder.rightTv.setVisibility(View.VISIBLE);
            viewHolder.rightTv.setBackgroundResource(R.mipmap.ic_phone_list);
            // The tag tells the shared listener which customer this row belongs to.
            viewHolder.rightTv.setTag(customer);
            viewHolder.rightTv.setOnClickListener(clickListener);
        }
        return convertView;

    }

    private class ViewHolder {
        private TextView typeCharTv;
        private UserIconView avatar;
        private TextView friendNameTv;
        private TextView friendNickNameTv;
        private Button friendStatusBtn;
        private ImageView cbImg;
        private TextView rightTv;
    }

    /**
     * A single listener serves every row. It reads the customer from the clicked view's tag and
     * hands it to phoneCallback, which must already be set by then.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Customer cus = (Customer) v.getTag();
            phoneCallback.setData(cus);
        }
    };
    public PhoneCallback phoneCallback;
    public void setPhoneCallback(PhoneCallback phoneCallback) {
        this.phoneCallback = phoneCallback;
    }
    public interface PhoneCallback {
        void setData(Customer cus);
    }


    /**
     * Shows the mobile number with cancel and call buttons. Call closes the dialog before asking
     * CallService to dial from the hosting Activity, so context must be an Activity.
     */
    private void call(final Customer customer) {
        UIUtils.alert(context, null, customer.getMobile(), "取消", "呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
                CallService.getInstance().initCall((Activity) context, customer.getMobile(), new CallService.PhoneCallback() {
                    @Override
                    public void onCallSuccess() {
                        //呼起电话成功后打开回访待办页面
                        com.lordemex.ui.bean.entity.Customer c = new com.lordemex.ui.bean.entity.Customer();
                        c.id = customer.getId();
                        c.name = customer.getName();
                        c.mobile = customer.getMobile();
                        c.follow_status = 0;
                        ((Activity) context).startActivityForResult(new Intent(context, TodoCallBackAct.class).putExtra("EXTRA_CUSTOMER", c), 1);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // Code -1 means dial permission was refused, and code -2 means the number
                        // is invalid. Any other code is ignored.
                        if (code == -1) {
                            UIUtils.alert(context, null, "你未允许武曲星获取拨号权限，您可以在系统设置中打开电话权限", "取消", "去开启", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //取消按钮
                                    UIUtils.dismissAlertDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent localIntent = new Intent();
                                    // Set so the settings screen can be started from this context
                                    // even if it is not an Activity.
                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // GINGERBREAD and later open this app's details page by
                                    // package URI. FROYO and earlier address the settings
                                    // component directly, passing the package name as an extra.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                        localIntent.setAction(Intent.ACTION_VIEW);
                                        localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                        localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
                                    }
                                    context.startActivity(localIntent);
                                    UIUtils.dismissAlertDialog();
                                }
                            });
                        } else if (code == -2) {
                            UIUtils.toastShort("号码有误");
                        }
                    }
                });
            }
        });

    }


}
