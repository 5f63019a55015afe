// Stand-in for the Umeng share SDK's UMShareAPI (not served by any registry). No WeChat here: the
// stand-in plays the installed client, sign-in succeeds at once with a fixed stand-in profile
// (openid, name, iconurl), and the authorisation is remembered until deleteOauth.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();
    private final EnumSet<SHARE_MEDIA> authorized = EnumSet.noneOf(SHARE_MEDIA.class);

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return authorized.contains(platform);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        authorized.add(platform);
        if (listener != null) {
            listener.onStart(platform);
            listener.onComplete(platform, 0, profile(platform));
        }
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        authorized.add(platform);
        if (listener != null) {
            listener.onStart(platform);
            listener.onComplete(platform, 2, profile(platform));
        }
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        authorized.remove(platform);
        if (listener != null) {
            listener.onStart(platform);
            listener.onComplete(platform, 1, new HashMap<String, String>());
        }
    }

    private static Map<String, String> profile(SHARE_MEDIA platform) {
        Map<String, String> map = new HashMap<>();
        map.put("openid", "stub-openid-" + platform.name().toLowerCase());
        map.put("uid", "stub-openid-" + platform.name().toLowerCase());
        map.put("name", "stub-user");
        map.put("iconurl", "");
        return map;
    }
}
