/*
 * Fetches wallet income pages, either for one month or for a whole year, with the page size fixed
 * at 20. Each result is parsed into one of the nested data classes for the caller. Month queries
 * return InComeData with InComeItemData rows, and year queries return InComeHistoryData with
 * per-month InComeHistoryItemData rows.
 */
package com.lordemex.ui.http.api;

import com.lordemex.ui.bean.entity.BaseInfo;
import com.lordemex.util.AsyncCallback;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletBalanceApi extends BaseApi {


    /**
     * The page number is converted with String.valueOf, so page 2 sends "2". year and month are
     * sent exactly as the caller formats them.
     */
    public static void getWalletListByYearAndMonth(String year, String month, int page, final AsyncCallback callback) {
        final String url = HOME_PATH + "v4/account/income-detail";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("psize", "20");
        params.put("year", year);
        params.put("month", month);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    // Parsing happens only when a callback exists, so a null callback makes the
                    // response be ignored silently.
                    InComeData inComeData = InComeData.fromJson((String) obj, InComeData.class);
                    callback.onSuccess(inComeData);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * Same flow as the monthly call but without a month, hitting income-list and parsing into
     * InComeHistoryData.
     */
    public static void getWalletListByYear(String year, int page, final AsyncCallback callback) {
        final String url = HOME_PATH + "v4/account/income-list";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("psize", "20");
        params.put("year", year);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    InComeHistoryData inComeHistoryData = InComeHistoryData.fromJson((String) obj, InComeHistoryData.class);
                    callback.onSuccess(inComeHistoryData);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * Monthly result: all amounts and the time are kept as strings, together with the list of
     * individual income rows.
     */
    public class InComeData extends BaseInfo {
        public String time;
        public String total_money;
        public String total_month_money;
        public List<InComeItemData> total_list;
    }

    public class InComeHistoryData extends BaseInfo {
        public String total_money;
        public List<InComeHistoryItemData> total_list;
    }

    /**
     * One yearly row: the year, the month and the money amount, all as strings.
     */
    public class InComeHistoryItemData implements Serializable {
        public String year;
        public String month;
        public String money;
    }


    public class InComeItemData implements Serializable {
        public int id;
        public String money;
        public String title;
        public String create_at;
    }

}
