/*
 * Response listing funds history grouped by period; each FundsDetails holds a period label and its
 * Detail rows.
 */
package com.evrinor.network.bean;

import java.util.List;

public class FundsDetailsResult {
    public String result_code;
    public String result_message;
    public String str_module;
    public List<FundsDetails> result_data;
    public class FundsDetails {
        public String mouth;
        public List<Detail> data;
    }
    public class Detail {
        public String times;
        public String money_reason;
        public String deal_status;
        public String register_date;
        /**
         * The only boolean; it reads false unless a caller or mapper assigns true.
         */
        public boolean isMothHead;
        public String money_add;
        public String month;
    }
}
