/*
 * One delivery address with recipient name, phone numbers, region codes and names, and a default
 * flag held as a string.
 */
package com.evrinor.network.bean;

import java.io.Serializable;

public class MyAddress implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public String user_id;
	public String accept_name;
	public String address;
	public String telephone;
	public String mobile;
	public String country;
	public String area;
	public String city_name;
	public String zip;
	public String province;
	public String is_default_address;
    public String member_id;
    public String area_name;
    public String province_name;
    public String city;
}
