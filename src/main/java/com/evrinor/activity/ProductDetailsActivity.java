/*
 * Shows one market listing. On each resume it requests the product details from MarketApi and
 * loads the same goods id into an embedded web page; the details reply then fills the seller
 * panel, stock, price and the buy button's label. Tapping the buy button while logged in opens a
 * bottom popup where the quantity is changed by minus/plus taps or by typing. These three paths
 * share goodsNum, stock and goodsPrice, and each redraws the total, switching to a 万
 * (ten-thousands) display at 10000 or more. Confirming sends a buy request whose success opens the
 * order page, while chatting needs hxId, fetched by a second request after the details arrive, and
 * a handler message that caches the peer's profile in the local database.
 */
package com.evrinor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.business.AccountManager;
import com.evrinor.network.api.ChatApi;
import com.evrinor.network.api.MarketApi;
import com.evrinor.network.bean.HXInfo;
import com.evrinor.network.bean.HXResult;
import com.evrinor.network.bean.OrderResult;
import com.evrinor.network.bean.Product;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.ImageLoaderManager;
import com.evrinor.util.NoDoubleClickListener;
import com.evrinor.util.ToastHelper;
import com.evrinor.view.ProgressWebView;
import com.evrinor.view.RoundedImageView;
import com.evrinor.view.TitleBar;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品说明 商品详情页面
 *
 */
public class ProductDetailsActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private TextView imgview_chat;
	/**
	 * Seller's chat account; it is null until getHXIDByMobile's reply arrives, and the chat click
	 * refuses to open a chat while it is empty.
	 */
	private String hxId;
	private ImageView title_arrow;
	private TitleBar titleBar;
	private RoundedImageView imgAvatar;
	private TextView textview_person_name;
	private TextView textview_reg_time;
	private TextView tv_person_change_num;
	private Button btn_submit;

	private ProgressWebView mWebView;

	private PopupWindow dealPopupWindow;
	private EditText edittext_num;
	private TextView textview_minus;
	private TextView textview_add;

	private String goodsStock = "1";// 商品库存
	/**
	 * Quantity chosen in the popup; the minus button keeps it at least 1, and closing the popup
	 * resets it to 1.
	 */
	private int goodsNum = 1;// 商品数量

	private TextView textview_all_price;// 总价
	/**
	 * Unit price parsed from goods_sale_price inside the details reply's UI-thread block; it stays
	 * 0 until that block has run.
	 */
	private int goodsPrice;// 商品价格
	private int goodsAllPrice;// 商品总价格

	/**
	 * Up to three image URLs, added in the order file1, file2, file3 and stopping at the first
	 * empty one.
	 */
	private List<String> imageUrlList = new ArrayList<String>();
	private ImageView[] imgDots = null;

	private Product.ProductDetail productDetail;
	private RelativeLayout rl_release;
	private LinearLayout layout_bottom;

	private String goods_status;// 交易状态
	private String type; // 供给为1；求购为2

	private String goods_file1;// 图片
	private String goods_file2; // 图片
	private String goods_file3; // 图片

	/**
	 * Number of entries added to imageUrlList; MyPageChangeListener loops over this many dots.
	 */
	private int image_size;// 图片个数
	private String member_deal_num;// 交易笔数
	private String member_name; // 用户名
	private String member_phone; // 用户电话号码
	private ImageView mRightImageView;
	private ImageView mShareImageView;
	/**
	 * Goods id from the launching intent's goods_id extra, used for the details request, the web
	 * page URL, the buy request and the share link.
	 */
	private String mGoodsId;
	private String mGoodsDesc;
	private String mGoodsPicture;
	private String mGoodsTitle;
	/**
	 * Filled from the product's member_phone field, then compared with the logged-in member id,
	 * passed to PersonalDetailsActivity and masked as a fallback display name.
	 */
	private String member_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_pro_details);
		Bundle extras = getIntent().getExtras();
		mGoodsId = extras.getString("goods_id");
		initTitle();
		initView();
	}

	/**
	 * Looks up the seller's chat account from member_phone and stores it in hxId; a failed request
	 * leaves hxId unchanged, so the chat button keeps showing its retry toast.
	 */
	private void getHXIDByMobile() {
		ChatApi.getIntance().getHXIDByMobile(member_phone,
				new ResponseCallBack<HXResult>() {
					@Override
					public void onResponseSuccess(HXResult result) {
						hxId = result.result_data.hx_account;
					}

					@Override
					public void onResponseFail(VolleyError error) {
					}
				});

	}

	/**
	 * Wires the back arrow and two share controls, the title bar's right image and a separate
	 * share view, both of which onClick routes to share().
	 */
	private void initTitle() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		title_arrow = (ImageView) findViewById(R.id.title_arrow);
		mRightImageView = titleBar.getRightImageView();
		mRightImageView.setBackgroundResource(R.drawable.icon_share);
		mRightImageView.setVisibility(View.VISIBLE);
		mRightImageView.setOnClickListener(this);
		mShareImageView = (ImageView) findViewById(R.id.share);
		mShareImageView.setOnClickListener(this);
		title_arrow.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String goodsId) {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
		});
		mWebView.loadUrl(NetWorkConfig.marketProductDetailH5 + goodsId);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mWebView = (ProgressWebView)findViewById(R.id.webview);
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		rl_release = (RelativeLayout) findViewById(R.id.rl_release);
		rl_release.setOnClickListener(this);
		imgAvatar = (RoundedImageView) findViewById(R.id.imgAvatar);
		textview_person_name = (TextView) findViewById(R.id.textview_person_name);
		textview_reg_time = (TextView) findViewById(R.id.textview_reg_time);
		imgview_chat = (TextView) findViewById(R.id.imgview_chat);
		imgview_chat.setOnClickListener(this);
		tv_person_change_num = (TextView) findViewById(R.id.tv_person_change_num);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if (AccountManager.getInstance()
						.isValidAccount()) {
					submit();
				} else {
					WQXUtil.gotoActivity(context,
							LoginActivity.class);
				}
			}
		});
	}

	/**
	 * Runs on every onResume, so coming back to this screen requests the details again and reloads
	 * the web page; callBack closes the loading dialog opened here on both success and failure.
	 */
	private void initData() {
		startLoadingDialog();
		new MarketApi().getProDetail(mGoodsId, callBack);
		initWebView(mGoodsId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_release:
			if (AccountManager.getInstance().isValidAccount()) {
				Intent intent2 = new Intent(this, PersonalDetailsActivity.class);
				intent2.putExtra("member_id", member_id);
				startActivity(intent2);
			} else {
				WQXUtil.gotoActivity(context,
						LoginActivity.class);
			}
			break;
		case R.id.imgview_chat:
			if (AccountManager.getInstance().isValidAccount()) {
				// hxId comes from a request that only starts after the details reply, so it can
				// still be empty shortly after the page opens.
				if (TextUtils.isEmpty(hxId)) {
					ToastHelper.showToast(context, "暂时无法发起聊天，请稍后再试");
					break;
				}
				Intent intent = new Intent(context, ChattingActivity.class);
				// it's single chat
				intent.putExtra("userId", hxId);
				startActivity(intent);
				// The handler runs getHxInfo after this click handler returns, fetching and
				// caching the peer's profile while the chat screen opens.
				Message msg = Message.obtain();
				msg.what = SAVE_CHAT_USER_INFO;
				msg.obj = hxId;
				handler.sendMessage(msg);
			} else {
				WQXUtil.gotoActivity(ProductDetailsActivity.this,
						LoginActivity.class);
			}
			break;
		// --------------------title bar--------------------------
		case R.id.title_arrow:
			finish();
			break;
		case R.id.share:
		case R.id.right_imageview:
			share();
			break;
		case R.id.textview_minus:
			// Minus, for example: goodsNum 3 and goodsPrice 4000 become 2 × 4000 = 8000, shown as
			// ￥8000; at 1 the quantity stays 1 and the total is only redrawn.
			if (goodsNum > 1) {
				goodsNum--;
				goodsAllPrice = goodsNum * goodsPrice;
				if (goodsAllPrice >= 10000) {
					// The double is printed as is: 25000 gives ￥2.5万, and 20000 gives ￥2.0万.
					double tenThousands = goodsAllPrice / 10000.0d;
					textview_all_price.setText("￥" + tenThousands + "万");
				} else {
					textview_all_price.setText("￥" + goodsAllPrice);
				}
				// Setting the text also fires the TextWatcher added in submit(), which sets
				// goodsNum and the total again from the new text.
				edittext_num.setText(goodsNum + "");
			} else {
				goodsNum = 1;
				edittext_num.setText(goodsNum + "");
				goodsAllPrice = goodsNum * goodsPrice;
				if (goodsAllPrice >= 10000) {
					double tenThousands = goodsAllPrice / 10000.0d;
					textview_all_price.setText("￥" + tenThousands + "万");
				} else {
					textview_all_price.setText("￥" + goodsAllPrice);
				}
			}
			break;
		case R.id.textview_add:
			// Plus stops at stock: with stock 5 and goodsNum 5 it shows the limit toast instead of
			// going to 6.
			if (goodsNum < stock) {
				goodsNum++;
				goodsAllPrice = goodsNum * goodsPrice;
				if (goodsAllPrice >= 10000) {
					double tenThousands = goodsAllPrice / 10000.0d;
					textview_all_price.setText("￥" + tenThousands + "万");
				} else {
					textview_all_price.setText("￥" + goodsAllPrice);
				}
				edittext_num.setText(goodsNum + "");
			} else {
				ToastHelper.showToast(context, "已超过库存上限！库存数量为：" + stock);
			}
			break;
		case R.id.imageview_arrow:
			flag = true;
			break;
		}
	}

	/**
	 * Builds a new popup view on each call and rebinds edittext_num, the minus/plus views and
	 * textview_all_price, so onClick and the watcher act on the popup most recently built.
	 */
	private void submit() {

		View dealView = LayoutInflater.from(context).inflate(
				R.layout.market_product_deal_popupview, null);
		edittext_num = (EditText) dealView.findViewById(R.id.edittext_num);
		textview_minus = (TextView) dealView.findViewById(R.id.textview_minus);
		textview_minus.setOnClickListener(this);
		textview_add = (TextView) dealView.findViewById(R.id.textview_add);
		textview_add.setOnClickListener(this);
		textview_all_price = (TextView) dealView
				.findViewById(R.id.textview_all_price);
		Button btn_deal = (Button) dealView.findViewById(R.id.btn_deal);
		btn_deal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The empty check must come first, because Integer.parseInt throws on an empty
				// string.
				if (TextUtils.isEmpty(edittext_num.getText())) {
					ToastHelper.showToast(context, "购买数量不能为空");
					return;
				}
				// The field is parsed again here rather than read from goodsNum, because an
				// emptied field does not update goodsNum.
				int num = Integer.parseInt(edittext_num.getText().toString());
				if (num == 0) {
					ToastHelper.showToast(context, "购买数量不能为空");
					return;
				}

				// Checked again here because the field text, not goodsNum, is what gets submitted.
				if (num > stock) {
					ToastHelper.showToast(context, "已超过库存上限！库存数量为：" + stock);
					return;
				}

				if (AccountManager.getInstance()
						.isValidAccount()) {
					startLoadingDialog();
					// The quantity is sent as a string together with the member and goods ids;
					// buyCallBack closes the loading dialog.
					new MarketApi().getGoodsBuy(AccountManager.getInstance().getMemberId(), mGoodsId, num
							+ "", buyCallBack);
				} else {
					WQXUtil.gotoActivity(ProductDetailsActivity.this,
							LoginActivity.class);
				}

			}
		});
		dealPopupWindow = new PopupWindow(dealView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置可以获取点击
		dealPopupWindow.setFocusable(true);
		// 设置点击popwindow外屏幕其它地方消失
		dealPopupWindow.setOutsideTouchable(true);
		// A background drawable lets outside touches dismiss the popup on older Android versions.
		dealPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		dealPopupWindow.setAnimationStyle(R.style.popwin_anim_style); // 添加pop窗口动画
		dealPopupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
		// This call replaces the mode set just above, leaving adjust-resize so the keyboard
		// resizes the popup's window instead of covering it.
		dealPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Only goodsNum is reset; the next submit() builds a new view and redraws the total from
		// goodsPrice.
		dealPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 重置逻辑
				goodsNum = 1;

			}
		});

		if (!dealPopupWindow.isShowing()) {
			// Shows the popup at the bottom of the window that holds rl_release.
			dealPopupWindow.showAtLocation(rl_release, Gravity.BOTTOM, 0, 0);
		} else {
			dealPopupWindow.dismiss();
		}

		LinearLayout background = (LinearLayout) dealView
				.findViewById(R.id.background);
		// The popup layout's background area works as a tap-to-close region.
		background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dealPopupWindow.isShowing()) {
					dealPopupWindow.dismiss();
				}
			}
		});

		edittext_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A lone "0" is deleted, so the field never starts with 0; deleting inside
				// afterTextChanged calls this watcher again with empty text, which skips the
				// parse.
				if (s.length() == 1) {
					if ("0".equals(s.toString())) {
						s.delete(0, 1);
					}
				}
				if (s.length() > 0) {
					int num = Integer.parseInt(s.toString());
					// When over stock, the text is replaced with the stock value, which calls the
					// watcher again and takes the else branch; typing 12 with stock 10 leaves 10
					// and a total of 10 × price.
					if (num > stock) {
						ToastHelper.showToast(ProductDetailsActivity.this,
								"已超过库存上限！库存数量为：" + stock);
						edittext_num.setText(stock + "");
					} else {
						goodsNum = num;
						goodsAllPrice = goodsPrice * num;
						if (goodsAllPrice >= 10000) {
							double tenThousands = goodsAllPrice / 10000.0d;
							textview_all_price.setText("￥" + tenThousands + "万");
						} else {
							textview_all_price.setText("￥" + goodsAllPrice);
						}
					}
				}
				// Moves the cursor back to the end after the text may have been rewritten above.
				Selection.setSelection(s, s.length());
			}
		});

		// The first total shown is one unit; 15000 gives 1.5, which is passed through
		// subZeroAndDot before the 万 suffix is added.
		if (goodsPrice >= 10000) {
			double tenThousands = goodsPrice / 10000.0d;
			textview_all_price.setText("￥"
					+ WQXUtil.subZeroAndDot(tenThousands + "") + "万");
		} else {
			textview_all_price.setText("￥" + goodsPrice);
		}

	}

	/**
	 * 根据环信ID拿到用户并保存
	 * 
	 * @param username
	 */
	private void getHxInfo(final String username) {
		ChatApi.getIntance().getMobileByHXID(username,
				new ResponseCallBack<HXResult>() {
					@Override
					public void onResponseSuccess(HXResult result) {
						if ("1".equals(result.result_code)) {
							saveUserInfo(result, username);
						}
					}

					@Override
					public void onResponseFail(VolleyError error) {

					}
				});

	}

	/**
	 * Deletes any cached HXInfo row for this chat account before saving, so repeated chats with
	 * the same account do not add rows through this method; a DbException only prints its stack
	 * trace.
	 */
	private void saveUserInfo(HXResult result, String userName) {
		try {
			DbUtils userDb = DbUtils.create(context);
			userDb.delete(HXInfo.class, WhereBuilder.b("hx_account", "=", userName));

			HXInfo info = new HXInfo();
			info.member_image = result.result_data.member_image;
			info.member_id = result.result_data.member_id;
			info.member_name = result.result_data.member_name;
			info.hx_account = userName;
			userDb.save(info);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles the details reply: fields are assigned directly, and the view updates that read them
	 * are posted with runOnUiThread; the loading dialog closes whatever the result code is.
	 */
	private ResponseCallBack<Product> callBack = new ResponseCallBack<Product>() {

		@Override
		public void onResponseSuccess(Product result) {
			int code = result.result_code;
			// result_code is an int here and is compared as text.
			if ("1".equals(code + "")) {
				if (list != null) {
					list.clear();
				}
				// Only the first entry of result_data is kept; clearing list first keeps repeated
				// resume loads from piling up entries.
				list.add(result.result_data.get(0));
				productDetail = list.get(0);
				type = productDetail.goods_type;
				goods_status = productDetail.goods_status;
				member_id = productDetail.member_phone;

				mGoodsDesc = productDetail.goods_main;
				mGoodsTitle = productDetail.goods_name;
				goodsStock = productDetail.goods_stock + "";
				// A stock of "0" greys out the buy button and makes it non-clickable.
				if ("0".equals(goodsStock)) {
					btn_submit
							.setBackgroundResource(R.drawable.btn_gray_normal_shape);
					btn_submit.setClickable(false);
				}
				// stock drives the plus limit, the watcher's clamp and the final check in
				// submit().
				stock = Integer.parseInt(goodsStock.trim());

				goods_file1 = productDetail.goods_file1;
				mGoodsPicture = productDetail.goods_file1;
				goods_file2 = productDetail.goods_file2;
				goods_file3 = productDetail.goods_file3;
				member_deal_num = productDetail.member_deal_num;
				member_name = productDetail.member_username;
				member_phone = productDetail.member_phone;
				// Needs member_phone, which is set on the line above. Until this reply arrives,
				// hxId stays null, and the chat button asks the user to try again.
				getHXIDByMobile();

				// Images only count as a prefix: file2 is skipped when file1 is empty, and file3
				// when file2 is, so file1 and file3 set gives one image.
				imageUrlList.clear();
				image_size = 0;
				if (!TextUtils.isEmpty(goods_file1)) {
					image_size += 1;
					imageUrlList.add(goods_file1);
					if (!TextUtils.isEmpty(goods_file2)) {
						image_size += 1;
						imageUrlList.add(goods_file2);
						if (!TextUtils.isEmpty(goods_file3)) {
							image_size += 1;
							imageUrlList.add(goods_file3);
						}
					}
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						RelativeLayout relative_all = (RelativeLayout) findViewById(R.id.relative_all);
						relative_all.setVisibility(View.VISIBLE);
						// With images, the full title bar is hidden and the floating back arrow
						// and share view are raised over the content; without images, the title
						// bar and its share icon are used.
						if (imageUrlList.size() != 0) {
							titleBar.setVisibility(View.GONE);
							title_arrow.setVisibility(View.VISIBLE);
							title_arrow.bringToFront();
							mShareImageView.setVisibility(View.VISIBLE);
							mShareImageView.bringToFront();
						} else {
							titleBar.setVisibility(View.VISIBLE);
							title_arrow.setVisibility(View.GONE);
						}
						// 自己发布的商品不显示交易栏
						if (member_id.equals(AccountManager.getInstance().getMemberId())) {
							layout_bottom.setVisibility(View.GONE);
						}
						imgAvatar.setImageResource(R.drawable.person);
						String image_url = NetWorkConfig.HOST
								+ list.get(0).member_image;
						ImageLoaderManager.getInstance().displayAvatar(image_url, imgAvatar);
						if (!TextUtils.isEmpty(member_name)) {
							textview_person_name.setText(member_name);
						} else {
							textview_person_name.setText(WQXUtil
									.hideMobileNum(member_id));
						}
						textview_reg_time.setText("注册时间："
								+ productDetail.register_date);
						tv_person_change_num.setText(member_deal_num + "笔交易");
						// goodsPrice is assigned only here, inside the posted runnable.
						goodsPrice = Integer
								.parseInt(productDetail.goods_sale_price);
						// The label depends on the listing type, buy text for 1 and sell-to text
						// for 2, and changes only when goods_status is "0"; otherwise the layout's
						// own label stays.
						if ("1".equals(type)&&goods_status.equals("0")) {
							btn_submit.setText("我要买");
						} else if ("2".equals(type)&&goods_status.equals("0")) {
							btn_submit.setText("卖给TA");
						}
					}
				});
			}
			cancelLoadingDialog();

		}

		@Override
		public void onResponseFail(com.android.volley.VolleyError error) {
			cancelLoadingDialog();
		}
	};

	/**
	 * Shows the server's message whatever the code; on "1" it opens OrderDetailActivity with the
	 * first order's ordersn and closes the popup.
	 */
	private ResponseCallBack<OrderResult> buyCallBack = new ResponseCallBack<OrderResult>() {
		@Override
		public void onResponseSuccess(OrderResult result) {
			cancelLoadingDialog();

			ToastHelper.showToast(context, result.result_message);

			if (result.result_code.equals("1")) {
				WQXUtil.gotoActivityWithParams(context,
						OrderDetailActivity.class, result.result_data.get(0).ordersn);
				if (dealPopupWindow.isShowing()) {
					dealPopupWindow.dismiss();
				}
			}
		}

		@Override
		public void onResponseFail(com.android.volley.VolleyError error) {
			cancelLoadingDialog();
		}
	};

	private static final int SAVE_CHAT_USER_INFO = 1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_CHAT_USER_INFO:
				String username = (String) msg.obj;
				getHxInfo(username);
				break;
			}
		}
	};

	private List<Product.ProductDetail> list = new ArrayList<Product.ProductDetail>();

	/**
	 * Marks the dot at the selected page as focused and the other dots as plain, indexing imgDots
	 * from 0 to image_size - 1.
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int page) {
			for (int i = 0; i < image_size; i++) {
				if (page == i) {
					imgDots[i]
							.setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					imgDots[i].setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}
	}

	// 轮播 ViewPager 适配器
	class ViewPagerAdapter extends PagerAdapter {
		/**
		 * The constructor and setList copy the given views into this list, so later changes to the
		 * caller's list do not reach the adapter.
		 */
		private List<ImageView> list = new ArrayList<ImageView>();

		public void setList(List<ImageView> list) {
			this.list.clear();
			this.list.addAll(list);
		}

		public ViewPagerAdapter(List<ImageView> list) {
			this.list.addAll(list);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page key returned is the view itself, which is what isViewFromObject compares by
			// identity.
			container.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Page name used for the analytics start and end calls in onResume and onPause.
	 */
	private static final String TAG = "MarketProDetailsActivity.this";

	private int stock; // 库存
	boolean flag = false;

	@Override
	protected void onResume() {
		// initData runs on every resume, before page timing starts; onPause ends timing under the
		// same page name.
		initData();
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 统计页面

	}

	private void share() {
		// The share URL is the web page URL plus &type=share; title, description, picture and
		// price stay unset or 0 until the details reply has filled them.
		WQXUtil.showShare(this, NetWorkConfig.marketProductDetailH5 + mGoodsId
				+ "&type=share", mGoodsTitle, mGoodsDesc, mGoodsPicture, goodsPrice);

	}
}
