package com.lordemex.ui;

/**
 * 旧版配置
 */
public class WQXConfig {

    /**
     * 发布任务可选的有效天数
     */
    public static final String[] dateline = {"1", "3", "5", "7", "15", "30"};
}
