/*
 * Pairs a row view with a lookup cache of its child views, keyed by view id. The holder is stored
 * as the view's tag, so get can recover it from a recycled view. getView searches the view
 * hierarchy only the first time each id is requested.
 */
package com.lordemex.ui.activity.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * ListAdapter 的条目缓存：按 id 缓存子 View，记录当前位置
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private int position;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get casts this tag back to a ViewHolder. A convertView whose tag is not a ViewHolder
        // would make that cast fail.
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ViewHolder holder = convertView == null ? new ViewHolder(context, parent, layoutId) : (ViewHolder) convertView.getTag();
        // Updated on every bind, because a recycled holder may now show a different row.
        holder.position = position;
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPos() {
        return position;
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            // Found views are stored so later calls for the same id skip findViewById.
            views.put(id, view);
        }
        return view;
    }

    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }
}
