/*
 * Carries five public integer counters on top of what BaseInfo holds.
 */
package com.lordemex.ui.bean.entity;

public class CustomerFollow extends BaseInfo {
    public int wait_count;
    public int policy_count;
    public int nearest_count;
    public int all_count;
    public int attention_count;
}
