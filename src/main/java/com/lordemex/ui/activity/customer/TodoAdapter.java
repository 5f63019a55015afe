/*
 * Binds a list of Customer records into recycled to-do rows, changing which badges, timestamps,
 * checkboxes and descriptions show according to a list mode set through setCustomerType. The
 * hosting screen supplies the list, the mode, an edit flag and a selection map keyed by customer
 * id through the setters, then lets the list view call getView for each visible row. Each getView
 * call writes into the shared customer field and string buffer, so rows are bound one at a time in
 * the order the list view asks for them. A tap on a row's call icon goes to the PhoneWindow
 * callback that was registered with setPhoneWindow.
 */
package com.lordemex.ui.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.bean.entity.Customer;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.CollapsedTextView;
import com.lordemex.ui.view.UserIconView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodoAdapter extends BaseAdapter {
    private final String TAG = "[TodoAdapter]";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts out empty so getCount returns 0 before any data arrives; setCustomers stores the
     * caller's list reference without copying it, so later changes the caller makes to that list
     * show up at the next redraw.
     */
    private List<Customer> customers = new ArrayList<Customer>();
    /**
     * Scratch slot that each getView call overwrites, so it holds only the customer of the row
     * bound most recently.
     */
    private Customer customer;
    /**
     * Shared buffer that builds the age and sex text, and getView empties it right after use so
     * the next row starts from an empty buffer.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Row mode that getView branches on: 1, 2, 3 and 4 each get their own badge and checkbox
     * rules, and any other value skips the mode-specific branches and only sets the description
     * text.
     */
    private int customType;
    private boolean isInsOrderCustomer = false;
    /**
     * Takes epoch milliseconds, which is why create_at is multiplied by 1000 before it is
     * formatted.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Selected customers keyed by Customer.id; in edit mode a row shows the checked image only
     * when its id is a key here.
     */
    private Map<Long, Customer> customerMap = new HashMap<Long, Customer>();
    private boolean isEdit = false;

    public boolean isEdit() {
        return isEdit;
    }

    public void setCustomerType(int customerType) {
        this.customType = customerType;
    }

    /**
     * Stores the caller's map itself, so selections the caller adds or removes change the
     * checkboxes at the next redraw.
     */
    public void setMapList(Map<Long, Customer> customerMap) {
        this.customerMap = customerMap;
    }

    public void setInsOrderCustomer(boolean isInsOrderCustomer) {
        this.isInsOrderCustomer = isInsOrderCustomer;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public void setCustomers(List<Customer> customers) {
        this.customers = customers;
    }

    public List<Customer> getCustomers() {
        return customers;
    }

    public TodoAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return customers.size();
    }

    @Override
    public Customer getItem(int position) {
        return customers.get(position);
    }

    /**
     * Uses the row position as the id, so ids are not stable when the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView through a ViewHolder cached in its tag and then resets every visibility
     * that the current mode touches, because a recycled row still carries the state of the
     * customer it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing a null parent inflates the row without the list's layout params, so the list
            // view supplies them when it adds the row.
            convertView = inflater.inflate(R.layout.item_todo_view, null, false);
            holder = new ViewHolder();
            holder.iconView = (UserIconView) convertView.findViewById(R.id.item_todo_c_icon);
            holder.nameTv = (TextView) convertView.findViewById(R.id.item_todo_c_name_tv);
            holder.ageTv = (TextView) convertView.findViewById(R.id.item_todo_c_age_and_sex_tv);
            holder.callIv = (ImageView) convertView.findViewById(R.id.item_todo_call);
            holder.cbIv = (ImageView) convertView.findViewById(R.id.item_todo_cb_img);
            holder.typeTv01 = (TextView) convertView.findViewById(R.id.item_todo_type_01);
            holder.typeTv02 = (TextView) convertView.findViewById(R.id.item_todo_type_02);
            holder.typeTv03 = (TextView) convertView.findViewById(R.id.item_todo_type_03);
            holder.collapsedTextView = (CollapsedTextView) convertView.findViewById(R.id.item_todo_desc_tv);
            holder.topLayout = (LinearLayout) convertView.findViewById(R.id.item_todo_top_layout);
            holder.timeTv = (TextView) convertView.findViewById(R.id.item_todo_desc_tv_02);
            holder.insTitle = (TextView) convertView.findViewById(R.id.item_insurance_tital_tv_02);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        customer = getItem(position);

        holder.nameTv.setText(customer.name);
        holder.iconView.showIcon(65, customer.img, customer.name);

        // Age comes first, then a separator and sex when both are present. Sex 0 counts as unset,
        // 1 picks the first sex label and any other value picks the second. For example, age "30"
        // with sex 0 gives the age followed only by the years suffix, and an empty age with sex 0
        // leaves the text empty.
        if (!TextUtils.isEmpty(customer.age)) {
            if (customer.sex != 0) {
                sb.append(customer.age).append("岁 | ").append(customer.sex == 1 ? "男" : "女");
            } else {
                sb.append(customer.age).append("岁");
            }
        } else {
            if (customer.sex != 0) {
                sb.append(customer.sex == 1 ? "男" : "女");
            } else {
                sb.append("");
            }
        }

        holder.ageTv.setText(sb.toString());
        // Clears the shared buffer so the next row's text does not build on this one.
        sb.setLength(0);

        // Mode 1 hides every badge except typeTv01 and hides the description and insurance title,
        // leaving room for the tier badge and a timestamp.
        if (customType == 1) {
            holder.typeTv03.setVisibility(View.GONE);
            holder.typeTv02.setVisibility(View.GONE);
            holder.collapsedTextView.setVisibility(View.GONE);
            holder.insTitle.setVisibility(View.GONE);
            // The header layout shows only above the first row; every other position hides it,
            // including recycled views that used to be at position 0.
            if (position == 0) {
                holder.topLayout.setVisibility(View.VISIBLE);
            } else {
                holder.topLayout.setVisibility(View.GONE);
            }

            // A create_at of 0 means no timestamp, so the time view is hidden instead of showing
            // the epoch start.
            if (customer.create_at == 0) {
                holder.timeTv.setVisibility(View.GONE);
            } else {
                holder.timeTv.setVisibility(View.VISIBLE);
                holder.timeTv.setText(format.format(customer.create_at * 1000));
            }
            // The tier badge appears only for customers whose source equals this exact label, and
            // the comparison needs customer.source to be non-null.
            if (customer.source.equals("喜从天降获客")) {
                holder.typeTv01.setVisibility(View.VISIBLE);
                // mutate() gives this view its own copy of the background drawable, so changing
                // the stroke colour does not recolour other rows that share the same background
                // resource.
                GradientDrawable myGrad = (GradientDrawable) holder.typeTv01.getBackground().mutate();
                // cus_type values 0 to 4 each map to a tier label with a 2-pixel stroke and text
                // in the same colour; any other value hides the badge.
                switch (customer.cus_type) {
                    case 0:
                        myGrad.setStroke(2, Color.parseColor("#608F9F"));
                        holder.typeTv01.setText("普通客户");
                        holder.typeTv01.setTextColor(Color.parseColor("#608F9F"));
                        break;
                    case 1:
                        myGrad.setStroke(2, Color.parseColor("#A3A5CD"));
                        holder.typeTv01.setText("大众客户");
                        holder.typeTv01.setTextColor(Color.parseColor("#A3A5CD"));
                        break;
                    case 2:
                        myGrad.setStroke(2, Color.parseColor("#F39C12"));
                        holder.typeTv01.setText("黄金客户");
                        holder.typeTv01.setTextColor(Color.parseColor("#F39C12"));
                        break;
                    case 3:
                        myGrad.setStroke(2, Color.parseColor("#F64747"));
                        holder.typeTv01.setText("白金客户");
                        holder.typeTv01.setTextColor(Color.parseColor("#F64747"));
                        break;
                    case 4:
                        myGrad.setStroke(2, Color.parseColor("#9A12B3"));
                        holder.typeTv01.setText("钻石客户");
                        holder.typeTv01.setTextColor(Color.parseColor("#9A12B3"));
                        break;
                    default:
                        holder.typeTv01.setVisibility(View.GONE);
                        break;
                }
            } else {
                holder.typeTv01.setVisibility(View.GONE);
            }

            // In edit mode the call icon becomes INVISIBLE, so it keeps its space and the row
            // layout does not shift, and the checkbox image reflects whether customerMap holds
            // this customer's id.
            if (isEdit) {
                holder.callIv.setVisibility(View.INVISIBLE);
                holder.cbIv.setVisibility(View.VISIBLE);
                if (customerMap.containsKey(customer.id)) {
                    holder.cbIv.setImageResource(R.mipmap.ic_checkbox_s);
                } else {
                    holder.cbIv.setImageResource(R.mipmap.ic_checkbox_n);
                }
            } else {
                holder.callIv.setVisibility(View.VISIBLE);
                holder.cbIv.setVisibility(View.GONE);
            }
        } else if (customType == 2 || customType == 3 || customType == 4) {
            holder.typeTv01.setVisibility(View.GONE);
            holder.typeTv02.setVisibility(View.GONE);
            holder.insTitle.setVisibility(View.GONE);
            // Only modes 3 and 4 offer the edit checkbox, and mode 2 always hides it.
            if(customType == 3 || customType == 4) {
                if (isEdit) {
                    holder.callIv.setVisibility(View.INVISIBLE);
                    holder.cbIv.setVisibility(View.VISIBLE);
                    if (customerMap.containsKey(customer.id)) {
                        holder.cbIv.setImageResource(R.mipmap.ic_checkbox_s);
                    } else {
                        holder.cbIv.setImageResource(R.mipmap.ic_checkbox_n);
                    }
                } else {
                    holder.callIv.setVisibility(View.VISIBLE);
                    holder.cbIv.setVisibility(View.GONE);
                }
                // Mode 4 also shows the customer's title above the row.
                if(customType == 4) {
                    holder.insTitle.setVisibility(View.VISIBLE);
                    holder.insTitle.setText(customer.title);
                }
            } else {
                holder.cbIv.setVisibility(View.GONE);
            }

            if (customer.create_at == 0) {
                holder.timeTv.setVisibility(View.GONE);
            } else {
                holder.timeTv.setVisibility(View.VISIBLE);
                holder.timeTv.setText(format.format(customer.create_at * 1000));
            }

            // Same tier rules as in mode 1, but in mode 4 the block further down overwrites the
            // text, colour and visibility of typeTv03.
            if (customer.source.equals("喜从天降获客")) {
                GradientDrawable myGrad = (GradientDrawable) holder.typeTv03.getBackground().mutate();
                holder.typeTv03.setVisibility(View.VISIBLE);
                switch (customer.cus_type) {
                    case 0:
                        myGrad.setStroke(2, Color.parseColor("#608F9F"));
                        holder.typeTv03.setText("普通客户");
                        holder.typeTv03.setTextColor(Color.parseColor("#608F9F"));
                        break;
                    case 1:
                        myGrad.setStroke(2, Color.parseColor("#A3A5CD"));
                        holder.typeTv03.setText("大众客户");
                        holder.typeTv03.setTextColor(Color.parseColor("#A3A5CD"));
                        break;
                    case 2:
                        myGrad.setStroke(2, Color.parseColor("#F39C12"));
                        holder.typeTv03.setText("黄金客户");
                        holder.typeTv03.setTextColor(Color.parseColor("#F39C12"));
                        break;
                    case 3:
                        myGrad.setStroke(2, Color.parseColor("#F64747"));
                        holder.typeTv03.setText("白金客户");
                        holder.typeTv03.setTextColor(Color.parseColor("#F64747"));
                        break;
                    case 4:
                        myGrad.setStroke(2, Color.parseColor("#9A12B3"));
                        holder.typeTv03.setText("钻石客户");
                        holder.typeTv03.setTextColor(Color.parseColor("#9A12B3"));
                        break;
                    default:
                        holder.typeTv03.setVisibility(View.GONE);
                        break;
                }
            } else {
                holder.typeTv03.setVisibility(View.GONE);
            }
        }
        // Runs after the mode branches, so for mode 4 it replaces the tier badge with a blue
        // policy-role badge and a prefixed insurance timestamp, and it hides the description.
        if(customType == 4) {
            GradientDrawable myGrad = (GradientDrawable) holder.typeTv03.getBackground().mutate();
            myGrad.setStroke(2, Color.parseColor("#528FEB"));
            holder.typeTv03.setTextColor(Color.parseColor("#528FEB"));
            holder.typeTv03.setVisibility(View.VISIBLE);
            holder.collapsedTextView.setVisibility(View.GONE);
            // ins_type 1 and 2 choose one of two policy-role labels; any other value hides the
            // badge.
            if(customer.ins_type == 1) {
                holder.typeTv03.setVisibility(View.VISIBLE);
                holder.typeTv03.setText("投保人");
            } else if(customer.ins_type == 2) {
                holder.typeTv03.setVisibility(View.VISIBLE);
                holder.typeTv03.setText("被保人");
            } else {
                holder.typeTv03.setVisibility(View.GONE);
            }
            if (customer.create_at == 0) {
                holder.timeTv.setVisibility(View.GONE);
            } else {
                holder.timeTv.setVisibility(View.VISIBLE);
                holder.timeTv.setText("投保时间:" + format.format(customer.create_at * 1000));
            }
        } else {
            // Every mode except 4 shows follow_des collapsed to one line, and a tap calls
            // switchs() on the view to toggle it. The listener is set again on each bind, which
            // replaces the one left by a recycled row.
            holder.collapsedTextView.setText(customer.follow_des);
            holder.collapsedTextView.setTextMaxLine(1);
            holder.collapsedTextView.setTextSize(12);
            holder.collapsedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CollapsedTextView) v).switchs();
                }
            });
        }

        // The customer travels in the icon's tag, so the one shared clickListener can find which
        // row was tapped without capturing the position.
        holder.callIv.setTag(customer);
        holder.callIv.setOnClickListener(clickListener);

        return convertView;
    }

    /**
     * Receiver for call-icon taps, and it has to be set before the first tap because clickListener
     * calls it without a check.
     */
    public PhoneWindow phoneWindow;

    public void setPhoneWindow(PhoneWindow phoneWindow) {
        this.phoneWindow = phoneWindow;
    }

    public interface PhoneWindow {
        void setWindow(Customer cus);
    }

    /**
     * One listener for all rows that reads the Customer from the tapped view's tag and hands it to
     * phoneWindow.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Customer cus = (Customer) v.getTag();
            phoneWindow.setWindow(cus);
        }
    };

    /**
     * Shows the customer's mobile number in a two-button alert, and the second button starts the
     * call through CallService.
     */
    private void call(final Customer customer) {
        UIUtils.alert(context, null, customer.mobile, "取消", "呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
            }

        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UIUtils.dismissAlertDialog();
                CallService.getInstance().initCall((Activity) context, customer.mobile, new CallService.PhoneCallback() {
                    @Override
                    public void onCallSuccess() {
                        ((Activity) context).startActivityForResult(new Intent(context, TodoCallBackAct.class)
                                .putExtra("EXTRA_CUSTOMER", customer), 1);

                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        // A permission failure offers a dialog whose second button opens this
                        // app's system settings page.
                        if (errCode == -1) {     //权限问题
                            UIUtils.alert(context, null, "你未允许武曲星获取拨号权限，您可以在系统设置中打开电话权限", "取消", "去开启", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtils.dismissAlertDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from a
                                    // plain Context as well as from an Activity.
                                    Intent localIntent = new Intent();
                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // GINGERBREAD and later use the standard application-details
                                    // action with a package URI; FROYO and earlier open the
                                    // settings app's installed-app-details class directly, passing
                                    // the package name as an extra.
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
                        } else if (errCode == -2) { //号码有误
                            UIUtils.toastShort("号码有误");
                        }
                    }
                });
            }
        });
    }

    /**
     * Caches the row's child views once per inflated row, so rebinding a recycled row does not
     * repeat the findViewById lookups.
     */
    class ViewHolder {
        public UserIconView iconView;
        public TextView nameTv;
        public TextView ageTv;
        public ImageView callIv;
        public ImageView cbIv;
        public TextView typeTv01;
        public TextView typeTv02;
        public TextView typeTv03;
        public CollapsedTextView collapsedTextView;
        public LinearLayout topLayout;
        public TextView timeTv;
        public TextView insTitle;
    }
}
