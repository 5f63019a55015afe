/*
 * Base for wheel adapters whose rows are text: subclasses supply the item count and getItemText,
 * and getItem and getEmptyItem turn that into a row view, reusing the convertView the wheel passes
 * when there is one. A row is either a plain TextView made in code and styled by
 * configureTextView, or an inflated item layout whose text view is found by id. Registered
 * DataSetObservers are kept in a list created on first registration, and
 * notifyDataInvalidatedEvent calls onInvalidated on each of them.
 */
package com.lordemex.ui.view.citywheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text wheel adapter: each item is a TextView showing getItemText(index). Without an item layout
 * a centred TextView is made in code; with one, the text goes into the layout's TextView
 * (itemTextResource, or the root when it is 0).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** 默认文字颜色和大小 */
    public static final int DEFAULT_TEXT_COLOR = 0xFF333333;
    public static final int DEFAULT_TEXT_SIZE = 16;

    protected Context context;
    protected LayoutInflater inflater;
    /** 条目布局，0 表示在代码里创建 TextView */
    protected int itemResourceId;
    /** 条目布局中显示文字的 TextView id，0 表示布局根就是 TextView */
    protected int itemTextResourceId;

    /**
     * Null until the first registration; an observer registered twice is held twice and notified
     * twice.
     */
    private List<DataSetObserver> datasetObservers;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, 0, 0);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the text shown for the item at index.
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index returns null rather than an empty row; WheelView's getItemView
        // maps indices into range before calling this, and its buildItems skips null views.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        // If the layout root is not a TextView and no text id was given, this is null and the row
        // is returned without any text set.
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            // A null text is shown as an empty string.
            textView.setText(text == null ? "" : text);
            if (itemResourceId == 0) {
                // Code-made rows are restyled on every bind, so a reused convertView gets the
                // default look back; inflated layouts keep their own styling.
                configureTextView(textView);
            }
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            // An empty row keeps the height of a text row.
            textView.setText("");
            if (itemResourceId == 0) {
                configureTextView(textView);
            }
        }
        return convertView;
    }

    protected void configureTextView(TextView view) {
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
        view.setLines(1);
        // 10 dp above and below the text, which sets the row height the wheel measures; at density
        // 3 this is 30 px on each side.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
    }

    private TextView getTextView(View view, int textResource) {
        if (textResource == 0 && view instanceof TextView) {
            return (TextView) view;
        } else if (textResource != 0) {
            // The view with this id must be a TextView for the cast to succeed.
            return (TextView) view.findViewById(textResource);
        }
        return null;
    }

    private View getView(int resource, ViewGroup parent) {
        if (resource == 0) {
            return new TextView(context);
        }
        // attachToRoot is false: the parent only supplies layout parameters, and the wheel adds
        // the row to its own layout.
        return inflater.inflate(resource, parent, false);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (datasetObservers == null) {
            datasetObservers = new ArrayList<>();
        }
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }

    /**
     * Tells the wheels that the items were replaced, so they rebuild their rows.
     */
    public void notifyDataInvalidatedEvent() {
        if (datasetObservers != null) {
            for (DataSetObserver observer : datasetObservers) {
                // WheelView's observer responds by dropping its recycled rows and rebuilding them
                // from the adapter.
                observer.onInvalidated();
            }
        }
    }
}
