// Stand-in for the Umeng social SDK's UMSocialService (not served by any registry): a type only.
package com.umeng.analytics.social;

public interface UMSocialService {
}
