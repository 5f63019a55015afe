/*
 * Flat record of one chosen province, city and district, each as a name and a code.
 */
package com.evrinor.network.bean;

public class ProvinceCityDistricBean {
	public String provinceName;
	public String provinceCode;
	public String cityName;
	public String cityCode;
	public String districtName;
	public String districtCode;
}
