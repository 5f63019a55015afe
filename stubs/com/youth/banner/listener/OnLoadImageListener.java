// Stand-in for the youth Banner library's OnLoadImageListener (not served by any registry).
package com.youth.banner.listener;

import android.widget.ImageView;

public interface OnLoadImageListener {
    void OnLoadImage(ImageView view, Object url);
}
