/*
 * Base callback in which subclasses supply onSuccess, while the default onFail logs, toasts the
 * message and dismisses the loading dialog. The inner proxy holds a result and forwards both calls
 * to its enclosing callback.
 */
package com.lordemex.util;

import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;

public abstract class AsyncCallback
{
	public abstract void onSuccess(Object obj);

	public void onFail(int ret, String msg) {
		XLog.e("fail ret:" + ret + " msg:" + msg);
		UIUtils.toastShort(msg);
		UIUtils.dismissLoadingDialog();
	}

	public class AsyncCallbackProxy
	{
		public Object obj;
		public AsyncCallbackProxy(Object obj) {
			this.obj = obj;
		}

		public void onSuccess() {
			AsyncCallback.this.onSuccess(obj);
		}

		public void onFail(int ret, String msg) {
			AsyncCallback.this.onFail(ret, msg);
		}
	}
}
