/*
 * Groups two custom permission names as string constants under a nested permission class.
 */
package com.lordemex.ui;

@SuppressWarnings("javadoc")
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.easemob.chatuidemo.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE="com.lordemex.ui.permission.JPUSH_MESSAGE";
    }
}
