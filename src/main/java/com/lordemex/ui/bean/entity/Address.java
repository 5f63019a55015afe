/*
 * A serializable postal address; region references are string ids, addtime is a long, and defaults
 * and isdel are int flags.
 */
package com.lordemex.ui.bean.entity;

import java.io.Serializable;

public class Address implements Serializable {
    public long addtime;
    public String address;
    public String areaid;
    public String cityid;
    public String countryid;
    public int defaults;
    public String id;
    public int isdel;
    public String name;
    public String phone;
    public String provinceid;
    public String uid;
}
