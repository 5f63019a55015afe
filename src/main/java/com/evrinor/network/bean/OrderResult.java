/*
 * Response listing orders; each Order holds the order number, goods, amounts, status, delay status
 * and the maker's and receiver's id, name and image, all strings.
 */
package com.evrinor.network.bean;

import java.io.Serializable;
import java.util.List;

public class OrderResult {

	public String result_code;
	public String result_message;
	public String str_module;
	public List<Order> result_data;

	/**
	 * A non-static inner class, so each Order needs an enclosing OrderResult instance to be
	 * created; it declares Serializable with a fixed serialVersionUID.
	 */
	public class Order implements Serializable {
		private static final long serialVersionUID = 1L;
		public String ordersn;
		public String maker_name;
		public String delay_status;
		public String maker_image;
		public String change_price;
		public String goods_id;
		public String goods_amount;
		public String maker_id;
		public String status;
		public String buy_number;
		public String goods_type;
		public String receiver_name;
		public String goods_name;
		public String addtime;
		public String receiver_image;
		public String receiver_id;
	}

}
