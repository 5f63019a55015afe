/*
 * Three lists of title/content pairs (list, detail_list and earn), all of the static ItemInfo type
 * and each starting empty.
 */
package com.lordemex.ui.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class TeamInsItem extends BaseInfo {
    public List<ItemInfo> list = new ArrayList<>();
    public List<ItemInfo> detail_list = new ArrayList<>();

    public static class ItemInfo {
        public String title;
        public String content;
    }

    public List<ItemInfo> earn = new ArrayList<>();
}
