/*
 * Reverses a character-shift encoding of a scanned string. The first character picks an offset in
 * the 64-character HASH_CHARS alphabet and a window of the MD5 hex digest of HASH_KEY plus that
 * character. Each remaining character is shifted back by the offset and by the cycled window
 * character, mapped back through the alphabet, and the result is Base64-decoded. md5 supplies the
 * lowercase hex digest the window is cut from.
 */
package com.lordemex.ui.activity.friend.newfriend;

import com.lordemex.ui.utils.Base64;

import java.security.MessageDigest;

public class CodeOpenUitls {

    public static String HASH_KEY = "YOUR_HASH_KEY";
    public static final String HASH_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-=+";

    /**
     * Prints the decoding of a fixed sample string to the console.
     */
    public static void main(String[] args) {
        String id = "vTKnqWYwfY7aX5Km8Ul24";
        System.out.println(decodeRandomHash(id));
    }

    /**
     * 扫描解密
     */
    public static String decodeRandomHash(String base64Source) {
        char index_name = base64Source.charAt(0);
        int index_num = HASH_CHARS.indexOf(index_name);

        // The offset modulo 8 picks where the key window starts, and the window is start + 7
        // characters long; for example index 2 gives substring(2, 11), 9 characters. The largest
        // start, 7, ends at 21, inside the 32-character digest.
        int start = index_num % 8;
        String hash = HASH_KEY + index_name;
        hash = md5(hash);
        String target = hash.substring(start, start + start + 7);

        String source = base64Source.substring(1);
        int length = source.length();
        int length2 = target.length();

        String resStr = "";
        for (int i = 0, n = 0; i < length; i++, n++) {
            // The key window is reused cyclically when the payload is longer than it.
            if (n == length2) {
                n = 0;
            }
            int num = HASH_CHARS.indexOf(source.charAt(i));
            int xorc = num - index_num;
            // codePointAt yields the character code of a hex digit, 48 to 57 or 97 to 102, so the
            // result is usually negative. For example num 10, index_num 2 and key '5' (53) give
            // -45; adding 64 gives 19, which is 't'.
            xorc = xorc - target.codePointAt(n);
            // 负值回绕到字符表范围内
            while (xorc < 0) {
                xorc = (xorc + 64);
            }
            resStr += HASH_CHARS.charAt(xorc);
        }
        // The shifted characters form Base64 text, which the project's Base64 helper turns into
        // the final string.
        return Base64.decodeBase64(resStr);
    }

    /**
     * Returns an empty string for null input; if the digest cannot be created, the still-empty
     * buffer is returned.
     */
    public static String md5(String str) {
        if (str == null) {
            return "";
        } else {
            StringBuffer strBuffer = new StringBuffer();
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(str.getBytes());
                byte[] hash = md.digest();
                for (int i = 0; i < hash.length; i++) {
                    // Single-digit bytes get a leading zero so every byte is two hex characters
                    // and the digest is always 32 long, which the window arithmetic in
                    // decodeRandomHash relies on.
                    if ((0xff & hash[i]) < 0x10) {
                        strBuffer.append("0" + Integer.toHexString((0xFF & hash[i])));
                    } else {
                        strBuffer.append(Integer.toHexString(0xFF & hash[i]));
                    }
                }
                return strBuffer.toString();

            } catch (Exception e) {
                return strBuffer.toString();
            }

        }
    }

}
