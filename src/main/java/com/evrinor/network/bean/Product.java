/*
 * Response listing products with an int result_code; each ProductDetail holds goods data such as
 * price, stock, hits, status and three file fields, plus the seller's name, image and phone.
 */
package com.evrinor.network.bean;

import java.util.List;

public class Product {

	public int result_code;
	public String result_message;
	public String str_module;
	public List<ProductDetail> result_data;

	public class ProductDetail {
		public String city;
		/**
		 * goods_deal_num and member_deal_num are two separate counts, both kept as strings.
		 */
		public String goods_deal_num;
		public String goods_sale_price;
		public String dateline;
		public String register_date;
		public String goods_hit;
		public String goods_name;
		public String goods_status;
		public String goods_file2;
		public String goods_id;
		public String member_deal_num;
		public String goods_type;
		public String goods_stock;
		public String goods_file1;
		public String member_username;
		public String member_image;
		public String member_phone;
		public String goods_main;
		public String goods_file3;
	}
}
