/*
 * Response for a member page: result_data is a Goods object with the member's image, nickname,
 * register date, deal count and two GoodsDetail lists with their counts.
 */
package com.evrinor.network.bean;

import java.util.List;

public class MemberDetails {
    public int result_code;
    public String result_message;
    public String str_module;
    public Goods result_data;
    
    public class Goods {
        public String member_image;
        public String member_nickname;
        public String register_date;
        /**
         * onBuyCount and onSellCount are strings kept beside onBuyData and onSaleData; nothing
         * here checks that a count matches its list's size.
         */
        public String onBuyCount;
        public List<GoodsDetail> onBuyData;
        public List<GoodsDetail> onSaleData;
        public String onSellCount;
        public String deal_num;
    }
    
    public class GoodsDetail {
        public String goods_sale_price;
        public String goods_hit;
        public String goods_stock;
        public String goods_name;
        public String goods_id;
    }
}
