/*
 * Shows a one-to-one chat with the user whose id arrives in the intent extra "userId", keeping
 * that id, the list view and its ChatMsgViewAdapter in static fields. onCreate inflates the
 * layout, and initViews then wires the views, looks up the partner's display name, builds the
 * adapter and opens the EMChatManager conversation. A send goes to ChatApi.chat first, and only
 * when that request succeeds is an EMMessage built from the sent text, added to the conversation,
 * imported and the list refreshed. Between onResume and onStop the activity receives chat events,
 * and new one-to-one messages refresh the list.
 */
package com.evrinor.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lidroid.xutils.DbUtils;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.adapter.ChatMsgViewAdapter;
import com.evrinor.business.AccountManager;
import com.evrinor.network.api.ChatApi;
import com.evrinor.network.bean.ChatMessageBean;
import com.evrinor.network.bean.ChatResultBean;
import com.evrinor.network.bean.HXResult;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.ToastHelper;
import com.lordemex.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面
 * 
 */
public class ChattingActivity extends BaseFragmentActivity implements DbUtils.DbUpgradeListener, View.OnClickListener, EMEventListener{

	/**
	 * Page name passed to MobclickAgent in onResume and onPause.
	 */
	private static final String TAG = "ChattingActivity.this";

	private EditText mEditText;
	private TextView textView_send,textViewUserName;
	private static ListView mListView;
	/**
	 * Chat partner id read from the intent; the adapter, the conversation lookup, the name lookup
	 * and each sent message's receipt all use it.
	 */
	private static String chatuserId;
	public static ChatMsgViewAdapter adapter;
	/**
	 * Trimmed text from the latest send tap, reassigned on every tap.
	 */
	String contentString = null;
	public static List<ChatMessageBean> list_receiveBeans = new ArrayList<ChatMessageBean>();
	private EMConversation conversation;
	protected EMEventListener eventListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chatting);
		initViews();
	}

	private static ChattingActivity instance;

	public final static synchronized ChattingActivity getInstance() {
		if (null == instance) {
			instance = new ChattingActivity();
		}
		return instance;
	}

	/**
	 * Must run before initAdapter and the conversation lookup in initViews, which read chatuserId
	 * and would otherwise get the previous screen's id or null.
	 */
	private void getData(){
		chatuserId = getIntent().getStringExtra("userId");
		getHxInfo(chatuserId);
	}

	private void initAdapter() {
		adapter = new ChatMsgViewAdapter(this, chatuserId);
		adapter.refreshSelectLast();
		mListView.setAdapter(adapter);
		mListView.setSelection(mListView.getBottom());
	}
	public void initViews() {
		mEditText = (EditText) findViewById(R.id.content_edit);
		mEditText.setEnabled(true);
		mEditText.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listview);
		textView_send = (TextView) findViewById(R.id.send);
		textView_send.setOnClickListener(this);
		textViewUserName = (TextView) findViewById(R.id.title_layout).findViewById(R.id.title);

		// Order matters: getData sets chatuserId before initAdapter and getConversationByType read
		// it.
		getData();
		initAdapter();
		addTextWatcher();

		conversation = EMChatManager.getInstance().getConversationByType(chatuserId,
				EMConversation.EMConversationType.Chat);

	}

	public ListView getListView() {
		return mListView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send:

				// Each request's callback keeps its own copy (sentContent), so every reply adds the
				// text it sent.
				contentString = mEditText.getText().toString().trim();
				// Clearing the field fires the text watcher, which greys out and disables the send
				// button.
				mEditText.setText("");
				// Empty or whitespace-only input sends nothing.
				if (!contentString.equals("")) {
					final String sentContent = contentString;
					ChatApi.getIntance().chat(AccountManager.getInstance().getMemberId(),chatuserId, sentContent, new ResponseCallBack<ChatResultBean>() {
						@Override
						public void onResponseSuccess(ChatResultBean result) {
							// The local message is created only after the server accepted the
							// text, so a failed request leaves the conversation unchanged even
							// though the field was already cleared.
							EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
							TextMessageBody txtBody = new TextMessageBody(sentContent);
							message.addBody(txtBody);

							// Recipient is the chat partner, matching the conversation fetched in
							// initViews.
							message.setReceipt(chatuserId);

							conversation.addMessage(message);
							EMChatManager.getInstance().importMessage(message, false);
							// onDestroy nulls the static adapter, so a reply arriving after the
							// screen closed skips the refresh.
							if (adapter != null) {
								adapter.refreshSelectLast();
							}

						}

						@Override
						public void onResponseFail(VolleyError error) {

						}
					});
				}
				break;

			default:
				break;
		}

	}


	private void getHxInfo(String username){

		ChatApi.getIntance().getMobileByHXID(username,new ResponseCallBack<HXResult>() {
			@Override
			public void onResponseSuccess(HXResult result) {
				// Only result_code "1" counts as success; any other code leaves the title
				// unchanged.
				if("1".equals(result.result_code)){
					updateInfo(result);
				}
			}

			@Override
			public void onResponseFail(VolleyError error) {

			}
		});
	}


	private void updateInfo(HXResult result){
		textViewUserName.setText(result.result_data.member_name);

	}



	private void addTextWatcher(){
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The trimmed length decides the button state: "  " gives 0, so the button becomes
				// unclickable and darkgrey; "hi" gives 2, so it becomes clickable and uses the
				// actionbar colour.
				String content = s.toString().trim();
				int length = 0;
				if(content.equals("")){
					length = 0;
				}else{
					length = content.length();
				}

				if(length == 0){
					textView_send.setClickable(false);
					textView_send.setTextColor(getResources().getColor(R.color.darkgrey));
				}else if(!mEditText.getText().toString().trim().equals("")){
					textView_send.setClickable(true);
					textView_send.setTextColor(getResources().getColor(R.color.actionbar));
				}
			}
		});
	}


	@Override
	public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {

	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(TAG);

		// Paired with unregisterEventListener in onStop, so events are handled only between those
		// two calls.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage,
				EMNotifierEvent.Event.EventOfflineMessage, EMNotifierEvent.Event.EventDeliveryAck, EMNotifierEvent.Event.EventReadAck});


	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
			case EventNewMessage: {

				EMMessage message = (EMMessage) event.getData();
				// 群聊和聊天室消息不在此页面刷新
				if (message.getChatType() != EMMessage.ChatType.GroupChat && message.getChatType() != EMMessage.ChatType.ChatRoom) {

					// Refreshes the list for one-to-one messages only.
					adapter.refreshSelectLast();
				}
				break;
			}
		// Read receipts, delivery receipts and offline messages all go through refreshUI.
		case EventReadAck:
			refreshUI();
			break;
		case EventDeliveryAck:
			refreshUI();
			break;
		case EventOfflineMessage: {
			refreshUI();
		}
		break;
		default:
			break;
		}

	}


	/**
	 * runOnUiThread lets onEvent call this from any thread; it shows a toast reading "刷新" only
	 * while an adapter exists.
	 */
	private void refreshUI() {
		if(null != adapter){
			runOnUiThread(new Runnable() {
				public void run() {
					ToastHelper.showToast(context, "刷新");
				}
			});
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	protected void onStop() {
		EMChatManager.getInstance().unregisterEventListener(this);
        super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The list and adapter are static, so a newer instance may already have replaced them;
		// they are cleared only when the list belongs to this activity, which releases it without
		// wiping the newer screen's views.
		if (mListView != null && mListView.getContext() == this) {
			mListView = null;
			adapter = null;
		}
		super.onDestroy();
	}

}
