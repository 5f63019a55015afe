/*
 * Response holding a status code, a message, a module name and an order string.
 */
package com.evrinor.network.bean;

public class AliResult {
	public String result_code;
	public String result_message;
	public String str_module;
	public String order;
}
