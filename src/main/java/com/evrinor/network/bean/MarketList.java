/*
 * Response listing market goods with an int result_code; each MarketResult holds the goods id,
 * name, type, price, hit count, city, date and the seller's phone, name and image, all as strings.
 */
package com.evrinor.network.bean;

import java.util.List;

public class MarketList {


    public int result_code;
    public String result_message;
    public String str_module;
    public List<MarketResult> result_data;
    
    public class MarketResult {
        public String member_phone;
        public String goods_id;
        public String member_image;
        public String member_username;
        public String register_date;
        public String goods_sale_price;
        public String city;
        public String goods_hit;
        public String goods_type;
        public String goods_name;
    }
}
