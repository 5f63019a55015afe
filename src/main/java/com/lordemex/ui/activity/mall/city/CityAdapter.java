/*
 * Backs a ListView of Areas rows, each showing the area's name and, above it, a group label with
 * its first-letter value whenever that value differs from the previous row's. The whole list is
 * replaced through setAreas, and getView reuses inflated rows through a holder stored in the
 * view's tag.
 */
package com.lordemex.ui.activity.mall.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.green.dao.Areas;
import com.lordemex.ui.R;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    List<Areas> areas = new ArrayList<>();

    /**
     * The list is kept by reference; callers must call notifyDataSetChanged after swapping it.
     */
    public void setAreas(List<Areas> areas) {
        this.areas = areas;
    }

    public CityAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Areas getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_area_view, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.typeTv = (TextView) convertView.findViewById(R.id.item_area_type_tv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_area_name_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Areas area = getItem(position);


        // Appending "" turns a null first-letter value into the string "null", so the equals below
        // cannot throw on it.
        String currentStr = area.getNameFirst() + "";
        String previousStr;
        if (position - 1 >= 0) {
            previousStr = getItem(position - 1).getNameFirst();

        } else {
            // Row 0 compares against a single space, so the first row shows its label unless its
            // value is exactly " ".
            previousStr = " ";
        }

        // Visibility is set in both branches because a recycled view may still carry the previous
        // row's state; e.g. values "A","A","B" show labels on rows 0 and 2 only.
        if (!currentStr.equals(previousStr)) {
            viewHolder.typeTv.setVisibility(View.VISIBLE);
            viewHolder.typeTv.setText(area.getNameFirst());
        } else {
            viewHolder.typeTv.setVisibility(View.GONE);
        }
        viewHolder.nameTv.setText(area.getName());
        return convertView;
    }

    private class ViewHolder {
        public TextView typeTv;
        public TextView nameTv;

    }

}
