package com.evrinor.util;

/**
 * toMD5 is com.lordemex.ui.utils.MD5's (32 lower-case hex digits); this adds the hex form of a
 * digest that Util4File needs.
 */
public class MD5 extends com.lordemex.ui.utils.MD5 {

	/** Two lower-case hex digits per byte. */
	public static String convertByteArrayToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
