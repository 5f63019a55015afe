/*
 * One message-list entry: sender id and name, message type, text, time and image address, all kept
 * as strings and read only through getters.
 */
package com.evrinor.network.bean;

/**
 * 消息列表的一条
 */
public class NewsBean {
	private String member_id;
	private String member_name;
	private String msg_type;
	private String content;
	private String time;
	private String img_url;

	public String getMember_id() {
		return member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getImg_url() {
		return img_url;
	}
}
