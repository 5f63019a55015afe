/*
 * Customer-related endpoints built on BaseApi.request. Each static method assembles a form map,
 * posts it and adapts the result for its caller. The wrapping callback either forwards the raw
 * data string or converts it with BaseInfo.fromJson into an entity or list before calling the
 * caller's onSuccess. On failure, most wrappers first run the inner AsyncCallback's own onFail and
 * then the caller's. Most paths come from getBasePath and so follow setHostVersion, while the
 * follow-up count, tutorial, read, rate and follow-up list endpoints are pinned to "v4/" under
 * HOME_PATH. The caller's callback is invoked without a null check in each method.
 */
package com.lordemex.ui.http.api;

import com.google.gson.reflect.TypeToken;
import com.green.dao.Customer;
import com.lordemex.ui.bean.entity.BaseInfo;
import com.lordemex.ui.bean.entity.GiveCustomer;
import com.lordemex.ui.bean.entity.InsOrder;
import com.lordemex.ui.bean.entity.TodoList;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends BaseApi so its static members can be called unqualified. It holds no state of its own.
 */
public class CustomerApi extends BaseApi{

    /**
     * 客户添加
     * @param customer
     * @param callback
     */
    public static void add(final Customer customer , final AsyncCallback callback ){
        // With the defaults the URL is ".../v3/customer/handdle-add". The leading "/" is required
        // because getBasePath ends with the version segment.
        String url = getBasePath() + "/customer/handdle-add";
        Map<String, String> params = new HashMap<>();
        // Only non-null fields are put, so a null field is omitted from the form rather than sent
        // empty. An empty string is still sent as is.
        if(customer.getName() != null){
            params.put("name",customer.getName());
        }
        if(customer.getSex() != null){
            params.put("sex",String.valueOf(customer.getSex()));
        }
        if(customer.getMobile() != null){
            params.put("mobile",customer.getMobile());
        }
        if(customer.getBirthday() != null){
            params.put("birthday",customer.getBirthday());
        }
        if(customer.getCard_type() != null){
            params.put("card_type",customer.getCard_type());
        }
        if(customer.getId_card() != null){
            params.put("id_card",customer.getId_card());
        }
        if(customer.getProvince() != null){
            params.put("province",customer.getProvince());
        }
        if(customer.getAddress() != null){
            params.put("address",customer.getAddress());
        }
        if(customer.getEmail() != null){
            params.put("email",customer.getEmail());
        }
        if(customer.getImg() != null){
            params.put("img",customer.getImg());
        }
        if(customer.getRemarks() != null){
            params.put("remarks",customer.getRemarks());
        }
        // group is put without any check, as String.valueOf of whatever getGroup returns.
        params.put("group",String.valueOf(customer.getGroup()));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Forwards the raw data string unparsed. Its shape is whatever the server returns.
                callback.onSuccess(obj);
            }
            @Override
            public void onFail(int ret, String msg) {
                // The inner callback's own onFail runs first, then the caller's. Most wrappers in
                // this class follow this order.
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     * 客户列表
     * @param callback
     */
    public static void list(final AsyncCallback callback){
        String url = getBasePath() + "/customer/list";
        // No form fields are sent. request still attaches the chk header, plus cookies when the
        // user is logged in.
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The anonymous TypeToken subclass keeps the List<Customer> generic type for
                // parsing. The elements are the greenDAO Customer type.
                List<Customer> customers = BaseInfo.fromJson((String) obj, new TypeToken<List<Customer>>() {
                });
                callback.onSuccess(customers);
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     * 客户详情
     * @param cId
     * @param callback
     */
    public static void detail(String cId , final AsyncCallback callback){
        String url = getBasePath() + "/customer/detail";
        Map<String, String> params = new HashMap<>();
        // The key here is custom_id, unlike the customer_id used by policies. It is omitted when
        // cId is null.
        if(cId != null){
            params.put("custom_id",cId);
        }
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Customer customer = BaseInfo.fromJson((String) obj, Customer.class);
                callback.onSuccess(customer);
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     * 客户更新
     * @param customer
     * @param callback
     */
    public static void update(Customer customer, final AsyncCallback callback){
        // Same field rules as add, plus the id, but posted to /customer/perfect.
        String url = getBasePath() + "/customer/perfect";
        Map<String, String> params = new HashMap<>();

        // The id is sent only when non-null. Without it the form carries no id field.
        if(customer.getId() != null){
            params.put("id",String.valueOf(customer.getId()));
        }
        if(customer.getName() != null){
            params.put("name",customer.getName());
        }
        if(customer.getSex() != null){
            params.put("sex",String.valueOf(customer.getSex()));
        }
        if(customer.getMobile() != null){
            params.put("mobile",customer.getMobile());
        }
        if(customer.getBirthday() != null){
            params.put("birthday",customer.getBirthday());
        }
        if(customer.getCard_type() != null){
            params.put("card_type",customer.getCard_type());
        }
        if(customer.getId_card() != null){
            params.put("id_card",customer.getId_card());
        }
        if(customer.getProvince() != null){
            params.put("province",customer.getProvince());
        }
        if(customer.getAddress() != null){
            params.put("address",customer.getAddress());
        }
        if(customer.getEmail() != null){
            params.put("email",customer.getEmail());
        }
        if(customer.getImg() != null){
            params.put("img",customer.getImg());
        }
        if(customer.getRemarks() != null){
            params.put("remarks",customer.getRemarks());
        }
        params.put("group",String.valueOf(customer.getGroup()));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     * 客户删除
     * （批量）
     * @param cIds
     * @param callback
     */
    public static void del(String cIds , final AsyncCallback callback){
        String url = getBasePath() + "/customer/delete";
        Map<String, String> params = new HashMap<>();
        // The ids are sent as one string exactly as passed. The caller must already have joined
        // several ids in the format the server expects.
        if(cIds != null){
            params.put("ids",cIds);
        }
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     * 批量添加客户
     * 客户导入（通讯录导入）
     * @param customers
     * @param callback
     */
    public static void addMore(List<Customer> customers, final AsyncCallback callback){
        String url = getBasePath() + "/customer/import-book";
        Map<String, String> params = new HashMap<>();
        if(customers != null){
            // The whole list is serialized with BaseInfo.gson into a single JSON array string in
            // the field "param". A null list sends no field at all.
            params.put("param",BaseInfo.gson.toJson(customers));
        }
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     * 保单列表
     * @param customerId
     * @param callback
     */
    public static void policies(String customerId,int page, final AsyncCallback callback){
        String url = getBasePath() + "/customer/policies";
        Map<String, String> params = new HashMap<>();
        // customer_id and page are always put. The result data is parsed into a list of InsOrder.
        params.put("customer_id",customerId);
        params.put("page",String.valueOf(page));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<InsOrder> insOrders = BaseInfo.fromJson((String) obj, new TypeToken<List<InsOrder>>() {
                });
                callback.onSuccess(insOrders);
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     * 保单数
     * @param customerId
     * @param callback
     */
    public static void policiesCount(String customerId, final AsyncCallback callback){
        String url = getBasePath() + "/customer/policies-num";
        Map<String, String> params = new HashMap<>();
        params.put("customer_id",customerId);
        // Posts only customer_id and forwards the raw data string unparsed.
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     * RAP信息
     * 保单服务-客户详情
     * index/rap-customer
     * @param id
     * @param callback
     */
    public static void rap(String id , final AsyncCallback callback){
        // Pinned to the host version through getBasePath. Posts the single field id and forwards
        // the raw data.
        String url = getBasePath() + "/index/rap-customer";
        Map<String, String> params = new HashMap<>();
        params.put("id",id);
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     * RAP统计
     * @param id
     * @param callback
     */
    public static void rapCount(String id, final AsyncCallback callback){
        // Same single-id form as rap, sent to the rap-count path, with the data forwarded
        // unparsed.
        String url = getBasePath() + "/index/rap-count";
        Map<String, String> params = new HashMap<>();
        params.put("id",id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     *
     * 未读信息统计
     * 客户维护-添加未读信息角标
     * @param callback
     */
    public static void count( final AsyncCallback callback){
        // Pinned to "v4/" regardless of setHostVersion. The data is parsed into
        // com.lordemex.ui.bean.entity.Customer, not the greenDAO Customer used by add, list and
        // detail.
        String url = HOME_PATH + "v4/customer-follow-up/num";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                com.lordemex.ui.bean.entity.Customer customer = BaseInfo.fromJson((String) obj,
                        com.lordemex.ui.bean.entity.Customer.class);
                callback.onSuccess(customer);
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     *
     * 客户维护-教程
     * @param callback
     */
    public static void customerCourse( final AsyncCallback callback){
        // Sends no form fields. The data is parsed into a list of the ui.bean.entity Customer
        // type.
        String url = HOME_PATH + "v4/tutorial/list";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<com.lordemex.ui.bean.entity.Customer> listData =
                        BaseInfo.fromJson((String) obj, new TypeToken<
                        List<com.lordemex.ui.bean.entity.Customer>>() {
                });
                callback.onSuccess(listData);
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     *
     * 客户维护-标记已读
     * @param status
     * @param callback
     */
    public static void readStatus(int status, final AsyncCallback callback){
        // Sends only status, and forwards the raw data string on success.
        String url = HOME_PATH + "v4/customer-follow-up/read";
        Map<String, String> params = new HashMap<>();
        params.put("status",String.valueOf(status));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                // Unlike the other wrappers here, this one skips the inner callback's own onFail
                // and goes straight to the caller.
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     * 客户维护-未读信息统计
     * @param status
     * @param callback
     */
    public static void giveCustomer(int status, final AsyncCallback callback){
        // Posts status only. The data is parsed into a single GiveCustomer object.
        String url = HOME_PATH + "v4/customer-follow-up/rate";
        Map<String, String> params = new HashMap<>();
        params.put("status",String.valueOf(status));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                GiveCustomer giveCustomer = BaseInfo.fromJson((String) obj,GiveCustomer.class);
                callback.onSuccess(giveCustomer);
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     *
     * 客户维护-意向级别列表
     * @param status
     * @param cus_status
     * @param page
     * @param search
     * @param callback
     */
    public static void typeList(int status,int cus_status, int page,String search, final AsyncCallback callback){
        // The page size is fixed at 20. search is put as given, null included.
        String url = HOME_PATH + "v4/customer-follow-up/list";
        Map<String, String> params = new HashMap<>();
        params.put("status",String.valueOf(status));
        params.put("page",String.valueOf(page));
        params.put("cus_status", String.valueOf(cus_status));
        params.put("pageSize","20");
        params.put("search",search);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<com.lordemex.ui.bean.entity.Customer> customers =
                        BaseInfo.fromJson((String) obj, new TypeToken<List<com.lordemex.ui.bean.entity.Customer>>() {
                });
                callback.onSuccess(customers);
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     *
     * 客户维护-待办
     * 客户意向-待办
     * @param status
     * @param cus_id
     * @param follow_id
     * @param describe
     * @param next_at
     * @param remind_at
     * @param callback
     */
    public static void todo(int status , long cus_id ,
                            long follow_id, String describe,
                            long next_at , long remind_at, final AsyncCallback callback){
        String url = getBasePath() + "/customer-follow-up/intention";
        Map<String, String> params = new HashMap<>();
        params.put("status",String.valueOf(status));
        params.put("cus_id",String.valueOf(cus_id));
        params.put("follow_id",String.valueOf(follow_id));
        // describe is sent only when it is non-null and non-empty.
        if(describe != null&&describe.length()>0)
            params.put("describe",describe);
        // Times of zero or below are treated as unset and left out of the form.
        if(next_at>0)
            params.put("next_at",String.valueOf(next_at));
        if(remind_at>0)
            params.put("remind_at",String.valueOf(remind_at));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     *
     * 客户维护-分组
     * @param cus_id
     * @param status
     * @param callback
     */
    public static void updateGroup(long cus_id,int status, final AsyncCallback callback){
        // Posts the customer id and the new status, both converted with String.valueOf, and
        // forwards the raw data.
        String url = getBasePath() + "/customer-follow-up/group";
        Map<String, String> params = new HashMap<>();
        params.put("cus_id", String.valueOf(cus_id));
        params.put("status", String.valueOf(status));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     * 待办-列表
     *
     * @param cus_id
     * @param page
     * @param callback
     */
    public static void todoDetialList(long cus_id ,int page, final AsyncCallback callback){
        String url = getBasePath() + "/customer-follow-up/record";
        Map<String, String> params = new HashMap<>();
        params.put("cus_id",String.valueOf(cus_id));
        params.put("page",String.valueOf(page));
        params.put("pageSize","20");
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                TodoList todoLists = BaseInfo.fromJson((String) obj, TodoList.class);
                callback.onSuccess(todoLists);
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

}
