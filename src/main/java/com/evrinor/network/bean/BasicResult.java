/*
 * Bare response envelope of status code, message and module name, with no payload.
 */
package com.evrinor.network.bean;

public class BasicResult {
	public String result_code;
	public String result_message;
	public String str_module;
}
