/*
 * Base adapter for lists in which every row uses one layout. getView fetches or creates a
 * ViewHolder for the row view and passes it, with that row's item, to setViewData, which
 * subclasses implement.
 */
package com.lordemex.ui.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 单一布局的列表适配器，子类只需在 setViewData 里绑定数据
 */
public abstract class ListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;
    private int layoutId;

    public ListAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
    }

    /**
     * 换成新数据并刷新
     */
    public void refresh(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows an empty view instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id does not follow its item after refresh reorders the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder reuses convertView when the list recycles a row. setViewData must therefore
        // set every view it touches, or stale values from another row remain.
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId, position);
        setViewData(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void setViewData(ViewHolder holder, T data);
}
