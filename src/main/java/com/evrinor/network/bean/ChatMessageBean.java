/*
 * Pairs an Account with an OfflineMessage, an int id and a message type through getters and
 * setters that store and return values unchanged; unset fields read null, or 0 for id.
 */
package com.evrinor.network.bean;

public class ChatMessageBean {
	private Account data;
	private int id;
	private OfflineMessage message;
	private String msgType;
	public Account getData() {
		return data;
	}
	public int getId() {
		return id;
	}
	public OfflineMessage getMessage() {
		return message;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setData(Account data) {
		this.data = data;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setMessage(OfflineMessage message) {
		this.message = message;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
}
