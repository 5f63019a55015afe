/*
 * A serializable notice: int id, date, title, ftitle, content, type and an order number string.
 */
package com.evrinor.network.bean;

import java.io.Serializable;

public class Notice implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String date;
	public String title;
	public String ftitle;
	public String content;
	public String type;
	public String ordersn;
}
