/*
 * Holds release data as public fields: int versioncode and mincode, string title, description,
 * version, release time and URLs, and a list of allowed hosts.
 */
package com.lordemex.ui.bean.entity;

import java.util.List;

public class VersionInfo extends BaseInfo {
    public String fuyou_url;
    public int versioncode;
    public String title;
    public String releasetime;
    public int mincode;
    public String url;
    public String desc;
    public String version;
    public String img_url;
    public List<String> allowedHost;
}
