// Stand-in for the Umeng push SDK's TagManager (not served in a usable form): adding tags succeeds.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

public class TagManager {
    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    public void add(TCallBack callBack, String... tags) {
        if (callBack != null) callBack.onMessage(true, new ITagManager.Result());
    }
}
