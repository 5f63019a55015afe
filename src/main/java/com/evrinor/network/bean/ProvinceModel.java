/*
 * Root of the province, city and district tree: a province code and name with its CityModel
 * entries, each of which holds DistrictModel entries.
 */
package com.evrinor.network.bean;

import java.util.ArrayList;
import java.util.List;

public class ProvinceModel {
	private String province_code;
	private String province_name;
	/**
	 * Empty after the no-argument constructor; the three-argument constructor and setProvinceData
	 * store the given list itself, so passing null makes getProvinceData return null.
	 */
	private List<CityModel> province_data = new ArrayList<CityModel>();

	public ProvinceModel() {
		super();
	}

	public ProvinceModel(String province_code, String province_name,
			List<CityModel> province_data) {
		super();
		this.province_code = province_code;
		this.province_name = province_name;
		this.province_data = province_data;
	}

	public String getProvinceCode() {
		return province_code;
	}

	public List<CityModel> getProvinceData() {
		return province_data;
	}

	public String getProvinceName() {
		return province_name;
	}

	public void setProvinceCode(String province_code) {
		this.province_code = province_code;
	}

	public void setProvinceData(List<CityModel> province_data) {
		this.province_data = province_data;
	}

	public void setProvinceName(String province_name) {
		this.province_name = province_name;
	}

	/**
	 * Prints every nested city and district through their own toString methods.
	 */
	@Override
	public String toString() {
		return "ProvinceModel [province_code=" + province_code
				+ ", province_name=" + province_name + ", province_data="
				+ province_data + "]";
	}

}
