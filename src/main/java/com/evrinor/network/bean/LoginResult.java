/*
 * Response whose result_data is one Account record.
 */
package com.evrinor.network.bean;

public class LoginResult {

	public String result_code;

	public String result_message;

	public Account result_data;
}
