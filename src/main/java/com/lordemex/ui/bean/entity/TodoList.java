package com.lordemex.ui.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class TodoList extends BaseInfo {

    /**
     * Starts empty rather than null, so a fresh instance can be iterated straight away.
     */
    public List<TodoDetail> ds = new ArrayList<>();
    public int num;

    public static class TodoDetail extends BaseInfo {
        public long id;
        public int status;
        public String msg;
        public String remind_at;
        public String next_at;
        public String create_at;
    }
}
