/*
 * Supplies wheel labels from a list of WheelViewBuilder.WheelItem elements, answering the base
 * adapter's getItemText and getItemsCount calls from the same list so their indexes agree.
 */
package com.lordemex.ui.view.citywheel.adapter;

import android.content.Context;

import com.lordemex.ui.view.citywheel.WheelViewBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The simple Array wheel adapter
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T extends WheelViewBuilder.WheelItem> extends AbstractWheelTextAdapter {

    // items
    private List<T> items = new ArrayList<T>();

    public ArrayWheelAdapter(Context context) {
        super(context);
    }

    public ArrayWheelAdapter setItems(List<T> items) {
        // A null list is ignored, so items keeps its previous list (empty at first); the caller's
        // list is kept by reference, so later changes to it show up here.
        if (null != items) {
            this.items = items;
        }
        return this;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public String getItemText(int index) {
        // An out-of-range index gives null rather than throwing; with 3 items, index -1 or 3
        // returns null.
        if (index >= 0 && index < items.size()) {
            T item = items.get(index);
            return item.name;
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }
}
