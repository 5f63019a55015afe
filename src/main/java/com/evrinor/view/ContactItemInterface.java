/*
 * Contract for list items: a key used for ordering and a display string.
 */
package com.evrinor.view;

public interface ContactItemInterface {
	public abstract String getItemForIndex();
	public abstract String getDisplayInfo();
}
