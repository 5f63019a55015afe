package com.easemob.chatui;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chatui.domain.User;

import java.util.Map;

/**
 * 本应用的环信帮助类：adds the in-memory contact list and the nickname update to HXSDKHelper.
 * The first instance created is the one HXSDKHelper.getInstance() returns.
 */
public class WqxHXSDKHelper extends HXSDKHelper {

	/** Contacts by chat user name, as last set after login. */
	private Map<String, User> contactList;
	private final UserProfileManager userProfileManager = new UserProfileManager();

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public UserProfileManager getUserProfileManager() {
		return userProfileManager;
	}

	/**
	 * 当前用户资料
	 */
	public static class UserProfileManager {

		/** Sets the nickname others see on the chat server; true when the server took it. */
		public boolean updateParseNickName(String nickName) {
			return EMChatManager.getInstance().updateCurrentUserNick(nickName);
		}
	}
}
