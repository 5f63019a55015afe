/*
 * Links a member's id, name and image to an hx_account string and an int id.
 */
package com.evrinor.network.bean;

public class HXInfo {

	public int id;
	public String hx_account;
	public String member_name;
	public String member_image;
	public String member_id;
}
