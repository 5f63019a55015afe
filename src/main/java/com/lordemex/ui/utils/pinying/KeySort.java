/*
 * Lets callers pull a key of type K out of an item of type V.
 */
package com.lordemex.ui.utils.pinying;

public interface KeySort<K, V> { K getKey(V item);
}
