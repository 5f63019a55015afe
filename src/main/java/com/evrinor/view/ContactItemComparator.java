package com.evrinor.view;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface> {

    @Override
    public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {
        // Orders items by index key. Items with a null key are ordered before all others.
        if (lhs.getItemForIndex() != null && rhs.getItemForIndex() != null) {
            return lhs.getItemForIndex().compareTo(rhs.getItemForIndex());
        } else if (lhs.getItemForIndex() == null && rhs.getItemForIndex() == null) {
            return 0;
        } else {
            return lhs.getItemForIndex() == null ? -1 : 1;
        }
    }
}
