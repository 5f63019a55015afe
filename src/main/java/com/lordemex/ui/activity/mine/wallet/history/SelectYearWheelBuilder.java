/*
 * Shows a full-width dialog pinned to the bottom of the window with one wheel of years, from the
 * current year down to 2014. The constructor only sets up the dialog window. Each show call
 * inflates the content, builds the wheel and fills its adapter from getDate, then preselects a
 * year. getDate fills the shared wheelItemList, and both setCurrentItem and the confirm button
 * read it. The wheel's change listener keeps nowSelect pointing into that list. A listener must be
 * set with setOnItemSelectListener before confirm does anything; it receives the chosen year as a
 * string.
 */
package com.lordemex.ui.activity.mine.wallet.history;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.bean.entity.WDate;
import com.lordemex.ui.utils.TimeUtils;
import com.lordemex.ui.view.citywheel.WheelViewBuilder;
import com.lordemex.ui.view.citywheel.adapter.ArrayWheelAdapter;
import com.lordemex.ui.view.citywheel.callback.OnWheelChangedListener;
import com.lordemex.ui.view.citywheel.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description: 选择年份的滚轮选择器
 *
 */

public class SelectYearWheelBuilder {
    /**
     * start stores its instance here. The constructor is also public, and an instance built
     * directly is not recorded in this field.
     */
    private static SelectYearWheelBuilder builder;
    private   final String TAG = "[TimeWheelBuilder]";
    private  Dialog dialog;

    private  LayoutInflater inflater ;
    private OnItemSelectListener onItemOptionListener ;
    //今天日期
    private  WDate wDate ;
    //当前选择
    private int nowSelect ;

    private ArrayWheelAdapter adapter;
    public void setOnItemSelectListener(OnItemSelectListener onItemOptionListener){
        this.onItemOptionListener = onItemOptionListener;
    }
    public static SelectYearWheelBuilder start(Context con){
        builder = new SelectYearWheelBuilder(con);
        return builder;
    }
    private static final int OFFSET = 20 ;


    /**
     * Sets only the window: padding is removed, gravity is bottom, width fills the screen and
     * height wraps the content. The content view is set later in show.
     */
    public SelectYearWheelBuilder(Context con ){

        inflater = LayoutInflater.from(con);

        dialog = new Dialog(con, R.style.DialogFullScreenAnim);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(lp);

    }


    /**
     * Rebuilt by getDate on every show. Its order matches the adapter, so an index from the wheel
     * maps straight to an entry here.
     */
    List<WheelViewBuilder.WheelItem> wheelItemList = new ArrayList<>();

    /**
     * Each call inflates a new layout and a new WheelView and replaces the dialog content. A null
     * or empty selectYear leaves the wheel at its default item.
     */
    public void show( Context con,String selectYear){
        LinearLayout.LayoutParams params;
        View v =   inflater.inflate(R.layout.view_company_wheel,null);
        TextView confirm = (TextView ) v.findViewById(R.id.bt_confirm);
        TextView cancel = (TextView ) v.findViewById(R.id.bt_cancel);
        LinearLayout wheelLayout = (LinearLayout) v.findViewById(R.id.view_wheel_layout);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, confirm neither reports a year nor closes the dialog.
                if (onItemOptionListener !=null && nowSelect <= wheelItemList.size()){
                    onItemOptionListener.onSelect(wheelItemList.get(nowSelect).name);

                    dismiss();
                }
            }
        });
        // Weight 1 with MATCH_PARENT width lets the single wheel take the whole width of the
        // horizontal layout.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        wDate = TimeUtils.getToday();
        WheelView wheelView =       new WheelView(con);

        wheelView.setLayoutParams(params);
        wheelView.setTag(1);
        // nowSelect changes only here. Until the wheel reports a change it keeps its earlier
        // value, which is 0 (the newest year) on a new builder.
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                nowSelect = newValue;
            }
        });
        adapter = new ArrayWheelAdapter(con);

        // getDate must run before setCurrentItem, because the lookup searches wheelItemList.
        adapter.setItems(getDate());

        wheelView.setViewAdapter(adapter);
        wheelLayout.addView(wheelView);
        setCurrentItem(wheelView,selectYear);


        dialog.setContentView(v);
        dialog.show();
    }


    /**
     * Does a linear search for an exact string match on the item name. If the list begins at the
     * current year Y, the string for Y−2 is found at position 2. An empty selectYear, an empty
     * list or a year with no match leaves the wheel unchanged.
     */
    private void setCurrentItem(WheelView wheelView,String selectYear) {
        if(TextUtils.isEmpty(selectYear)){
            return ;
        }
        int position = 0 ;
        boolean hasFound = false;
        if (wheelItemList.size() > 0){
            for (int i = 0 ;i< wheelItemList.size();i++) {
                WheelViewBuilder.WheelItem wheelItem = wheelItemList.get(i);
                if (TextUtils.equals(wheelItem.name,selectYear)) {
                    hasFound  =  true;
                    position = i;
                    break;
                }
            }
        }else {
            return ;
        }

        if (hasFound){
            wheelView.setCurrentItem(position);
        }

    }

    /**
     * Adds years from the current year down to 2014, newest first, with the same string as name
     * and value. A current year Y gives Y − 2014 + 1 items. wheelItemList is cleared, then the
     * items are appended to it.
     */
    private List<WheelViewBuilder.WheelItem> getDate(){
        // Clearing first keeps repeated show calls from appending the same years again.
        wheelItemList.clear();
        Calendar tInitDate = Calendar.getInstance();
        tInitDate.setTimeInMillis(System.currentTimeMillis());
        int tYear = tInitDate.get(Calendar.YEAR);


        int from =2014,to = tYear;

        // Counting down puts the newest year at index 0.
        for (int i = to ; i >= from; i--){
            WheelViewBuilder.WheelItem wheelItem = new WheelViewBuilder.WheelItem(i + "",i+ "");
            wheelItemList.add(wheelItem);
        }
        return wheelItemList;
    }


    public void dismiss(){
        if (dialog !=null){

            dialog.dismiss();
        }
    }

    /**
     * Package-private, so only callers in this package can implement it.
     */
    interface OnItemSelectListener {
        void onSelect(String year);
    }
}
