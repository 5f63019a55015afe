/*
 * Holds a version string, its description and two URL strings.
 */
package com.evrinor.network.bean;

public class BeanUpdataInfo {

	public String version;
	public String description;
	public String url;
	public String url_server;
}
