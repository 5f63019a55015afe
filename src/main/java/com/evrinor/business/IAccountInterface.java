/*
 * Callback through which AccountManager reports login and logout to listeners.
 */
package com.evrinor.business;

import com.evrinor.network.bean.Account;

public interface IAccountInterface {

	void onLoginSuccess(Account account);

	void onLogout(Account account);

}
