/*
 * Forwards analytics events to Umeng's MobclickAgent, but only when the event id is non-empty, so
 * blank ids never reach the library. The nested interface groups the event-id constants by screen:
 * tabs, home, clients, messages and mine. Callers pass one of these constants as pageId, and each
 * constant's value is identical to its name.
 */
package com.lordemex.ui.utils;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class AppMobclickAgent {
    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either one makes the call a silent
     * no-op.
     */
    public static void onEvent(Context context, String pageId){
        if (!TextUtils.isEmpty(pageId)){
            MobclickAgent.onEvent(context, pageId);
        }
    }
    /**
     * Uses the same empty-id guard as the two-argument overload, and passes the attribute map
     * through to the event unchanged.
     */
    public static void onEvent(Context context, String pageId, Map<String, String> map){
        if (!TextUtils.isEmpty(pageId)) {
            MobclickAgent.onEvent(context, pageId, map);
        }
    }

    /**
     * Used only as a namespace for string constants; implementing classes would inherit these
     * fields.
     */
    public interface MyMobclickAgent {
//        tab切换
        public static final String tabHome = "tabHome";
        public static final String tabClient = "tabClient";
        public static final String tabMine = "tabMine";
        public static final String tabNews = "tabNews";
//      首页
        public static final String homeBanner = "homeBanner";
        public static final String homeCity = "homeCity";
        public static final String homeProductcell = "homeProductcell";
        public static final String homeNotice = "homeNotice";
        public static final String homeMakemoney = "homeMakemoney";
        public static final String homeMall = "homeMall";
        public static final String homeCreateteam = "homeCreateteam";
//      客户
        public static final String clientAll = "clientAll";
        public static final String clientRecently = "clientRecently";
        public static final String clientPossible = "clientPossible";
        public static final String clientOrder = "clientOrder";
        public static final String clientWait = "clientWait";
        public static final String clientAdd = "clientAdd";
        public static final String clientImport = "clientImport";
        public static final String clientNotice = "clientNotice";
//      消息
        public static final String newsNotice = "newsNotice";
//      我的
        public static final String mineOrder = "mineOrder";
        public static final String mineNotice = "mineNotice";
    }
}
