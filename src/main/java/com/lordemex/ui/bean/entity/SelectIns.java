/*
 * A serializable selectable entry with an id, type, click Action, layout ints, a selection flag
 * and an optional Goods payload.
 */
package com.lordemex.ui.bean.entity;

import java.io.Serializable;

public class SelectIns extends BaseInfo implements Serializable {

    /**
     * id
     */
    public String id;

    /**
     * 类型
     */
    public String type;

    /**
     * 动作处理
     */
    public Action action = new Action();

    /**
     * Static and initialised on the field, so action is never null on a fresh SelectIns.
     */
    public static class Action {
        public int id;
        public String type;
        public String url;
    }

    /**
     * 关闭
     */
    public int close;

    public int margintop;

    /**
     * Defaults to false and is held on the object itself.
     */
    public boolean isSelect; // 是否选中

    public Goods data;
}
