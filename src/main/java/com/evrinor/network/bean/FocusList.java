/*
 * Response for a follow list: result_data holds follow groups, each with a name, id and list of
 * Focus members, plus a separate follow_list of FollowList entries. result_code is an int here,
 * unlike the String code of most other responses, so a parser must match that type.
 */
package com.evrinor.network.bean;

import java.util.List;

public class FocusList {
    public int result_code;
    public String result_message;
    public String str_module;
    public ResultDatas result_data;
    
    /**
     * Only group_follow has a getter and setter; follow_list is reached through its public field,
     * and both paths share the same reference.
     */
    public class ResultDatas {
        public List<FocusListFriendGroup> group_follow;
        public List<FollowList> follow_list;
    	public List<FocusListFriendGroup> getGroup_follow() {
			return group_follow;
		}

		public void setGroup_follow(List<FocusListFriendGroup> group_follow) {
			this.group_follow = group_follow;
		}
    }
    
    public class FocusListFriendGroup {
    	public String follow_group_name;
    	public String follow_group_id;
    	/**
    	 * Stays null until assigned, so callers check it before iterating a group's members.
    	 */
    	public List<Focus> follow_list;
    }
    
    /**
     * Declares no members, so entries in follow_list carry no data of their own.
     */
    public class FollowList {
        
    }
        
    /**
     * Repeats FriendList.Friend field for field, every value a String, including money, point and
     * password fields, so numeric values need parsing before arithmetic.
     */
    public class Focus {
        public String check_code;
        public String member_sex;
        public String member_name;
        public String qq;
        public String isSupplier;
        public String member_wechat;
        public String member_image;
        public String member_email;
        public String base_pass;
        public String register_date;
        public String member_class;
        public String member_id;
        public String member_company;
        public String taobao;
        public String city;
        public String member_address;
        public String member_money_freeze;
        public String member_point;
        public String uid;
        public String member_summary;
        public String member_tel2;
        public String up_id_card;
        public String supplier_type;
        public String member_position;
        public String service_type;
        public String pay_pass;
        public String member_zip;
        public String county;
        public String rel_m_id;
        public String province;
        public String app;
        public String member_birthday;
        public String member_money;
        public String member_pass;
        public String up_licence;
        public String member_tel1;
        public String member_point_acc;
    }
}
