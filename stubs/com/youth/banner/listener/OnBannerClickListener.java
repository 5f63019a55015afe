// Stand-in for the youth Banner library's OnBannerClickListener (not served by any registry).
package com.youth.banner.listener;

public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
