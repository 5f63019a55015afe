/*
 * Wraps a response whose result_data is a list of Ad entries, each with image, title, link, type
 * and id strings.
 */
package com.evrinor.network.bean;

import java.util.List;

public class AdResult {
	
    public String result_code;
    public String result_message;
    public String str_module;
	public List<Ad> result_data;
	
	/**
	 * A non-static inner class, so each Ad needs an enclosing AdResult instance to be created.
	 */
	public class Ad {
		public String imgurl;
		public String dateline;
		public String title;
		public String url;
		public String type;
		public String id;
	}

}
