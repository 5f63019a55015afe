/*
 * Models one city by code and name with its DistrictModel entries; ProvinceModel holds a list of
 * these, forming a province, city and district tree.
 */
package com.evrinor.network.bean;

import java.util.ArrayList;
import java.util.List;

public class CityModel {
	private String city_code;
	private String city_name;
	/**
	 * Starts as an empty list, so getCityData returns null only after setCityData(null); the
	 * setter stores the caller's list itself, so later edits to that list show here.
	 */
	private List<DistrictModel> city_data = new ArrayList<DistrictModel>();
	public String getCityCode() {
		return city_code;
	}
	public List<DistrictModel> getCityData() {
		return city_data;
	}
	public String getCityName() {
		return city_name;
	}
	public void setCityCode(String city_code) {
		this.city_code = city_code;
	}
	public void setCityData(List<DistrictModel> city_data) {
		this.city_data = city_data;
	}
	public void setCityName(String city_name) {
		this.city_name = city_name;
	}
	@Override
	public String toString() {
		return "CityModel [city_code=" + city_code + ", city_name="
				+ city_name + ", city_data=" + city_data + "]";
	}
	
}
