/*
 * Loads images into ImageViews through the shared Universal Image Loader, building options on each
 * call so that one drawable covers the empty, loading and failed states. It also maps a bank name
 * to a bundled logo without any network call. A single instance is created lazily under the class
 * lock and holds no state.
 */
package com.evrinor.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lordemex.ui.R;

/**
 * UIL ImageLoaderManager
 */
public class ImageLoaderManager {

	private static ImageLoaderManager instance;

	public static synchronized ImageLoaderManager getInstance() {
		if (instance == null) {
			instance = new ImageLoaderManager();
		}
		return instance;
	}

	/**
	 * Avatars show the person drawable while loading, on failure or when the URL is empty.
	 */
	public void displayAvatar(String imgUrl, ImageView imageview) {
		DisplayImageOptions mOptions = ImageLoaderUtil.getImageOptionsBuilder(
				R.drawable.person).build();
		ImageLoader.getInstance().displayImage(imgUrl, imageview, mOptions);
	}

	public void display(String imgUrl, ImageView imageview, int pResId) {
		DisplayImageOptions mOptions = ImageLoaderUtil.getImageOptionsBuilder(
				pResId).build();
		ImageLoader.getInstance().displayImage(imgUrl, imageview, mOptions);
	}
	
	public void displayBankLogo(ImageView imageview, String bankName) {
		// -1 marks that no test matched, and in that case the view keeps whatever image it already
		// shows.
		int id = -1;
		// Tests run from top to bottom and the first match wins, so a name containing two of the
		// tested characters takes the earlier branch. Most tests look for a character anywhere in
		// the name, but the last two need the whole name to be equal.
		if (bankName.contains("渤")) {
			id = R.drawable.bohai;
		} else if (bankName.contains("工")) {
			id = R.drawable.gongshang;
		} else if (bankName.contains("光")) {
			id = R.drawable.guangda;
		} else if (bankName.contains("广")) {
			id = R.drawable.guangfa;
		} else if (bankName.contains("恒")) {
			id = R.drawable.hengfeng;
		} else if (bankName.contains("华")) {
			id = R.drawable.huaxia;
		} else if (bankName.contains("徽")) {
			id = R.drawable.huishang;
		} else if (bankName.contains("建")) {
			id = R.drawable.jianshe;
		} else if (bankName.contains("交")) {
			id = R.drawable.jiaotong;
		} else if (bankName.contains("民")) {
			id = R.drawable.mintong;
		} else if (bankName.contains("平")) {
			id = R.drawable.pingan;
		} else if (bankName.contains("浦")) {
			id = R.drawable.pufa;
		} else if (bankName.contains("兴")) {
			id = R.drawable.xingye;
		} else if (bankName.contains("招")) {
			id = R.drawable.zhaoshang;
		} else if (bankName.contains("邮")) {
			id = R.drawable.youzheng;
		} else if (bankName.contains("浙")) {
		} else if (bankName.contains("中信")) {
			id = R.drawable.zhongxin;
		} else if (bankName.equals("中国农业银行")) {
			id = R.drawable.nongye;
		} else if (bankName.equals("中国银行")) {
			id = R.drawable.zhongguo;
		}
		if (id != -1) {
			imageview.setImageResource(id);
		}
		
	}
}
