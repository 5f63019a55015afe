package com.lordemex.ui.view.numberseparateedittext;

/**
 * Decides, for each character position, whether a separator is inserted.
 */
public interface ExpandParameter {
    /**
     * @param pos
     * @return true 需要插入，false 不需要插入
     */
    boolean matching(int pos);
}
