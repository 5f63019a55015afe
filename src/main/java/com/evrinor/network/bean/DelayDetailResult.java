/*
 * Response whose single Data object describes one delay record: maker and receiver ids, order
 * number, reason, day, status and register date, all strings.
 */
package com.evrinor.network.bean;

public class DelayDetailResult {

    public String result_code;
    public String result_message;
    public String str_module;
    public Data result_data;

    public class Data {
        public String maker_id;
        public String register_date;
        public String receiver_id;
        public String reason;
        public String day;
        public String ordersn;
        public String delay_status;
    }

}
