/*
 * A two-level category in which each child's pid holds its parent's id.
 */
package com.lordemex.ui.bean.entity;

import java.util.List;

public class ClassifyItem extends BaseInfo {

    /**
     * id : 8
     * name : 维权
     * child : []
     */

    public String id;
    public String name;
    /**
     * Not initialised, so it stays null until set.
     */
    public List<ChildBean> child;

    public static class ChildBean {
        /**
         * id : 83
         * pid : 8
         * name : 车损
         */

        public String id;
        public String pid;
        public String name;
    }
}
