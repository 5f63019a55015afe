/*
 * Keeps one chat message with the sender's profile and its delivery state in private fields behind
 * getter and setter pairs; ChatMessageBean pairs it with an Account and a message type. Every
 * field is a String except the int id, and no setter checks or converts its value, so each getter
 * returns exactly what was last set. Some fields are declared after their accessors, which Java
 * allows because declaration order does not matter to methods.
 */
package com.evrinor.network.bean;

/**
 * 离线消息
 */
public class OfflineMessage {

    /**
     * Many profile fields share names and types with Account, such as member_name, member_image,
     * headImgUrl, licence_num and id_card_num, so values can be moved between the two by matching
     * names.
     */
    private String city;
    private String member_address;
    /**
     * A primitive, so it reads 0 until set, while every String field reads null.
     */
    private int id;
    private String member_summary;
    private String province;
    private String ordersn;
    private String isSupplier;
    private String qq;
    private String member_tel2;
    private String member_image;
    private String member_name;
    private String headImgUrl;
    private String member_email;
    private String member_id;
    private String app;
    private String service_type;
    private String member_wechat;
    /**
     * member_group, member_receive and member_send have no counterpart in Account.
     */
    private String member_group;
    private String member_company;
    private String member_qq;
    private String member_receive;
    /**
     * messageReceiveOrSendType, sendStatus and isReading are free-form strings; nothing limits
     * them to a set of values, so writers and readers must agree on the exact text.
     */
    private String messageReceiveOrSendType;
    private String sendStatus;
    private String isReading;
    private String member_send;
    private String member_position;
    private String result_code;

    /**
     * The media fields are stored independently of content, so a message may hold text, media,
     * both or neither.
     */
    private String mediaName;
    private String messageId;

    /**
     * Same name as Account.id_card_num, but read here through an accessor instead of a public
     * field.
     */
    public String getId_card_num() {
        return id_card_num;
    }

    public void setId_card_num(String id_card_num) {
        this.id_card_num = id_card_num;
    }

    public String getLicence_num() {
        return licence_num;
    }

    public void setLicence_num(String licence_num) {
        this.licence_num = licence_num;
    }

    private String licence_num;
    private String id_card_num;

    /**
     * chatMessageContentType and mediaType are separate strings; setting one does not change the
     * other, so callers that rely on both must set both.
     */
    public String getChatMessageContentType() {
        return chatMessageContentType;
    }

    public void setChatMessageContentType(String chatMessageContentType) {
        this.chatMessageContentType = chatMessageContentType;
    }

    private String chatMessageContentType;

    /**
     * receiver_image and receiver_name sit beside the member_* fields as a second name and image
     * pair.
     */
    private String receiver_image;
    private String mediaContent;
    private String mediaType;
    /**
     * The time is a string, so sorting by it compares characters and orders correctly only with
     * one fixed-width format, e.g. "09:05" sorts before "10:00" but "9:05" sorts after it.
     */
    private String time;
    private String receiver_name;
    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getCity() {
        return city;
    }
    public void setCity(String city) {
        this.city = city;
    }
    public String getMember_address() {
        return member_address;
    }
    public void setMember_address(String member_address) {
        this.member_address = member_address;
    }
    /**
     * Returns 0, not null, for a message whose id was never set.
     */
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getMember_summary() {
        return member_summary;
    }
    public void setMember_summary(String member_summary) {
        this.member_summary = member_summary;
    }
    public String getProvince() {
        return province;
    }
    public void setProvince(String province) {
        this.province = province;
    }
    /**
     * ordersn is also a String field of Account, Notice, OrderResult.Order and JPushExtraMsg.
     */
    public String getOrdersn() {
        return ordersn;
    }
    public void setOrdersn(String ordersn) {
        this.ordersn = ordersn;
    }
    public String getIsSupplier() {
        return isSupplier;
    }
    public void setIsSupplier(String isSupplier) {
        this.isSupplier = isSupplier;
    }
    public String getQq() {
        return qq;
    }
    public void setQq(String qq) {
        this.qq = qq;
    }
    public String getMember_tel2() {
        return member_tel2;
    }
    public void setMember_tel2(String member_tel2) {
        this.member_tel2 = member_tel2;
    }
    public String getMember_image() {
        return member_image;
    }
    public void setMember_image(String member_image) {
        this.member_image = member_image;
    }
    public String getMember_name() {
        return member_name;
    }
    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }
    /**
     * headImgUrl and member_image are two separate image strings; neither getter falls back to the
     * other when one is null.
     */
    public String getHeadImgUrl() {
        return headImgUrl;
    }
    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }
    public String getMember_email() {
        return member_email;
    }
    public void setMember_email(String member_email) {
        this.member_email = member_email;
    }
    public String getMember_id() {
        return member_id;
    }
    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }
    public String getApp() {
        return app;
    }
    public void setApp(String app) {
        this.app = app;
    }
    public String getService_type() {
        return service_type;
    }
    public void setService_type(String service_type) {
        this.service_type = service_type;
    }
    public String getMember_wechat() {
        return member_wechat;
    }
    public void setMember_wechat(String member_wechat) {
        this.member_wechat = member_wechat;
    }
    public String getMember_company() {
        return member_company;
    }
    public void setMember_company(String member_company) {
        this.member_company = member_company;
    }
    public String getMember_qq() {
        return member_qq;
    }
    public void setMember_qq(String member_qq) {
        this.member_qq = member_qq;
    }
    public String getMember_position() {
        return member_position;
    }
    public void setMember_position(String member_position) {
        this.member_position = member_position;
    }
    /**
     * A result_code kept on the message itself, as a String like Account's rather than an int like
     * FriendList's.
     */
    public String getResult_code() {
        return result_code;
    }
    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }
    public String getMember_group() {
        return member_group;
    }
    public void setMember_group(String member_group) {
        this.member_group = member_group;
    }
    public String getMember_receive() {
        return member_receive;
    }
    public void setMember_receive(String member_receive) {
        this.member_receive = member_receive;
    }
    public String getMember_send() {
        return member_send;
    }
    public void setMember_send(String member_send) {
        this.member_send = member_send;
    }
    public String getCounty() {
        return county;
    }
    public void setCounty(String county) {
        this.county = county;
    }
    private String county;
    /**
     * Independent of ChatMessageBean's own msgType; setting one never updates the other, so a
     * wrapper and its message can disagree.
     */
    public String getMsgType() {
        return msgType;
    }
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
    private String msgType;
    public String getMessageReceiveOrSendType() {
        return messageReceiveOrSendType;
    }
    public void setMessageReceiveOrSendType(String messageReceiveOrSendType) {
        this.messageReceiveOrSendType = messageReceiveOrSendType;
    }
    public String getSendStatus() {
        return sendStatus;
    }
    public void setSendStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }
    public String getIsReading() {
        return isReading;
    }
    public void setIsReading(String isReading) {
        this.isReading = isReading;
    }
    /**
     * icon is a third image string, not derived from member_image or headImgUrl.
     */
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    private String icon;
    /**
     * content and mediaContent are separate fields; neither getter falls back to the other.
     */
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    private String content;
    public String getReceiver_image() {
        return receiver_image;
    }
    public void setReceiver_image(String receiver_image) {
        this.receiver_image = receiver_image;
    }
    public String getMediaContent() {
        return mediaContent;
    }
    public void setMediaContent(String mediaContent) {
        this.mediaContent = mediaContent;
    }
    public String getMediaType() {
        return mediaType;
    }
    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getReceiver_name() {
        return receiver_name;
    }
    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

}
