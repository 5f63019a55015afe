/*
 * Shows a pager of images whose paths arrive in the launching intent, lets the user delete pages,
 * and reports the deleted indices back to the caller. onCreate sets up the title bar and sizes the
 * pager to a square of the screen width. It then reads the extras and builds one ImageView per
 * path, which ViewPagerAdapter serves to the ChildViewPager. MyPageChangeListener keeps deleteItem
 * and the "n/total" title in step with the visible page, and delImg removes that index and
 * rebuilds the adapter. The back arrow, the back key, or deleting the last image each set result
 * code 400 with deleteList and finish.
 */
package com.evrinor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.util.BitmapUtils;
import com.evrinor.util.ImageLoaderManager;
import com.evrinor.util.WLog;
import com.evrinor.view.ChildViewPager;
import com.evrinor.view.TitleBar;
import com.lordemex.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImgShowActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Page name passed to MobclickAgent page start and end in onResume and onPause.
	 */
	private static final String TAG = "ImgShowActivity.this";

	private ChildViewPager viewpager = null;
	/**
	 * imageList and imageUrlList are parallel: index i of each is the same image, so delImg
	 * removes the same index from both.
	 */
	private List<ImageView> imageList = new ArrayList<ImageView>();
	private List<String> imageUrlList = new ArrayList<String>();
	private TextView titleTv;
	private ImageView imgPages = null;
	/**
	 * One-based page number from the "num" extra, used only to pick the first page shown.
	 */
	private int currentItem = 0;
	/**
	 * Each entry is relative to the list as it stood at that deletion, so deleting page 0 twice
	 * records [0, 0].
	 */
	private ArrayList<Integer> deleteList = new ArrayList<Integer>();
	private ViewPagerAdapter viewPagerAdapter;
	/**
	 * Zero-based index of the page last reported by onPageSelected; starts at 0, and delImg
	 * removes this index.
	 */
	private int deleteItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pic_show);
		initTitle();
		initView();
		// Runs last because it writes titleTv and sets the adapter on viewpager, both found by the
		// two calls above.
		intitData();
	}

	private void initTitle() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);

		titleTv = titleBar.getCenterTextView();

		ImageView rightImgView = titleBar.getRightImageView();
		rightImgView.setImageResource(R.drawable.delete_img);
		rightImgView.setVisibility(View.VISIBLE);
		rightImgView.setOnClickListener(this);

		ImageView backImgView = titleBar.getBackImageView();
		backImgView.setOnClickListener(this);
	}

	private void initView() {
		viewpager = (ChildViewPager) findViewById(R.id.viewpager);
		// 此方法中动态设置宽高代码，先获取屏幕的宽高
		int width = getScreenWidth(this);
		LinearLayout.LayoutParams imageview_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Width and height both take the screen width, so a 1080 px wide screen gives a 1080x1080
		// pager.
		imageview_params.width = width;
		imageview_params.height = width;
		viewpager.setLayoutParams(imageview_params); // 设置viewpager的宽高
	}

	private void intitData() {
		Bundle bundler = this.getIntent().getExtras();
		String num = bundler.getString("num");
		// Only the first character is parsed, so "2/5" gives 2; an empty string or a non-digit
		// first character throws.
		currentItem = Integer.parseInt(num.substring(0, 1));
		imageUrlList.clear();

		// 获取intent中传递的集合
		imageUrlList = this.getIntent().getStringArrayListExtra("img_path_list");
		// Title is currentItem over the path count, for example "2/5".
		titleTv.setText(currentItem + "/" + imageUrlList.size());

		initViewPager();

		// 设置viewpager显示点击中item
		if (currentItem == 1) {
			// Maps one-based 1, 2 and 3 to pages 0, 1 and 2; any other value leaves the pager on
			// page 0.
			viewpager.setCurrentItem(0);
		} else if (currentItem == 2) {
			viewpager.setCurrentItem(1);
		} else if (currentItem == 3) {
			viewpager.setCurrentItem(2);
		}
	}

	private void setViewPagerData() {
		// Cleared so that a rebuild does not append to pages from an earlier call.
		imageList.clear();
		for (int i = 0; i < imageUrlList.size(); i++) {
			imgPages = new ImageView(this);
			imgPages.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			imgPages.setLayoutParams(lp);
			File file = new File(imageUrlList.get(i));
			// Existing local files are decoded directly; other paths get a grey background and are
			// loaded through ImageLoaderManager only if they start with NetWorkConfig.HOST, with
			// empty_photo as placeholder.
			if (file.exists()) {
				imgPages.setBackgroundDrawable(new BitmapDrawable(
						BitmapUtils.getPicture(imageUrlList.get(i)))); // 获取bitmap
			} else {
				imgPages.setBackgroundResource(R.drawable.bg_grey);
				if(imageUrlList.get(i).startsWith(NetWorkConfig.HOST))
					ImageLoaderManager.getInstance().display(imageUrlList.get(i),imgPages,R.drawable.empty_photo);
			}
			imageList.add(imgPages);
		}
	}

	private void initViewPager() {
		// 插入数据
		setViewPagerData();
		// 初始化viewpager适配器
		viewPagerAdapter = new ViewPagerAdapter(imageList);

		viewpager.setAdapter(viewPagerAdapter);
		viewpager.setOnPageChangeListener(new MyPageChangeListener());

	}

	// 此方法最好写在工具类中
	public static int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		return display.getWidth(); // 获取屏幕的宽度 单位px
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int page, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int page) {
			// The title is one-based: page 0 of 3 shows "1/3".
			deleteItem = page;
			titleTv.setText((deleteItem + 1) + "/" + imageUrlList.size());
		}

	}

	class ViewPagerAdapter extends PagerAdapter {

		public ViewGroup container;

		private int size;

		private List<ImageView> list;

		public ViewPagerAdapter(List<ImageView> list) {
			this.list = list;
			this.list = list;
			// getCount returns this cached size rather than the live list length, so delImg calls
			// setList after each removal to refresh it.
			size = list == null ? 0 : list.size();
		}

		public void setList(List<ImageView> list) {
			this.list = list;
			size = list == null ? 0 : list.size();
		}

		public void remove(int position) {
			list.remove(position);
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			this.container = container;
			try {
				((ViewPager) container).addView(list.get(position % size), 0);
			} catch (Exception e) {
				WLog.e("zhou", "exception：" + e.getMessage());
			}
			// With size equal to the list length, every valid position maps to itself under the
			// modulo.
			return list.get(position % size);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// The size check avoids a modulo by zero when the list is empty.
			if (size > 0)
				((ViewPager) container).removeView(list.get(position % size));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// 返回POSITION_NONE，notifyDataSetChanged时重建所有页面
			return POSITION_NONE;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent intent = new Intent(this, ReleaseTaskActivity.class);
			// Result code 400 carries deleteList back to the caller.
			intent.putIntegerArrayListExtra("deleteList", deleteList);
			setResult(400, intent);
			finish();
			break;
		case R.id.right_imageview:
			delImg();
			break;
		}
	}

	private void delImg() {
		// The index is recorded before removal, so it refers to the list as it was.
		deleteList.add(deleteItem);

		// With more than one image, the page is dropped from both lists, the pager views are
		// cleared and the adapter is refreshed. deleteItem keeps its value, so deleting index 2
		// while "3/5" is shown leaves "3/4". With one image left, the activity finishes with the
		// result instead.
		if (imageList.size() > 1) {
			imageList.remove(deleteItem);
			imageUrlList.remove(deleteItem);
			titleTv.setText((deleteItem + 1) + "/" + imageUrlList.size());
			viewpager.removeAllViewsInLayout(); // 清楚界面，重新绘制
			viewPagerAdapter.setList(imageList);
			viewPagerAdapter.notifyDataSetChanged();
		} else if (imageList.size() == 1) {
			imageList.remove(deleteItem);
			Intent intent = new Intent(this, ReleaseTaskActivity.class);
			intent.putExtra("deleteList", deleteList);
			setResult(400, intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same result as the back arrow and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, ReleaseTaskActivity.class);
			intent.putIntegerArrayListExtra("deleteList", deleteList);
			setResult(400, intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
