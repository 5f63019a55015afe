package com.lordemex.ui.view.citywheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the object that gets notified when the adapter changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * Unregister an observer that has previously been registered with this 
	 * adapter via {@link #registerDataSetObserver}.
	 * @param observer the object to unregister.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
	
	/**
     * Returns a view containing formatted item associated with the 
     * specified index.
	 * Can return null to indicate that no view is available.
     * @param index the index of item to be returned
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return item view, or null if item view is not available
     */
	View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * @return the number of items available
	 */
	int getItemsCount();

	/**
	 * Returns an empty view (can be used for infinite scrolling).
	 * Can return null to indicate that no view is available.
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
	 * @return empty view, or null if  empty view is not available
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
	
}
