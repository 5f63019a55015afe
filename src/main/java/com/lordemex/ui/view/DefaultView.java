/*
 * Placeholder shown in place of content when a page has nothing to display, such as no network, no
 * data or a failed load. Inflation leaves it hidden; a show method makes it visible and picks one
 * of three inner layouts, the first holding an image, a main line and a sub line, the second and
 * third an image and one line each. showView(int) maps a type constant to fixed text and an image
 * starting from the first layout, while the other show methods take caller text and image
 * directly. hideView hides only the outer view and leaves the inner layouts as they were.
 */
package com.lordemex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;

/**
 * 默认填充界面
 */
public class DefaultView extends LinearLayout {

	/**
	 * Type codes for showView(int); any other value falls back to the no-network text and image.
	 */
	public static final int DEFAULT_NO_NETWORK = 1;
	public static final int DEFAULT_NULL_DATA = 2;
	public static final int DEFAULT_URL_ERR = 3;
	public static final int DEFAULT_URL_NOT_CAN_LO = 4;
	public static final int DEFAULT_NULL_COLLECT = 5;
	public static final int DEFAULT_NULL_MSG = 6;
	public static final int DEFAULT_NULL_ORDER = 7;
	public static final int DEFAULT_NULL_CUSTOMER = 8;//无客户
	public static final int DEFAULT_NULL_SEARCH = 9;
	public static final int DEFAULT_NULL_POSTER = 10;
    public static final int DEFAULT_NULL_MESSAGE = 11;
    public static final int DEFAULT_NULL_TEAM = 12;
    /**
     * Views of the first layout; subTextView is filled only by the String overloads.
     */
    private TextView textView, subTextView;
	private TextView text02View;
	private ImageView imageView;
	private ImageView image02View;
    private LinearLayout default01View;
    private RelativeLayout default02View;
    private LinearLayout default03View;
    private TextView subText03View;
    private ImageView image03View;

	public DefaultView(Context context) {
		super(context);
        initView(context);
	}

	public DefaultView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initView(context);
	}

	public DefaultView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_default, this);
		//设置默认呈单一竖向布局
		setOrientation(LinearLayout.VERTICAL);
        default01View = (LinearLayout) findViewById(R.id.view_default_01_layout);
        default02View = (RelativeLayout) findViewById(R.id.view_default_02_layout);
        default03View = (LinearLayout) findViewById(R.id.view_default_03_layout);
		textView = (TextView) findViewById(R.id.view_default_tv);
		text02View = (TextView) findViewById(R.id.view_default_02_tv);
		imageView = (ImageView) findViewById(R.id.view_default_iv);
		image02View = (ImageView) findViewById(R.id.view_default_02_iv);
        subTextView = (TextView) findViewById(R.id.view_default_sub_tv);
        subText03View = (TextView) findViewById(R.id.view_default_sub_03_tv);
        image03View = (ImageView) findViewById(R.id.view_default_03_iv);
		// Hidden until a show method is called, so adding this view to a page displays nothing by
		// itself.
		setVisibility(GONE);
	}

	public void showView(int type) {
		// Each call first restores the first layout with its image and main line shown and the sub
		// line hidden, so state left by showMsgView, showTeamView or a String overload does not
		// carry into the typed display.
		setVisibility(VISIBLE);
		subTextView.setVisibility(GONE);
		default01View.setVisibility(VISIBLE);
		default02View.setVisibility(GONE);
		default03View.setVisibility(GONE);
		textView.setVisibility(VISIBLE);
		imageView.setVisibility(VISIBLE);
		switch (type) {
		// Some cases go through showView(String, int), which sets the same views and hides the sub
		// line again; the rest set text and image inline.
		case DEFAULT_NO_NETWORK:
            showView("从前有座山，山上没信号", R.mipmap.bg_default_network);
			break;
		case DEFAULT_NULL_DATA:
			textView.setText("哎呀，暂时没有数据");
			imageView.setImageResource(R.mipmap.bg_no_data);
			break;
		case DEFAULT_URL_ERR:
			textView.setText("哎呀，加载失败，轻点屏幕重新加载");
			imageView.setImageResource(R.mipmap.bg_no_data);
			break;
		case DEFAULT_URL_NOT_CAN_LO:
			textView.setText("无法加载该链接");
			imageView.setImageResource(R.mipmap.bg_no_data);
			break;
		case DEFAULT_NULL_COLLECT:
			textView.setText("列表这么空，把感兴趣的内容都收藏进来吧");
			imageView.setImageResource(R.mipmap.bg_default_collect);
			break;
		case DEFAULT_NULL_MSG:
			textView.setText("暂无消息");
			imageView.setImageResource(R.mipmap.bg_default_order);
			break;
		case DEFAULT_NULL_ORDER:
			textView.setText("您还没有相关订单");
			imageView.setImageResource(R.mipmap.bg_default_order);
			break;
		case DEFAULT_NULL_CUSTOMER:
            showView("暂时没有客户信息", R.mipmap.bg_customer_null_icon);
			break;
		case DEFAULT_NULL_SEARCH:
            showView("找不到你所搜索的信息，请重新搜索", R.mipmap.bg_default_search);
			break;
        case DEFAULT_NULL_POSTER:
            showView("点击屏幕,重新加载", R.mipmap.icon_poster_no_data);
            break;
        case DEFAULT_NULL_MESSAGE:
            // This type switches to the second layout and hides the first.
            showMsgView("目前没有消息", R.mipmap.pic_default);
            break;
        case DEFAULT_NULL_TEAM:
            textView.setText("哎呀，暂时没有数据");
            imageView.setImageResource(R.mipmap.pic_order_default);
            break;
		default:
			textView.setText("从前有座山，山上没信号");
			imageView.setImageResource(R.mipmap.bg_default_network);
			break;
		}
	}

    /**
     * Passes a null sub text, so the sub line is hidden.
     */
    public void showView(String text, int imgSrc) {
        showView(text, null, imgSrc);
    }

    /**
     * Touches only views of the first layout and does not select it, so after showMsgView or
     * showTeamView has hidden that layout, call showView(int) first to bring it back.
     */
    public void showView(String text, String subText, int imgSrc) {
        setVisibility(VISIBLE);
        // A null text hides the line instead of clearing it.
        if (text != null) {
            textView.setText(text);
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(GONE);
        }
        // The sub line follows the same null rule as the main line.
        if (subText != null) {
            subTextView.setText(subText);
            subTextView.setVisibility(VISIBLE);
        } else {
            subTextView.setVisibility(GONE);
        }
        imageView.setImageResource(imgSrc);
        imageView.setVisibility(VISIBLE);
    }

    /**
     * Text-only variant with the same null handling for both lines, but the image is hidden;
     * showView(int) or an image overload makes it visible again.
     */
    public void showView(String text, String subText) {
        setVisibility(VISIBLE);
        if (text != null) {
            textView.setText(text);
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(GONE);
        }
        if (subText != null) {
            subTextView.setText(subText);
            subTextView.setVisibility(VISIBLE);
        } else {
            subTextView.setVisibility(GONE);
        }
        imageView.setVisibility(GONE);
    }

    /**
     * 消息填充
     */
    public void showMsgView(String text, int imgSrc) {
        setVisibility(VISIBLE);
        // Swaps the first layout for the second; the third layout's visibility is not changed
        // here.
        default01View.setVisibility(GONE);
        default02View.setVisibility(VISIBLE);
        if (text != null) {
            text02View.setText(text);
        } else {
            text02View.setVisibility(GONE);
        }
        image02View.setImageResource(imgSrc);
    }

    /**
     * 团社填充
     */
    public void showTeamView(String text, int imgSrc) {
        // Hides both other layouts and shows the third, so its single line and image are all that
        // remain visible.
        setVisibility(VISIBLE);
        default01View.setVisibility(GONE);
        default02View.setVisibility(GONE);
        default03View.setVisibility(VISIBLE);
        if (text != null) {
            subText03View.setText(text);
        } else {
            subText03View.setVisibility(GONE);
        }
        image03View.setImageResource(imgSrc);
    }

    /**
     * Inner layouts keep their last visibility and content; the next show call sets what it needs.
     */
    public void hideView() {
		setVisibility(GONE);
	}
}
