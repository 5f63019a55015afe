/*
 * Response for a friend list: result_data holds friend groups, each with a name, id and list of
 * Friend members, so parsing nests three levels, from ResultDatas to FriendListFriendGroup to
 * Friend. result_code is an int here.
 */
package com.evrinor.network.bean;

import java.util.List;

public class FriendList {
	public int result_code;
	public String result_message;
	public String str_module;
	public ResultDatas result_data;
	
	/**
	 * group_friend is both a public field and exposed through a getter and setter, which read and
	 * write that same reference.
	 */
	public class ResultDatas {
	    public List<FriendListFriendGroup> group_friend;
	    
		public List<FriendListFriendGroup> getGroup_friend() {
			return group_friend;
		}

		public void setGroup_friend(List<FriendListFriendGroup> group_friend) {
			this.group_friend = group_friend;
		}
	}
	
    /**
     * Carries the full member record as strings, including base_pass, pay_pass, member_pass, money
     * and point values, so numeric fields need parsing before use and a non-numeric value fails at
     * that parse.
     */
    public class Friend {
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
	
	/**
	 * friend_list stays null until assigned, so an empty group may read as null rather than as an
	 * empty list.
	 */
	public class FriendListFriendGroup {
	    public String friend_group_name;
	    public String friend_group_id;
	    public List<Friend> friend_list;
	}
}
