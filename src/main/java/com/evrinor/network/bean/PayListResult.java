/*
 * Response listing payment options, each with id, name and description strings.
 */
package com.evrinor.network.bean;

import java.util.List;

public class PayListResult {

    public String result_code;
    public String result_message;
    public String str_module;
    public List<PayListInfo> result_data;

    public class PayListInfo {

        public String description;
        public String id;
        public String name;
    }
}
