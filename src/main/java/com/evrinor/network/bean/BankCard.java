/*
 * Response listing bank cards; each Data entry holds a card number, holder name, card style, bank
 * detail and phone, all as strings.
 */
package com.evrinor.network.bean;

import java.util.List;

public class BankCard {

    public String result_code;
    public String result_message;
    public String str_module;
    public List<Data> result_data;

    public class Data {
        public String card_num;
        public String username;
        public String card_style;
        public String bank_detail;
        public String rev_phone;
    }

}
