/*
 * Response whose result_data is a single string, not a list or an object.
 */
package com.evrinor.network.bean;

public class SearchResult {

	public String result_code;
	public String result_message;
	public String str_module;
	public String result_data;
}
