/*
 * A poster that can also act as a container: banner holds one Poster and list holds more, starting
 * empty.
 */
package com.lordemex.ui.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class Poster extends BaseInfo {
    public String id;
    public String title;
    public String url;
    /**
     * 列表时，此项为预览图，详情时为完整图
     */
    public String preview;
    public String create_time;
    public Poster banner;
    public List<Poster> list = new ArrayList<>();
}
