/*
 * Lazily created singleton that has no request methods.
 */
package com.evrinor.network.api;

public class FriendApi {

	private static FriendApi instance;

	public synchronized static FriendApi getIntance() {
		if (instance == null) {
			instance = new FriendApi();
		}
		return instance;
	}

}
