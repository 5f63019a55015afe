/*
 * Checked exception for contact item errors, with or without a detail message.
 */
package com.evrinor.view;

public class ContactItemException extends Exception {
    private static final long serialVersionUID = 1L;

    public ContactItemException() {
        super();

    }

    public ContactItemException(String detailMessage) {
        super(detailMessage);
    }
}
