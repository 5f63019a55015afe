package com.lordemex.ui.view;

/**
 * 返回事件监听接口
 */
public interface BackEventListener {

	/**
	 * 处理返回事件
	 * @return 是否拦截返回事件
	 */
	boolean handleBackEvent();
}
