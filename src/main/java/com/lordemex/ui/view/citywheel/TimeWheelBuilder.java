/*
 * Shows a bottom-anchored dialog with three wheels for year, month and day, seeded from today's
 * date, and reports the picked entries through a WheelViewBuilder.OnItemOptionListener when the
 * confirm button is pressed. show fills the index-aligned adapter and wheel lists using getDate
 * for each column. Scroll listeners on the year and month wheels call refreshDays so the day
 * column matches the chosen month, and the year wheel hides month and day when its trailing "1"
 * entry is picked. Dismissing the dialog empties both lists, so every show rebuilds them from
 * scratch.
 */
package com.lordemex.ui.view.citywheel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.bean.entity.WDate;
import com.lordemex.ui.utils.TimeUtils;
import com.lordemex.ui.view.citywheel.adapter.ArrayWheelAdapter;
import com.lordemex.ui.view.citywheel.callback.OnWheelScrollListener;
import com.lordemex.ui.view.citywheel.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class TimeWheelBuilder {

    private final String TAG = "[TimeWheelBuilder]";
    /**
     * Holds the instance most recently made by start; each call to start replaces it.
     */
    private static TimeWheelBuilder builder;
    private Dialog dialog;
    /**
     * Position i of adapterList and position i of wheelViewList always belong to the same column;
     * show fills both in step and the dismiss listener empties both.
     */
    private List<ArrayWheelAdapter> adapterList = new ArrayList<>();
    private List<WheelView> wheelViewList = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Today's date, read at the start of show and used by getDate and by the initial selections.
     */
    private WDate wDate;

    private WheelViewBuilder.OnItemOptionListener onItemOptionListener;

    /**
     * The dialog is built once here; each show only swaps its content view.
     */
    public TimeWheelBuilder(Context context) {
        inflater = LayoutInflater.from(context);
        dialog = new Dialog(context, R.style.DialogFullScreenAnim);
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
     * 设置时间选择回调
     */
    public void setOnItemOptionListener(WheelViewBuilder.OnItemOptionListener onItemOptionListener) {
        this.onItemOptionListener = onItemOptionListener;
    }

    public static TimeWheelBuilder start(Context context) {
        builder = new TimeWheelBuilder(context);
        return builder;
    }

    /**
     * Columns 0 to 2 are read unconditionally below, so count must be at least 3.
     */
    public void show(Context context, int count, final int itemGroup) {
        View dialogView = inflater.inflate(R.layout.view_company_wheel, null);
        TextView tvConfirm = (TextView) dialogView.findViewById(R.id.bt_confirm);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.bt_cancel);
        LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.view_wheel_layout);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemOptionListener != null) {
                    // Both arrays get one slot per wheel; slots after a break on the "1" entry
                    // stay null.
                    String[] optionTitle = new String[wheelViewList.size()];
                    String[] optionContent = new String[wheelViewList.size()];
                    for (int i = 0; i < wheelViewList.size(); i++) {
                        // The content is the id of the selected item and the title is its
                        // displayed text.
                        optionContent[i] = ((WheelViewBuilder.WheelItem) adapterList.get(i).getItems().get(wheelViewList.get(i).getCurrentItem())).id;
                        optionTitle[i] = adapterList.get(i).getItemText(wheelViewList.get(i).getCurrentItem());
                        // id "1" is the pending entry; month and day are not read then
                        if (optionContent[i].equals("1"))
                            break;
                    }
                    onItemOptionListener.itemOption(itemGroup, optionTitle, optionContent);
                    dismiss();
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 on the shared params makes the wheels split the row width evenly.
        params.weight = 1;

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Must be set before the loop, because getDate reads wDate.
        wDate = TimeUtils.getToday();
        // Tags run from 1, and getDate(i) picks the year list for 1, months for 2 and days for 3;
        // any higher i gets an empty list.
        for (int i = 1; i <= count; i++) {
            WheelView wheelView = new WheelView(context);
            wheelView.setLayoutParams(params);
            wheelView.setTag(i);
            ArrayWheelAdapter adapter = new ArrayWheelAdapter(context);
            adapter.setItems(getDate(i));
            wheelView.setViewAdapter(adapter);
            adapterList.add(adapter);
            wheelViewList.add(wheelView);
            layout.addView(wheelView);
        }
        // The year list holds 11 years plus the "1" entry, so 12 items; index 12 - 2 = 10 is the
        // current year.
        wheelViewList.get(0).setCurrentItem(adapterList.get(0).getItemsCount() - 2);
        wheelViewList.get(0).addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String id = ((WheelViewBuilder.WheelItem) adapterList.get(0).getItems().get(wheel.getCurrentItem())).id;
                if (id.equals("1")) {
                    wheelViewList.get(1).setVisibility(View.INVISIBLE);
                    wheelViewList.get(2).setVisibility(View.INVISIBLE);
                } else {
                    wheelViewList.get(1).setVisibility(View.VISIBLE);
                    wheelViewList.get(2).setVisibility(View.VISIBLE);
                    refreshDays();
                }
            }
        });
        // Month "03" gives index 2, the item labelled "03".
        wheelViewList.get(1).setCurrentItem(Integer.valueOf(wDate.month) - 1);
        wheelViewList.get(1).addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                refreshDays();
            }
        });
        // The day list was built for the current month, so today's day index is always in range.
        wheelViewList.get(2).setCurrentItem(Integer.valueOf(wDate.day) - 1);
        dialog.setContentView(dialogView);
        // Without this clearing, a second show would append after stale wheels and index 0 to 2
        // would point at the old ones.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adapterList.clear();
                wheelViewList.clear();
            }
        });
        dialog.show();
    }

    /**
     * Year example: for year "2024" the first column is 2014 to 2024 with id "0", then the entry
     * with id "1" at index 11.
     */
    private List getDate(int wheelNumber) {
        List<WheelViewBuilder.WheelItem> list = new ArrayList<>();
        int j;
        switch (wheelNumber) {
            case 1:
                for (j = 0; j <= 10; j++) {
                    list.add(new WheelViewBuilder.WheelItem("0", String.valueOf(Integer.valueOf(wDate.year) - 10 + j)));
                }
                list.add(list.size(), new WheelViewBuilder.WheelItem("1", "待进行"));
                break;
            case 2:
                for (j = 0; j < 12; j++) {
                    // Values below 10 get a leading zero, so months read "01" to "12".
                    if (j + 1 < 10) {
                        list.add(new WheelViewBuilder.WheelItem("0", "0" + String.valueOf(j + 1)));
                    } else {
                        list.add(new WheelViewBuilder.WheelItem("0", String.valueOf(j + 1)));
                    }
                }
                break;
            case 3:
                for (j = 0; j < TimeUtils.getMonthCount(Integer.valueOf(wDate.year), Integer.valueOf(wDate.month)); j++) {
                    if (j + 1 < 10) {
                        list.add(new WheelViewBuilder.WheelItem("0", "0" + String.valueOf(j + 1)));
                    } else {
                        list.add(new WheelViewBuilder.WheelItem("0", String.valueOf(j + 1)));
                    }
                }
                break;
        }
        return list;
    }


    /**
     * Rebuilds the day list for the selected year and month and clamps the selected day.
     */
    private void refreshDays() {
        // Year and month are parsed from the selected item names, so both selections must be
        // numeric entries.
        int year = Integer.valueOf(((WheelViewBuilder.WheelItem) adapterList.get(0).getItems().get(wheelViewList.get(0).getCurrentItem())).name);
        int month = Integer.valueOf(((WheelViewBuilder.WheelItem) adapterList.get(1).getItems().get(wheelViewList.get(1).getCurrentItem())).name);
        int count = TimeUtils.getMonthCount(year, month);
        List<WheelViewBuilder.WheelItem> tempList = adapterList.get(2).getItems();
        // The adapter's own list is cleared and refilled in place, then handed back and
        // invalidated so the wheel redraws.
        tempList.clear();
        for (int j = 0; j < TimeUtils.getMonthCount(year, month); j++) {
            if (j + 1 < 10) {
                tempList.add(new WheelViewBuilder.WheelItem("0", "0" + String.valueOf(j + 1)));
            } else {
                tempList.add(new WheelViewBuilder.WheelItem("0", String.valueOf(j + 1)));
            }
        }
        adapterList.get(2).setItems(tempList);
        adapterList.get(2).notifyDataInvalidatedEvent();
        // Example: day index 30 (the 31st) with a 30-day month gives count 30, so the selection
        // moves to index 29.
        if (wheelViewList.get(2).getCurrentItem() > count - 1) {
            wheelViewList.get(2).setCurrentItem(count - 1);
        }
    }

    /**
     * Dismissing runs the listener that clears adapterList and wheelViewList.
     */
    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }
}
