/*
 * Callback that receives the index of the newly selected tab.
 */
package com.evrinor.view;

public  interface ITabBarChangeListener {
    void onTabBarChange(int index);
}
