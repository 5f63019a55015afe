/*
 * Response whose result_data is a single HXInfo record.
 */
package com.evrinor.network.bean;

public class HXResult {

	public String result_code;
	public String result_message;
	public HXInfo result_data;
}
