/*
 * Gives entities Gson-based JSON through one shared static Gson. toString serializes the object,
 * and the fromJson overloads parse with the same instance, the TypeToken one for generic types a
 * Class cannot describe.
 */
package com.lordemex.ui.bean.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

/**
 * 实体基类：Serializable，可直接放入Intent。
 * toString() 输出本对象的JSON，fromJson 可把它读回（App 以此保存当前用户）。
 */
public class BaseInfo implements Serializable {

    public static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * 列表等泛型类型：fromJson(json, new TypeToken&lt;List&lt;Item&gt;&gt;() {})
     */
    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return gson.fromJson(json, typeToken.getType());
    }

    @Override
    public String toString() {
        return gson.toJson(this);
    }
}
