package com.green.dao;

import com.lordemex.ui.view.citywheel.WheelViewBuilder;

/**
 * Area (province / city / district) record: level 1-3, pid is the parent id ("0" for provinces).
 * Filled from the asset dbfile/areas.sql; the hot-city list is parsed into it with fromJson.
 * DBManager.cacheList feeds the region wheels (WheelViewBuilder), so an area is a WheelItem: id and name are its fields.
 */
public class Areas extends WheelViewBuilder.WheelItem {

    private String pid;
    private String nameFirst;
    private String pinyin;
    private String pinyinFirst;
    private Integer level;
    private Integer orders;

    public Areas() {
        super(null, null);
    }

    public Areas(String id) {
        super(id, null);
    }

    public Areas(String id, String pid, String name, String nameFirst, String pinyin, String pinyinFirst, Integer level, Integer orders) {
        super(id, name);
        this.pid = pid;
        this.nameFirst = nameFirst;
        this.pinyin = pinyin;
        this.pinyinFirst = pinyinFirst;
        this.level = level;
        this.orders = orders;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameFirst() {
        return nameFirst;
    }

    public void setNameFirst(String nameFirst) {
        this.nameFirst = nameFirst;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPinyinFirst() {
        return pinyinFirst;
    }

    public void setPinyinFirst(String pinyinFirst) {
        this.pinyinFirst = pinyinFirst;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getOrders() {
        return orders;
    }

    public void setOrders(Integer orders) {
        this.orders = orders;
    }
}
