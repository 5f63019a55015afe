package com.lordemex.ui.bean.entity;

public class Customer extends BaseInfo {

    /**
     * These fields nest Customer objects that may carry only count. They are null until set.
     */
    public Customer all_count;
    public Customer drop_count;
    public Customer gift_count;
    public Customer policy_count;
    public Customer wait_count;
    public Customer nearest_count;
    public Customer attention_count;

    public int count;
    public long id;
    public int ins_type; // 险种 1车险 2健康险
    public int cus_type; // 类型1 公开客户 2私有客户
    public String name; // 客户名
    public String mobile;
    /**
     * A new Customer starts at status 0, the first value listed beside the field.
     */
    public int status = 0; // 状态 0流失 1跟进 2待跟进 3关注 4成单 5送商演 6就近 22劝导 99领取的客户 ,-1 分配的客户
    public boolean isCb = false;
    public int sex; // 性别 1男 0女
    public long create_at; // 创建时间
    public String create_time;

    /**
     * is_policy is an Integer, so it can be null. Unboxing it into an int then throws
     * NullPointerException.
     */
    public Integer is_policy; // 是否有车险 0没有 1有 2放弃

    public String img;   // 头像
    public String age;
    public int not_read_count;

    /**
     * 跟进备注
     */
    public String remarks;

    /**
     * 跟进状态描述
     */
    public String follow_des;

    /**
     * 跟进类型:1.添加跟进,2.放弃跟进
     */
    public int follow_status;

    /**
     * 来源描述
     */
    public String source;

    /**
     * 标题
     */
    public String title;

    /**
     * 链接
     */
    public String url;
}
