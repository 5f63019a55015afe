/*
 * Callback that receives the changed text as a String.
 */
package com.lordemex.ui.view.numberseparateedittext;

public interface NumberTextWatcher {
    void onTextChanged(final String text);
}
