/*
 * Counts of given customers by follow-up stage, plus two integer rates.
 */
package com.lordemex.ui.bean.entity;

public class GiveCustomer extends BaseInfo {
    public int all_num;
    public int follow_num;
    public int wait_num;
    public int nosign_num;
    public int signed_num;
    public int follow_rate;
    public int sign_rate;
}
