/*
 * Loads the wqxnet native library when the class is first used and exposes its native getters for
 * key arrays, KeyStores and input streams.
 */
package com.lordemex.util;

import java.io.InputStream;
import java.security.KeyStore;

public class NativeLib
{
	static {
		System.loadLibrary("wqxnet");
	}

	public native static char[] getKeyArray1();
	public native static char[] getKeyArray2();
	public native static KeyStore getStore1();
	public native static KeyStore getStore2();
	public native static InputStream getStoreIs1();
	public native static InputStream getStoreIs2();
}
