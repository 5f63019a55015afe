/*
 * Supplies a wheel with its item strings, item count and maximum length.
 */
package com.nordatec.wheelview.widget;

/**
 * Wheel adapter interface.
 */

public interface WheelAdapter {
    String getItem(int index);
    int getItemsCount();
    int getMaximumLength();
}
