// Stand-in for the OpenIM (Alibaba mobileim) SDK's YWAPI (not served by any registry). Everything
// lives in memory for the life of the process: one kit per user id, each with its conversations.
// receiveMessage / receivePush are the hooks a test (standing in for the IM server) calls to
// deliver a chat message or a P2P custom push.
package com.alibaba.mobileim;

import android.app.Application;

import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.HashMap;
import java.util.Map;

public class YWAPI {
    static Application application;
    private static String appKey;
    private static final Map<String, YWIMKit> kits = new HashMap<>();

    public static void init(Application app, String key) {
        application = app;
        appKey = key;
    }

    /** The kit of userId, or null before init. */
    public static synchronized YWIMKit getIMKitInstance(String userId, String key) {
        if (application == null) return null;
        String id = userId == null ? "" : userId;
        YWIMKit kit = kits.get(id);
        if (kit == null) {
            kit = new YWIMKit(id, key != null ? key : appKey);
            kits.put(id, kit);
        }
        return kit;
    }

    public static void enableSDKLogOutput(boolean enable) {
    }

    /** Hook: the server delivers a chat message from fromUserId to toUserId (call on the main thread). */
    public static YWMessage receiveMessage(String toUserId, String fromUserId, String content) {
        return manager(toUserId).receive(fromUserId, content);
    }

    /** Hook: the server delivers a P2P custom push (e.g. a JSON notice) from fromUserId to toUserId. */
    public static void receivePush(String toUserId, String fromUserId, String content) {
        manager(toUserId).push(fromUserId, content);
    }

    private static YWConversationManager manager(String userId) {
        return (YWConversationManager) getIMKitInstance(userId, appKey).getConversationService();
    }
}
