// Stand-in for xUtils2's DbException (xUtils2 is not served by any registry).
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
