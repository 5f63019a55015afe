/*
 * Feeds a ListView with the text messages of one Easemob chat conversation, received messages on
 * the left and sent ones on the right. Messages are copied into an array snapshot only inside the
 * Handler, so refreshes run on the looper of the thread that created the adapter, and getCount and
 * getItem read that array. refresh and refreshSelectLast queue work on the Handler, and rows are
 * selected or sought only when the hosting activity is a ChattingActivity. A row shows a timestamp
 * if it is the first message, or if DateUtils does not judge it close enough in time to the
 * message before.
 */
package com.evrinor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.evrinor.activity.ChattingActivity;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.util.DateUtils;
import com.evrinor.util.ImageLoaderManager;
import com.evrinor.util.SharedPreferencesManager;
import com.evrinor.util.SmileUtils;
import com.lordemex.ui.R;

import java.util.Date;

public class ChatMsgViewAdapter extends BaseAdapter {

    /**
     * Handler message codes: rebuild the snapshot, scroll to the last row, or scroll to the row
     * given in arg1.
     */
    private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
    private static final int HANDLER_MESSAGE_SELECT_LAST = 1;
    private static final int HANDLER_MESSAGE_SEEK_TO = 2;

    /**
     * Two row layouts, matching LEFT_CHAT_USER and RIGHT_CHAT_USER.
     */
    private static final int ITEMCOUNT = 2;
    private static final int LEFT_CHAT_USER = 0;
    private static final int RIGHT_CHAT_USER = 1;

    public static interface IMsgViewType {
        public final static int IMVT_COM_MSG = 0;
        public final static int IMVT_TO_MSG = 1;
    }

    private Activity activity;
    private Context context;
    private EMConversation conversation;
    private String toChatUser;
    /**
     * Snapshot of the conversation; it is null until the first refresh runs, and getCount reports
     * 0 rows until then.
     */
    private EMMessage[] messages = null;

    public ChatMsgViewAdapter(Activity pActivity, String toChatUser) {
        this.context = pActivity;
        this.activity = pActivity;
        this.toChatUser = toChatUser;
        this.conversation = EMChatManager.getInstance().getConversation(toChatUser);
        // The first load is queued rather than run here, so the list stays empty until the Handler
        // processes it.
        handler.sendEmptyMessage(HANDLER_MESSAGE_REFRESH_LIST);
    }

    /**
     * Both messages go to the same queue in this order, so the scroll uses the length of the array
     * just rebuilt.
     */
    public void refreshSelectLast() {
        handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
        handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_SELECT_LAST));

    }

    public void refresh() {
        // Coalesces refreshes: a refresh already in the queue will read the latest messages when
        // it runs, so a second one would only repeat the work.
        if (handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
            return;
        }
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        private void refreshList() {
            // 获取list
            messages = conversation.getAllMessages().toArray(new EMMessage[conversation.getAllMessages().size()]);
            for (int i = 0; i < messages.length; i++) {
                // getMessage的方法会自动存入到此conversation中
                conversation.getMessage(i);
            }
            notifyDataSetChanged();
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            case HANDLER_MESSAGE_REFRESH_LIST:
                refreshList();
                break;
            case HANDLER_MESSAGE_SELECT_LAST:
                if (activity instanceof ChattingActivity) {
                    ListView listView = ((ChattingActivity) activity).getListView();
                    // The scroll is skipped for an empty conversation, which has no last row.
                    if (messages.length > 0) {
                        listView.setSelection(messages.length - 1);
                    }
                }
                break;
            case HANDLER_MESSAGE_SEEK_TO:
                // arg1 carries the target row index supplied by the sender of this code.
                int position = message.arg1;
                if (activity instanceof ChattingActivity) {
                    ListView listView = ((ChattingActivity) activity).getListView();
                    listView.setSelection(position);
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public long getItemId(int paramInt) {
        return paramInt;
    }

    @Override
    public int getViewTypeCount() {
        return ITEMCOUNT;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {

        EMMessage entity = getItem(position);
        // A recycled view is reused only when its holder type matches this message's side;
        // otherwise a new row is inflated.
        boolean validConvertView = currentConvertView(entity, convertView);
        if (entity.direct == EMMessage.Direct.RECEIVE) {
            if (convertView == null || !validConvertView) {
                ViewHolder mHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_left, null);
                mHolder.type = LEFT_CHAT_USER;
                convertView.setTag(mHolder);
            }
        } else {
            if (convertView == null || !validConvertView) {
                ViewHolder mHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_right, null);
                mHolder.type = RIGHT_CHAT_USER;
                convertView.setTag(mHolder);
            }
        }
        ViewHolder mHolder = (ViewHolder) convertView.getTag();
        mHolder = new ViewHolder();

        mHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
        mHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
        mHolder.icon = (ImageView) convertView.findViewById(R.id.iv_userhead);
        TextMessageBody txtBody = (TextMessageBody) entity.getBody();
        // SmileUtils builds the displayed Spannable from the message text.
        Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage());

        mHolder.tvContent.setText(span, TextView.BufferType.SPANNABLE);
        if (getItemType(entity) == LEFT_CHAT_USER) {// 左人头
            // The friend's avatar path is read from preferences under "friend_img" plus the chat
            // user id and prefixed with NetWorkConfig.HOST; the user's own avatar below uses
            // "member_img".
            String avatar = NetWorkConfig.HOST
                    + SharedPreferencesManager.getInstance().getString("friend_img" + toChatUser);
            ImageLoaderManager.getInstance().displayAvatar(avatar, mHolder.icon);
        } else if (getItemType(entity) == RIGHT_CHAT_USER) {// 右人头
            String right_avatar = NetWorkConfig.HOST + SharedPreferencesManager.getInstance().getString("member_img");
            ImageLoaderManager.getInstance().displayAvatar(right_avatar, mHolder.icon);
        }
        // The first row always shows its time. Later rows hide it when isCloseEnough holds for
        // this message and the previous one, and show it otherwise.
        if (position == 0) {
            mHolder.tvSendTime.setText(DateUtils.getTimestampString(new Date(entity.getMsgTime())));
            mHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            // 两条消息时间离得如果稍长，显示时间
            EMMessage prevMessage = getItem(position - 1);
            if (prevMessage != null && DateUtils.isCloseEnough(entity.getMsgTime(), prevMessage.getMsgTime())) {
                mHolder.tvSendTime.setVisibility(View.GONE);
            } else {
                mHolder.tvSendTime.setText(DateUtils.getTimestampString(new Date(entity.getMsgTime())));
                mHolder.tvSendTime.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        public TextView tvUserName;
        public TextView tvSendTime;
        public TextView tvContent;
        public ImageView icon;
        public int type;
    }

    /**
     * RECEIVE maps to the left layout; every other direction maps to the right.
     */
    public int getItemType(EMMessage entity) {
        return entity.direct == EMMessage.Direct.RECEIVE ? LEFT_CHAT_USER : RIGHT_CHAT_USER;
    }

    /**
     * Returns false for a null view, a view without a holder tag, or a view inflated for the other
     * side.
     */
    public boolean currentConvertView(EMMessage entity, View convertView) {
        boolean result = false;
        int type = getItemType(entity);
        if (convertView != null) {
            ViewHolder mHolder = (ViewHolder) convertView.getTag();
            if (mHolder != null && mHolder.type == type) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.length;
    }

    @Override
    public EMMessage getItem(int position) {
        // Positions at or past the end give null rather than an exception.
        return messages != null && position < messages.length ? messages[position] : null;
    }

}
