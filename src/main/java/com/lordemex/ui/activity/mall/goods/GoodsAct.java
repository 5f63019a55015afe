/*
 * Shows one goods listing passed in through the intent under GOODS, then refreshes it from the
 * server and lists its comments below a details header. The views are bound first, and initData
 * then reads the extra and sends two independent MarketApi requests. The detail callback replaces
 * the goods and redraws the header through initGoodsData, while the comment callback replaces the
 * comment list. Both callbacks share the adapter through initAdapter. Collecting, sharing,
 * commenting and buying go through onClick, which sends logged-out users to login. Toggling a
 * collection sets RESULT_OK for the caller.
 */
package com.lordemex.ui.activity.mall.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.mall.order.ConfirmOrderAct;
import com.lordemex.ui.activity.mine.HomePageV2Act;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Comment;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.Media;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.ui.http.api.MarketApi;
import com.lordemex.ui.thirdparty.im.IMControl;
import com.lordemex.ui.thirdparty.share.ShareUtils;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.SoftKeyboardStateHelper;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.DialogBuilder;
import com.lordemex.ui.view.ImageCycleView;
import com.lordemex.ui.view.image.ImageViewer;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 标的
 */
public class GoodsAct extends BaseActivity {

	/**
	 * Intent extra key for the listing; initData casts whatever is stored under it to Goods.
	 */
	public static final String GOODS = "goods";
	
	private final String TAG = "[GoodsAct]";

	private PullToRefreshListView mListView;
	private Goods goods;
	private GoodsCommentAdapter commentAdapter;
	public ImageCycleView imageCycleView;
	private TextView goodsTitleTv, goodsContentTv, goodsPriceTv, goodsPriceBTv,
			goodsOtherTv, goodsTypeTv, userName, userDesc, userIM;

	private ImageView userAvatar;
	private ImageView moreImg;
	private TextView countCommTv;// 评论了多少条
	private TextView commentNullTv;// 评论为空

	/**
	 * Backing list for the comment adapter; requestComment replaces it wholesale and
	 * requestAddComment inserts new comments at index 0.
	 */
	private List<Comment> comments = new ArrayList<Comment>();

	private Button btn;
	private TextView collectTv;

	private EditText commentEt;

	/**
	 * Number of comments posted from this screen since it opened, added to the server count when
	 * the count label is redrawn: server "5" plus two posts shows 7.
	 */
	private int commentNum = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.act_goods);
		mListView = (PullToRefreshListView) findViewById(R.id.act_goods_lv);
		// The details header is added before initAdapter sets any adapter, so the header scrolls
		// above the comment rows.
		mListView.getRefreshableView().addHeaderView(
				LayoutInflater.from(this).inflate(
						R.layout.view_goods_details_header, null));
		// Pull-to-refresh is off; the list serves only as a scrolling container for the header and
		// the comments.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);

		// These widgets live in the inflated header, which is inside the content view, so the
		// activity's findViewById reaches them.
		imageCycleView = (ImageCycleView) findViewById(R.id.view_goods_details_img_view);
		goodsTitleTv = (TextView) findViewById(R.id.view_goods_details_title_tv);
		goodsContentTv = (TextView) findViewById(R.id.view_goods_details_content_tv);

		goodsPriceTv = (TextView) findViewById(R.id.view_goods_details_price_tv);
		goodsPriceBTv = (TextView) findViewById(R.id.view_goods_details_b_price_tv);
		goodsOtherTv = (TextView) findViewById(R.id.view_goods_details_other_tv);
		goodsTypeTv = (TextView) findViewById(R.id.view_goods_details_type_tv);
		userAvatar = (ImageView) findViewById(R.id.view_goods_details_user_avatar_iv);
		userName = (TextView) findViewById(R.id.view_goods_details_user_name_tv);
		userIM = (TextView) findViewById(R.id.view_goods_details_im_tv);
		userDesc = (TextView) findViewById(R.id.view_goods_details_user_desc_tv);
		btn = (Button) findViewById(R.id.view_goods_details_pay_bottom_btn);
		btn.setOnClickListener(this);
		countCommTv = (TextView) findViewById(R.id.view_goods_details_comment_count_tv);
		commentNullTv = (TextView) findViewById(R.id.view_goods_details_comment_null_view);

		commentEt = (EditText) findViewById(R.id.act_goods_details_comment_et);
		commentEt.setOnEditorActionListener(actionListener);
		collectTv = (TextView) findViewById(R.id.view_goods_details_footer_collect_tv);
		collectTv.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		registerTitleBack();
		setTitleContent("标的详情");
		// The more-menu opens a single-select dialog with one option; choosing position 0 opens
		// ComplainAct with the goods id.
		moreImg = registerTitleRightImg(R.mipmap.ic_more,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						DialogBuilder dialogBuilder = DialogBuilder.start(
								GoodsAct.this,
								DialogBuilder.TYPE_SINGLE_SELECT);
						dialogBuilder.addOptionArray(1, new String[] { "投诉" })
								.done().show();
						dialogBuilder
								.setListener(new DialogBuilder.OnItemOptionListener() {
									@Override
									public void itemOption(int optionGroup,
											String title, int position) {
										if (position == 0) {
											startActivity(new Intent(
													GoodsAct.this,
													ComplainAct.class).putExtra(
													"id", goods.id));
										}
									}
								});
					}
				}).getRightImage();
	}

	@Override
	protected void initData() {
		if (getIntent().hasExtra(GOODS)) {
			goods = (Goods) getIntent().getExtras().get(GOODS);

			// The button stays disabled until initGoodsData runs on the fresh server copy, so
			// buying never starts from the intent's copy alone.
			btn.setEnabled(false);

			// The two requests can finish in either order; initAdapter creates the adapter on
			// whichever callback arrives first.
			requestGoods();
			requestComment();

			/** 监听软键盘显示消失 **/
			SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(
					findViewById(R.id.act_goods_lv));
			// Closing the keyboard hides the comment box, so the box is shown only while typing.
			softKeyboardStateHelper
					.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
						@Override
						public void onSoftKeyboardOpened(int keyboardHeightInPx) {
						}

						@Override
						public void onSoftKeyboardClosed() {
							commentEt.setVisibility(View.GONE);
						}
					});
		} else {
			// Without the extra no request is sent and the header keeps its layout defaults.
			XLog.e("GOODS extra is null");
		}

	}

	/**
	 * Fills the header from goods, wires the author and footer clicks, and sets the final button
	 * state. The button is enabled first, and the can_buy check near the end disables it again. If
	 * anything throws, the error is logged and the button is disabled only when can_buy is 0.
	 */
	private void initGoodsData() {
		try {
			StringBuilder goodTitleStr = new StringBuilder();

			btn.setEnabled(true);

			// Type 2 and type 1 each set the tag and the button text; any other type keeps the
			// layout defaults.
			if (goods.type == 2) {
				goodsTypeTv.setText("求购");
				goodsTypeTv.setTextColor(0xffff7e00);
				goodsTypeTv.setBackgroundResource(R.drawable.btn_hollow_orange);
				btn.setText("去拍单");
			} else if (goods.type == 1) {
				goodsTypeTv.setText("出售");
				goodsTypeTv.setTextColor(0xff1a97e4);
				goodsTypeTv.setBackgroundResource(R.drawable.btn_hollow_blue);
				btn.setText("去购买");
			}

			goodTitleStr.append(goods.title);
			goodsTitleTv.setText(goodTitleStr.toString());

			if (isNotNull(goods.content)) {
				goodsContentTv.setText(goods.content);
			}

			StringBuilder otherStr = new StringBuilder();
			// Each part is added only when present. For example, left_day 3, an empty address, num
			// 10 and sellnum 4 give the validity part, the nationwide fallback region and a
			// remaining count of 6.
			if (goods.left_day != 0) {
				otherStr.append("有效期:").append(goods.left_day).append("天 • ");
			}
			if (isNotNull(goods.address)) {
				otherStr.append("地区:").append(goods.address).append(" • ");
			} else {
				otherStr.append("地区:").append("全国 • ");
			}
			if (goods.num != 0) {
				otherStr.append("数量:").append(goods.num - goods.sellnum)
						.append("份");
			}
			goodsOtherTv.setText(otherStr.toString());

			goodsPriceTv.setText(String.valueOf("¥" + goods.d_price));
			// Only type 1 shows the price field struck through beside d_price.
			if (goods.type == 1) {
				goodsPriceBTv.setVisibility(View.VISIBLE);
				goodsPriceBTv.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG); // 中间横线
				goodsPriceBTv.getPaint().setAntiAlias(true);// 抗锯齿
				goodsPriceBTv.setText(String.valueOf("¥" + goods.price));
			}

			if (isNotNull(goods.avatar)) {
				x.image().bind(userAvatar, goods.avatar,
						ImageUtils.getImageOptions(3));
			}

			userName.setText(goods.nick_name);
			// A logged-out user is sent to login, and the user's own listing only shows a toast.
			// Otherwise a chat opens with goods.uid.
			userIM.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (App.getsInstance().isLogin()) {
						if (App.getsInstance().getUser_2().mid
								.equals(goods.uid)) {
							UIUtils.toastShort("不支持和自己聊天");
						} else {
							IMControl.getInstance().gotoChat(GoodsAct.this,
									goods.uid);
						}
					} else {
						App.getsInstance().goLogin();
					}
				}
			});

			if (isNotNull(goods.position_name)) {
				userDesc.setText(goods.position_name);
			} else {
				userDesc.setText("未知保险公司");
			}
			findViewById(R.id.view_goods_details_user_layout)
					.setOnClickListener(this);

			if (goods.medias != null && goods.medias.size() > 0) {
				// The carousel height is 0.6 of the screen width: 1080 px gives 648 px. It is set
				// up only when there is media, and a tap opens ImageViewer at the tapped position.
				int fileHeight = (int) (App.getsInstance().getScreenWidth() * 0.6);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						App.getsInstance().getScreenWidth(), fileHeight);
				imageCycleView.setLayoutParams(layoutParams);
				imageCycleView.setStyle(2);
				imageCycleView.setFiles(goods.medias);
				imageCycleView.showFilesResources();
				imageCycleView
						.setImageCycleViewListener(new ImageCycleView.ImageCycleViewListener() {
							@Override
							public void onImageClick(Media media, int position,
									View imageView) {
								ImageViewer
										.getInstance()
										.init(GoodsAct.this)
										.addFileList(goods.medias)
										.addPosition(position)
										.show();
							}
						});
				imageCycleView.setVisibility(View.VISIBLE);
			}

			// The label shows the raw string, while the empty-state check below uses its parsed
			// value.
			countCommTv.setText("留言(" + goods.comments + ")");
			// The count arrives as a string and is parsed here. An empty or non-numeric value
			// counts as 0.
			if (parseCount(goods.comments) == 0) {
				commentNullTv.setVisibility(View.VISIBLE);
			} else {
				commentNullTv.setVisibility(View.GONE);
			}

			initCollect();

			findViewById(R.id.view_goods_details_footer_share_tv)
					.setOnClickListener(this);
			findViewById(R.id.view_goods_details_footer_comment_tv)
					.setOnClickListener(this);

			// This overrides the enable done earlier; the sold-out text replaces the button label
			// only when is_sold_out is 1.
			if (goods.can_buy == 0) {
				btn.setEnabled(false);
				if (goods.is_sold_out == 1) {
					btn.setText("已售罄");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			XLog.e("init goods data err of goods act");
			if (goods.can_buy == 0) {
				btn.setEnabled(false);
			}
		}
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null, empty or non-numeric input, so all
	 * of these count as 0: "12" gives 12 and "" gives 0.
	 */
	private int parseCount(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void initCollect() {
		// Any non-zero is_collect marks the collect button as selected.
		if (goods.is_collect == 0) {
			collectTv.setSelected(false);
		} else {
			collectTv.setSelected(true);

		}
	}

	/**
	 * Shows and focuses the comment box and toggles the soft keyboard; the keyboard-closed
	 * listener in initData hides the box again.
	 */
	private void showCommentEt() {
		commentEt.setVisibility(View.VISIBLE);
		commentEt.requestFocus();

		InputMethodManager imm = (InputMethodManager) commentEt.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick always runs first. After it, only the author layout works without login,
		// and every other click sends a logged-out user to login.
		if (App.getsInstance().isLogin()
				|| v.getId() == R.id.view_goods_details_user_layout) {
			switch (v.getId()) {
			case R.id.view_goods_details_pay_bottom_btn:// 去购买
				startActivity(new Intent(GoodsAct.this, ConfirmOrderAct.class)
						.putExtra("goods", goods));
				break;
			case R.id.view_goods_details_footer_collect_tv:
				requestCollect();
				break;
			case R.id.view_goods_details_footer_share_tv:// 分享
				// The share text falls back to the title when the content is empty, and the image
				// is the first media url or an empty string.
				new ShareUtils.Builder()
						.setTitle(goods.title)
						.setShareText(
								isNotNull(goods.content) ? goods.content
										: goods.title)
						.setUrl(goods.share_url)
						.setImageUrl(
								goods.medias != null && goods.medias.size() > 0 ? goods.medias.get(0).url
										: "").build()
						.share(this, new int[] { 1, 2 });
				break;
			case R.id.view_goods_details_footer_comment_tv:// 留言
				showCommentEt();
				break;
			case R.id.view_goods_details_user_layout:
				startActivity(new Intent(GoodsAct.this, HomePageV2Act.class)
						.putExtra("EXTRA_USER_ID", goods.uid));
				break;
			default:
				break;
			}
		} else {
			App.getsInstance().goLogin();
		}
	}

	/** 发送消息 */
	private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			XLog.d(TAG, "actionId:" + actionId);
			// 软键盘上的完成或发送按钮
			if (actionId == EditorInfo.IME_ACTION_SEND
					|| actionId == EditorInfo.IME_ACTION_DONE) {
				String content = commentEt.getText().toString().trim();
				if (isNotNull(content)) {
					// requestAddComment reads the box text synchronously, so it must run before
					// the box is cleared on the next lines.
					requestAddComment();
					UIUtils.hideKeypad(GoodsAct.this);
					commentEt.setText("");
					commentEt.setVisibility(View.GONE);
				} else {
					UIUtils.toastShort("请输入留言内容");
				}
			}
			// Returning false leaves the editor action unconsumed, so the default handling still
			// runs.
			return false;
		}
	};

	private void requestGoods() {
		// Only success is handled; the server object replaces goods before the header and adapter
		// are redrawn.
		MarketApi.goodsDetails(goods.id, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				goods = (Goods) obj;

				initGoodsData();
				initAdapter();
			}
		});
	}

	private void requestComment() {
		MarketApi.commentList(goods.id, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				// A new list object arrives, so the adapter must be handed it again through
				// initAdapter.
				comments = (List<Comment>) obj;

				initAdapter();

			}
		});
	}

	private void requestCollect() {
		// The request is chosen from the current is_collect, which flips locally only after the
		// server succeeds. The selection and the result code follow it.
		if (goods.is_collect == 1) {
			MarketApi.clearCollectionGoods(goods.id, "标的",
					new AsyncCallback() {
						@Override
						public void onSuccess(Object obj) {
							goods.is_collect = 0;
							setResult(RESULT_OK);
							UIUtils.toastShort("取消收藏");
							initCollect();
						}
					});
		} else {
			MarketApi.collectionGoods(goods.id, "标的", new AsyncCallback() {
				@Override
				public void onSuccess(Object obj) {
					goods.is_collect = 1;
					setResult(RESULT_OK);
					UIUtils.toastShort("收藏成功");
					initCollect();
				}
			});
		}

	}

	private void requestChat(String id, String msg) {
		FriendApi.getInstance().chat(id, msg, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
			}
		});
	}

	private void requestAddComment() {
		// On success, the returned comment gets addtime set to now in seconds and goes to the top
		// of the list. The count then becomes the parsed server count plus commentNum.
		MarketApi.addComment(goods.id, commentEt.getText().toString().trim(),
				new AsyncCallback() {
					@Override
					public void onSuccess(Object obj) {
						Comment c = (Comment) obj;
						c.addtime = System.currentTimeMillis() / 1000;
						comments.add(0, c);
						initAdapter();
						commentNullTv.setVisibility(View.GONE);
						commentNum = commentNum + 1;
						countCommTv.setText("留言("
								+ (parseCount(goods.comments) + commentNum)
								+ ")");
					}
				});
	}

	private void initAdapter() {
		// The adapter is created once, and later calls push the current list and notify.
		if (commentAdapter == null) {
			commentAdapter = new GoodsCommentAdapter(GoodsAct.this);
			commentAdapter.setData(comments);
			mListView.setAdapter(commentAdapter);
		} else {
			commentAdapter.setData(comments);
			commentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
