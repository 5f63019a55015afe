// Stand-in for the Qiniu Android SDK's UploadOptions (the served SDK phones home on start): a type only.
package com.qiniu.android.storage;

public final class UploadOptions {
}
