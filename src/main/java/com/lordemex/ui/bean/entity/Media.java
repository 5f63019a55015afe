/*
 * A serializable media reference: key, url, type and video cover url.
 */
package com.lordemex.ui.bean.entity;

import java.io.Serializable;

public class Media implements Serializable {
    public String key;
    public String url;
    public String type;
    public String video_cover_url;

    /**
     * Returns "" regardless of fields, so logging or concatenating a Media prints nothing.
     */
    @Override
    public String toString() {
        return "";
    }
}
