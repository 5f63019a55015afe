/*
 * Converts Chinese text to pinyin with pinyin4j, giving full spellings, per-character initials and
 * an uppercase A-Z grouping letter. All three go through one per-character lookup that uses a
 * single shared output format.
 */
package com.lordemex.ui.utils.pinying;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（pinyin4j），用于按字母分组、排序和搜索
 */
public class AssortPinyinList {

    /**
     * Shared by every lookup and set up once in the static block below: lowercase, no tone marks,
     * and ü written as v.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * 单个字符的拼音（多音字取第一个读音）；不是汉字时返回 null
     */
    private static String charPinyin(char c) {
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            // Any lookup failure or empty result yields null, which callers treat as a non-Chinese
            // character and keep as it is.
            return pinyins != null && pinyins.length > 0 ? pinyins[0] : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 全拼，例如 “北京” -> "beijing"；非汉字原样保留（小写）
     */
    public static String getPinYin(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            String py = charPinyin(c);
            sb.append(py != null ? py : String.valueOf(c).toLowerCase());
        }
        return sb.toString();
    }

    /**
     * 每个字的首字母，例如 “北京” -> "bj"；非汉字原样保留（小写）
     */
    public static String getPinyinChars(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            String py = charPinyin(c);
            // Only the first letter of the first reading is kept, so a character with several
            // readings is grouped under its first one.
            sb.append(py != null ? py.charAt(0) : Character.toLowerCase(c));
        }
        return sb.toString();
    }

    /**
     * 首字母（大写 A-Z），不是字母开头时为 "#"
     */
    public static String getFirstChar(String str) {
        String chars = getPinyinChars(str == null ? "" : str.trim());
        if (chars.length() > 0) {
            char c = Character.toUpperCase(chars.charAt(0));
            // Digits, punctuation, an empty or blank string, and letters outside a-z all fall
            // through to "#".
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }
}
