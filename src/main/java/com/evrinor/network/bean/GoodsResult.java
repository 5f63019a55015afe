/*
 * Response listing goods; each Goods entry holds the seller's phone, name and image, price, stock,
 * status, type, deal count, three file fields and a main field, all strings.
 */
package com.evrinor.network.bean;

import java.util.List;

public class GoodsResult {

	public String result_code;
	public String result_message;
	public String str_module;
	public List<Goods> result_data;

	public class Goods {
		public String member_phone;
		public String deal_num;
		public String member_image;
		public String member_username;
		public String register_date;
		public String goods_status;
		/**
		 * Price and stock are strings, so any arithmetic needs parsing first, and a non-numeric
		 * value fails there.
		 */
		public String goods_sale_price;
		public String city;
		public String goods_file2;
		public String goods_id;
		public String goods_type;
		public String goods_stock;
		public String goods_file1;
		public String goods_main;
		public String goods_file3;
		public String goods_name;
	}

}
