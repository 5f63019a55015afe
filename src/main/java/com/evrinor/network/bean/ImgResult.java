/*
 * Response for an image: status fields, an int success flag, error text, an image string and
 * result data.
 */
package com.evrinor.network.bean;

public class ImgResult {

	public String result_code;
	public String result_message;
	public int int_success;
	public String str_err;
	public String image;
	public String str_module;
	public String result_data;
}
