/*
 * Leaf of the province, city and district tree: a district code and name, built empty and filled
 * by setters, or given both at once.
 */
package com.evrinor.network.bean;

public class DistrictModel {
	private String country_code;
	private String country_name;
	

	public DistrictModel() {
	}

	public String getCountryCode() {
		return country_code;
	}

	/**
	 * Takes the name first and the code second, so new DistrictModel("A", "100") yields
	 * country_name A and country_code 100.
	 */
	public DistrictModel(String district, String zipcode) {
		super();
		this.country_code = zipcode;
		this.country_name = district;
	}

	@Override
	public String toString() {
		return "DistrictModel [country_code=" + country_code
				+ ", country_name=" + country_name + "]";
	}

	public void setCountryCode(String country_code) {
		this.country_code = country_code;
	}

	public String getCountryName() {
		return country_name;
	}

	public void setCountryName(String country_name) {
		this.country_name = country_name;
	}

	
}
