/*
 * Response for one member's detail view: result_data holds profile strings such as name, company,
 * location, contact handles and upload fields, with an int result_code.
 */
package com.evrinor.network.bean;

public class FriendDetails {

    public int result_code;
    public String result_message;
    public String str_module;
    public ResultData result_data;
	
    /**
     * A narrower profile than FriendList.Friend: it holds no password, money or point fields.
     */
    public class ResultData {
        public String member_id;
        public String member_email;
        public String member_company;
        public String province;
        public String city;
        public String county;
        public String member_image;
        public String member_name;
        public String member_address;
        public String member_position;
        public String member_summary;
        public String isSupplier;
        public String member_tel2;
        public String service_type;
        public String up_licence;
        public String member_wechat;
        public String qq;
        public String up_id_card;
    }
}
