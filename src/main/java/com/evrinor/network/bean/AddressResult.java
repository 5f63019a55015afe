/*
 * Wraps a response whose result_data lists MyAddress entries; result_code is an int here.
 */
package com.evrinor.network.bean;

import java.util.List;

public class AddressResult {
	public int result_code;
	public String result_message;
	public String str_module;
	public List<MyAddress> result_data;
}
