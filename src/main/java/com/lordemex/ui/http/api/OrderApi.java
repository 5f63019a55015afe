/*
 * Wraps the server's order endpoints (placing, paying, querying, shipping, confirming, cancelling,
 * refunding, repricing and listing orders) as static helpers. Each method builds a URL from
 * getBasePath() plus an /order path, or from HOME_PATH for the vehicle order endpoints. It fills a
 * parameter map, calls the inherited request(), and wraps the caller's callback. Methods that
 * return order data parse the response into Order, OrderStat or CarOrder. The action methods pass
 * the raw response through. Every method except setCarStatus tolerates a null callback and skips
 * the base onFail. The int constants hold the status and pay type codes.
 */
package com.lordemex.ui.http.api;

import com.google.gson.reflect.TypeToken;
import com.lordemex.ui.bean.entity.CarOrder;
import com.lordemex.ui.bean.entity.Order;
import com.lordemex.ui.bean.entity.OrderStat;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单类
 */
public class OrderApi extends BaseApi {

    public static final String ORDER_TYPE = "order_type";

    /**
     * Pay status codes for merchant orders, covering payment and the refund cycle from apply
     * through refused, refunded or failed.
     */
    public static final int ORDER_PAY_STATUS_ING = 1; //商家订单 代付款
    public static final int ORDER_PAY_STATUS_END = 2; //商家订单 付款完成
    public static final int ORDER_PAY_STATUS_REFUND_LOAD = 4; //商家订单 退款状态：申请
    public static final int ORDER_PAY_STATUS_REFUND_ING = 5; //商家订单 退款状态：处理中
    public static final int ORDER_PAY_STATUS_REFUND_REFUSE = 6; //商家订单 退款状态：拒绝
    public static final int ORDER_PAY_STATUS_REFUND_SUCCESS = 7; //商家订单 退款状态：已退款
    public static final int ORDER_PAY_STATUS_REFUND_FAIL = 8; //商家订单 退款状态：退款失败

    /**
     * Order lifecycle codes from cancelled (-1) to completed (4); 0 is not among them, which
     * orderList uses to mean no status filter.
     */
    public static final int ORDER_STATUS_CANCEL = -1; //订单状态 已取消
    public static final int ORDER_STATUS_PAY = 1; //订单状态 待付款
    public static final int ORDER_STATUS_SEND = 2; //订单状态 待收货
    public static final int ORDER_STATUS_INPUT = 3; //订单状态 待评价
    public static final int ORDER_STATUS_END = 4; //订单状态 已完成

    /**
     * Pay type codes; the pay methods in this class take an int payType and send it as "paytype".
     */
    public static final int PAY_TYPE_WX = 2;
    public static final int PAY_TYPE_ZFB = 3;

    /**
     * Places an order for buyNumber units of one market item; the count is sent as a decimal
     * string, so 3 becomes "num"="3".
     */
    public static void order(String marketId, int buyNumber, AsyncCallback callback) {
        String url = getBasePath() + "/order/market-order";
        Map<String, String> params = new HashMap<>();
        params.put("market_id", marketId);
        params.put("num", String.valueOf(buyNumber));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The null check means the response is not parsed at all when no callback is
                // given, so a fire-and-forget call costs no parsing.
                if (callback != null) {
                    // toString() is used here instead of a String cast, so a non-String response
                    // object is accepted as long as its text is JSON.
                    Order order = Order.fromJson(obj.toString(), Order.class);
                    callback.onSuccess(order);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                // Unlike the wrappers in NewsApi, this forwards the failure without calling the
                // base onFail.
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * Pays an existing order from the account balance using the pay password.
     */
    public static void banlancePayOrder(String orderId, String payPwd, AsyncCallback callback) {
        String url = getBasePath() + "/order/balance-pay";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        // String.valueOf on a String reference picks the Object overload, so a null password is
        // sent as the text "null" rather than left out.
        params.put("pay_pwd", String.valueOf(payPwd));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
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
     * Fetches one order and parses it into an Order, with the same null-callback rule as order.
     */
    public static void orderDetail(String order_id, AsyncCallback callback) {
        String url = getBasePath() + "/order/info";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    Order order = Order.fromJson(obj.toString(), Order.class);
                    callback.onSuccess(order);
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
     * Lists orders page by page, with an optional status filter.
     */
    public static void orderList(int status, int page, AsyncCallback callback) {
        String url = getBasePath() + "/order/list";
        Map<String, String> params = new HashMap<>();
        // Status 0 means all orders: with status 0 and page 1 only "page"="1" is sent, while
        // status 2 adds "status"="2".
        if (status != 0) {
            params.put("status", String.valueOf(status));
        }
        params.put("page", String.valueOf(page));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    // The anonymous TypeToken keeps List<Order> at runtime so Gson builds Order
                    // elements.
                    List<Order> orders = Order.fromJson(obj.toString(), new TypeToken<List<Order>>() {
                    });
                    callback.onSuccess(orders);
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
     * Ships an order; like the other action calls, it passes the raw response through unparsed.
     */
    public static void orderSend(String order_id, AsyncCallback callback) {
        String url = getBasePath() + "/order/send";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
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
     * Confirms receipt of an order by id.
     */
    public static void orderConfirm(String order_id, AsyncCallback callback) {
        String url = getBasePath() + "/order/confirm";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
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
     * Cancels an order by id.
     */
    public static void orderCancel(String order_id, AsyncCallback callback) {
        String url = getBasePath() + "/order/cancel";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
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
     * Starts payment of an order through the given pay type and parses the reply into an Order for
     * the caller to complete payment.
     */
    public static void orderPay(String order_id, int payType, AsyncCallback callback) {
        String url = getBasePath() + "/order/pay";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        params.put("paytype", String.valueOf(payType));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    // This uses a String cast, not toString(), so here the response object must be
                    // a String.
                    Order order = Order.fromJson((String) obj, Order.class);
                    callback.onSuccess(order);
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
     * Asks for the payment result of an order for the same pay type used with orderPay, parsed as
     * an Order.
     */
    public static void queryPay(String order_id, int payType, AsyncCallback callback) {
        String url = getBasePath() + "/order/querypay";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        params.put("paytype", String.valueOf(payType));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    Order order = Order.fromJson((String) obj, Order.class);
                    callback.onSuccess(order);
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
     * Creates a top-up order; money goes out exactly as the caller's text, with no number
     * formatting, and the reply is parsed as an Order.
     */
    public static void orderRecharge(String money, int paytype, AsyncCallback callback) {
        String url = getBasePath() + "/order/charge";
        Map<String, String> params = new HashMap<>();
        params.put("money", money);
        params.put("paytype", String.valueOf(paytype));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    Order order = Order.fromJson((String) obj, Order.class);
                    callback.onSuccess(order);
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
     * Sends the order id to the /order/dc endpoint and returns the raw response.
     */
    public static void orderDC(String order_id, AsyncCallback callback) {
        String url = getBasePath() + "/order/dc";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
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
     * Changes an order's price; the price is a caller-formatted string, sent as is.
     */
    public static void orderChangePrice(String order_id, String price, AsyncCallback callback) {
        String url = getBasePath() + "/order/change-price";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        params.put("price", price);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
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
     * Applies for a refund on an order.
     */
    public static void orderRefundApply(String order_id, AsyncCallback callback) {
        String url = getBasePath() + "/order/refund-apply";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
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
     * Withdraws a refund application on an order.
     */
    public static void orderRefundCancel(String order_id, AsyncCallback callback) {
        String url = getBasePath() + "/order/refund-cancel";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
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
     * Sends a refund audit for an order; the request carries only the order id, with no approve or
     * refuse flag.
     */
    public static void orderRefundAudit(String order_id, AsyncCallback callback) {
        String url = getBasePath() + "/order/refund-audit";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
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
     * Fetches order counts with no parameters and parses them into OrderStat.
     */
    public static void orderStat(AsyncCallback callback) {
        String url = getBasePath() + "/order/stat";
        Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    OrderStat orderStat = OrderStat.fromJson(obj.toString(), OrderStat.class);
                    callback.onSuccess(orderStat);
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
     * Vehicle orders use HOME_PATH with the v4 path and a fixed page size of 20; unlike orderList,
     * status is always sent, even when it is 0.
     */
    public static void orderCarList(int status, int page ,  AsyncCallback callback) {
        String url = HOME_PATH + "v4/order/vehicle-list";
        Map<String, String> params = new HashMap<>();
        params.put("status", String.valueOf(status));
        params.put("page", String.valueOf(page));
        params.put("page_size" , "20");
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    List<CarOrder> orders = CarOrder.fromJson(obj.toString(), new TypeToken<List<CarOrder>>() {
                    });
                    callback.onSuccess(orders);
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
     * Unlike the other methods in this class, this one does not null-check callback and calls the
     * base onFail before forwarding, matching the NewsApi pattern.
     */
    public static void setCarStatus(String action, String order_id, AsyncCallback callback){
        String url = HOME_PATH+"v4/order/upd-car-status";
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("order_id", order_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }


}
