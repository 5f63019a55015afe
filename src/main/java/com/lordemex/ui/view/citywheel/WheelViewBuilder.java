/*
 * Builds a dialog of linked wheels where each wheel lists the children of the item picked in the
 * wheel before it. Callers load cacheList through addMap or addCacheList: key "0" holds the first
 * level, and any other key is a parent item id mapped to its children. show builds viewNum wheels,
 * initList picks each start list by following first items down the levels, and a scroll listener
 * refills all later wheels when one stops. In select-one mode, placeholder entries are put at the
 * head of the lists. Dismissing clears the cache, so it must be loaded again before the next show.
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
import com.lordemex.ui.bean.entity.BaseInfo;
import com.lordemex.ui.view.citywheel.adapter.ArrayWheelAdapter;
import com.lordemex.ui.view.citywheel.callback.OnWheelScrollListener;
import com.lordemex.ui.view.citywheel.view.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WheelViewBuilder<T extends WheelViewBuilder.WheelItem> {
    private final String TAG = "[WheelViewBuilder]";
    private Dialog dialog;
    /**
     * Maps a parent id to its child items; "0" is the root level.
     */
    private Map<String, List<T>> cacheList = new HashMap<String, List<T>>();
    /**
     * Index i here lines up with index i in wheelViewList; both are filled in show and emptied on
     * dismiss.
     */
    private List<ArrayWheelAdapter> adapterList = new ArrayList<>();
    private List<WheelView> wheelViewList = new ArrayList<>();
    /**
     * When true, the first wheel gets an extra head entry with id "-2", and later wheels start
     * with only the "--" entry.
     */
    private boolean isSelectOne = false;
    private LayoutInflater inflater;
    private OnItemOptionListener onItemOptionListener;

    public WheelViewBuilder(Context context) {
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

    public void setSelectOne(boolean isSelectOne) {
        this.isSelectOne = isSelectOne;
    }

    public void setOnItemOptionListener(OnItemOptionListener onItemOptionListener) {
        this.onItemOptionListener = onItemOptionListener;
    }

    public static WheelViewBuilder start(Context context) {
        return new WheelViewBuilder(context);
    }

    /**
     * An existing key is replaced; returns this builder for chaining.
     */
    public WheelViewBuilder addMap(String key, List<T> list) {
        cacheList.put(key, list);
        return WheelViewBuilder.this;
    }

    /**
     * Keys already present are overwritten by the given map.
     */
    public WheelViewBuilder addCacheList(Map<String, List<T>> cacheList) {
        this.cacheList.putAll(cacheList);
        return WheelViewBuilder.this;
    }

    /**
     * group is passed back unchanged to the listener so the caller can tell pickers apart.
     */
    public void show(final int group, final int viewNum, Context context) {
        View dialogView = inflater.inflate(R.layout.view_company_wheel, null);
        TextView tvConfirm = (TextView) dialogView.findViewById(R.id.bt_confirm);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.bt_cancel);
        LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.view_wheel_layout);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemOptionListener != null) {
                    String[] optionTitle = new String[wheelViewList.size()];
                    String[] optionContent = new String[wheelViewList.size()];
                    for (int i = 0; i < wheelViewList.size(); i++) {
                        List items = adapterList.get(i).getItems();
                        // An empty wheel reports an empty title and content "-1", the same as a
                        // picked placeholder.
                        if (items == null || items.isEmpty()) {
                            optionTitle[i] = "";
                            optionContent[i] = "-1";
                            continue;
                        }
                        optionContent[i] = ((WheelItem) items.get(wheelViewList.get(i).getCurrentItem())).id;
                        // id "-1" is the "--" placeholder entry
                        if (optionContent[i].equals("-1")) {
                            optionTitle[i] = "";
                        } else {
                            optionTitle[i] = adapterList.get(i).getItemText(wheelViewList.get(i).getCurrentItem());
                        }
                    }
                    onItemOptionListener.itemOption(group, optionTitle, optionContent);
                    dismiss();
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The tag is the wheel's index, which the scroll listener uses as the first parent column
        // to refill.
        for (int i = 0; i < viewNum; i++) {
            final WheelView wheelView = new WheelView(context);
            wheelView.setLayoutParams(params);
            wheelView.setTag(i);
            wheelView.setVisibleItems(10);
            ArrayWheelAdapter adapter = new ArrayWheelAdapter(context);
            List<T> tempList;
            if (isSelectOne) {
                if (i == 0) {
                    if ((tempList = initList(i)) != null) {
                        // pKey "-3" marks the placeholder entries this class adds itself.
                        tempList.add(0, (T) new WheelItem("-2", "全国(默认)", "-3"));
                    }
                } else {
                    // The list was just created, so the null check always passes and the wheel
                    // starts with "--" only.
                    tempList = new ArrayList<>();
                    if (tempList != null) {
                        tempList.add(0, (T) new WheelItem("-1", "--", "-3"));
                    }
                }
            } else {
                // Wheel i starts with the children reached by following first items i levels deep.
                tempList = initList(i);
            }
            adapter.setItems(tempList);
            wheelView.setViewAdapter(adapter);
            adapterList.add(adapter);
            wheelViewList.add(wheelView);
            wheelView.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    // refill every following wheel from the selection of the one before it
                    int nextViewID = (int) wheel.getTag();
                    // Example with 3 wheels: stopping wheel 0 runs j = 0 to refill wheel 1, then j
                    // = 1 to refill wheel 2 from wheel 1's new index 0.
                    for (int j = nextViewID; j < viewNum - 1; j++) {
                        List<T> tempList = adapterList.get(j).getItems();
                        if (tempList != null) {
                            List<T> nextList = new ArrayList<T>();
                            // The selected item's id is the cache key; a missing key leaves
                            // nextList empty.
                            List<T> children = tempList.size() > 0
                                    ? cacheList.get(tempList.get(wheelViewList.get(j).getCurrentItem()).id) : null;
                            if (children != null) {
                                nextList.addAll(children);
                            }
                            // The "--" entry is added once at the head, and never twice.
                            if (isSelectOne && nextList != null) {
                                if (nextList.size() == 0) {
                                    nextList.add(0, (T) new WheelItem("-1", "--", "-3"));
                                } else if (!nextList.get(0).id.equals("-1")) {
                                    nextList.add(0, (T) new WheelItem("-1", "--", "-3"));
                                }
                                // When wheel 0 was the parent, wheel 2 is reset to "--" as well,
                                // so select-one mode needs at least three wheels here.
                                if (j + 1 == 1) {
                                    List otherList = new ArrayList<T>();
                                    otherList.add(0, new WheelItem("-1", "--", "-3"));
                                    adapterList.get(j + 2).setItems(otherList).notifyDataInvalidatedEvent();
                                }
                            }
                            adapterList.get(j + 1).setItems(nextList).notifyDataInvalidatedEvent();
                            // Each refilled wheel returns to its first item, which is the parent
                            // the next loop pass reads.
                            wheelViewList.get(j + 1).setCurrentItem(0);
                        }
                    }
                }
            });
            layout.addView(wheelView);
        }
        dialog.setContentView(dialogView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The cache is cleared with the views, so a later show with no new data gives
                // empty wheels.
                cacheList.clear();
                adapterList.clear();
                wheelViewList.clear();
            }
        });
        dialog.show();
    }

    /**
     * Example: loadTimes 2 takes cacheList "0", then the children of its first item, then the
     * children of that list's first item; a missing key gives an empty result.
     */
    public List<T> initList(int loadTimes) {
        List<T> list = new ArrayList<>();
        List<T> levelList = null;
        // follow the first item of each level down to the requested depth
        for (int i = 0; i <= loadTimes; i++) {
            if (i == 0) {
                levelList = cacheList.get("0");
            } else if (levelList != null) {
                // An empty level stays as it is, so deeper passes keep that empty list.
                if (levelList.size() > 0) {
                    levelList = cacheList.get(levelList.get(0).id);
                }
            }
        }
        if (levelList != null) {
            list.addAll(levelList);
        }
        return list;
    }


    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public interface OnItemOptionListener {
        void itemOption(int group, String[] optionTitle, String[] optionContent);
    }

    /**
     * A single wheel entry: id is the cache key for its children and the value reported as
     * content, and name is the text shown.
     */
    public static class WheelItem extends BaseInfo {
        public String id;
        public String name;
        /**
         * Defaults to "0"; the placeholders made here use "-3".
         */
        public String pKey = "0";

        public WheelItem(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public WheelItem(String id, String name, String pKey) {
            this.id = id;
            this.name = name;
            this.pKey = pKey;
        }

        public WheelItem getWheelItem() {
            return this;
        }
    }
}
