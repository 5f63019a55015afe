// Stand-in for the EaseMob chat SDK 2.x's EMLog (not served by any registry): passes on to
// android.util.Log.
package com.easemob.util;

public class EMLog {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
