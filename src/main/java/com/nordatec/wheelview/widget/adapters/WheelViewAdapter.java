package com.nordatec.wheelview.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {

  /**
   * Gets items count
   * @return the count of wheel items
   */
  int getItemsCount();

  /**
   * Get a View that displays an item view in wheel.
   * @param index the item index
   * @param convertView the old view to reuse if possible
   * @param parent the parent view group
   * @return the item view
   */
  View getItem(int index, View convertView, ViewGroup parent);

  /**
   * Get a View that displays an empty item in wheel
   * @param convertView the old view to reuse if possible
   * @param parent the parent view group
   * @return the empty item view
   */
  View getEmptyItem(View convertView, ViewGroup parent);

  /**
   * Register an observer that is called when changes happen to the data used by this adapter.
   * @param observer the object that gets notified when the data set changes.
   */
  void registerDataSetObserver(DataSetObserver observer);

  /**
   * Unregister an observer that has previously been registered
   * @param observer the object to unregister
   */
  void unregisterDataSetObserver(DataSetObserver observer);

}
