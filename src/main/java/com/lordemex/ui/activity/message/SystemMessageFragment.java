package com.lordemex.ui.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.bean.entity.BaseMsg;
import com.lordemex.ui.http.api.MessageApi;
import com.lordemex.ui.thirdparty.im.IMControl;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.TimeUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Message hub. Three category rows open MessageListAct, the list shows IM conversations, and the
 * header dots come from MessageApi.msg.
 */
public class SystemMessageFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener{

    private final String TAG = "[" + SystemMessageFragment.class.getSimpleName() + "]";
    private View baseView;
    private DefaultView defaultView;
    private PullToRefreshListView listView;
    private ImageView systemRedIv, wordsRedIv, collectRedIv;
    private TextView systemContentLastTv, collectLastContentTv, wordsLastTimeTv, wordsLastContentTv, collectLastTimeTv;
    private List<YWConversation> conversations = new ArrayList<>();
    private IOrderAdapter listAdapter;
    private BaseMsg baseMsg;
    private MessageAct messageAct;
    private IYWConversationService conversationService;
    private IYWContactService contactService;

    public void setMessageAct(MessageAct messageAct) {
        this.messageAct = messageAct;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_order_list, null);
        initView();
        return baseView;
    }

    private void initView() {
        listView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_order_list_view);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // Only pull-down is enabled. The conversation list comes whole from the IM service, so
        // there is no paging, and onPullUpToRefresh only stops the spinner.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        defaultView = (DefaultView) baseView.findViewById(R.id.default_view);
        baseView.findViewById(R.id.item_system_msg_layout).setOnClickListener(this);
        baseView.findViewById(R.id.item_system_deal_layout).setOnClickListener(this);
        baseView.findViewById(R.id.item_system_order_layout).setOnClickListener(this);
        baseView.findViewById(R.id.item_system_header_system_msg_layout).setOnClickListener(this);
        baseView.findViewById(R.id.item_system_header_words_layout).setOnClickListener(this);
        baseView.findViewById(R.id.item_system_header_collect_layout).setOnClickListener(this);
        systemRedIv = (ImageView) baseView.findViewById(R.id.item_system_header_red_iv_01);
        wordsRedIv = (ImageView) baseView.findViewById(R.id.item_system_header_red_iv_02);
        collectRedIv = (ImageView) baseView.findViewById(R.id.item_system_header_red_iv_03);

        systemContentLastTv = (TextView) baseView.findViewById(R.id.item_system_header_system_last_content_tv);
        collectLastContentTv = (TextView) baseView.findViewById(R.id.item_system_header_collect_last_content_tv);
        wordsLastContentTv = (TextView) baseView.findViewById(R.id.item_system_header_words_last_content_tv);
        wordsLastTimeTv = (TextView) baseView.findViewById(R.id.item_system_header_words_last_time_tv);
        collectLastTimeTv = (TextView) baseView.findViewById(R.id.item_system_header_collect_last_time_tv);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Data is loaded here rather than in onCreateView's caller, so the views found in initView
        // exist before adapterData touches defaultView and listView.
        initData();
    }

    private void initData() {
        conversationService = IMControl.getInstance().getIMKit().getConversationService();
        // Any conversation change reported by the IM service re-reads the list through
        // adapterData.
        conversationService.addConversationListener(conversationListener);
        contactService=IMControl.getInstance().getIMKit().getContactService();
        adapterData();
        requestMsg();
    }

    private IYWConversationListener conversationListener = new IYWConversationListener() {
        @Override
        public void onItemUpdated() {
            XLog.d(TAG, "onItemUpdated");
            adapterData();
        }
    };

    private void initHeaderData() {
    }

    /**
     * Re-reads the conversation list from the IM service on every call. With no kit, or a null or
     * empty list, showView(11) is called instead.
     */
    private void adapterData() {
        YWIMKit tIMKit = IMControl.getInstance().getIMKit();
        if (tIMKit == null) {
            defaultView.showView(DefaultView.DEFAULT_NULL_MESSAGE);
        } else {
            // The service is fetched here as well, since adapterData can run from a pull-down too.
            // If it is still null, the previous conversations are kept.
            if (conversationService == null)
                conversationService = tIMKit.getConversationService();
            if (conversationService != null) {
                conversations = conversationService.getConversationList();
            }
            if (conversations == null || conversations.size() <= 0) {
                defaultView.showView(DefaultView.DEFAULT_NULL_MESSAGE);
            } else {
                defaultView.setVisibility(View.GONE);
                if (listAdapter == null) {
                    listAdapter = new IOrderAdapter();
                    listView.setAdapter(listAdapter);
                } else {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.item_system_msg_layout:
                // These titles must match the strings MessageListAct.initData compares against, or
                // the list is requested with no type.
                startActivityForResult(new Intent(getActivity(), MessageListAct.class).putExtra(MessageListAct.MESSAGE_TYPE, "系统消息"),1);

                break;
            case R.id.item_system_deal_layout:
                startActivityForResult(new Intent(getActivity(), MessageListAct.class).putExtra(MessageListAct.MESSAGE_TYPE, "交易消息"),1);

                break;
            case R.id.item_system_order_layout:
                startActivityForResult(new Intent(getActivity(), MessageListAct.class).putExtra(MessageListAct.MESSAGE_TYPE, "保单消息"),1);

                break;
            case R.id.item_system_header_system_msg_layout:
                startActivityForResult(new Intent(getActivity(), SystemMsgListAct.class),1);

                break;
            case R.id.item_system_header_words_layout:
                startActivityForResult(new Intent(getActivity(), CommentMsgListAct.class),2);

                break;
            case R.id.item_system_header_collect_layout:
                startActivityForResult(new Intent(getActivity(), CollectMsgListAct.class),3);

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        // Ignores taps on header or footer rows, whose index falls outside the conversation list.
        if (index < 0 || index >= conversations.size())
            return;
        // Assumes every conversation is peer-to-peer. Any other body type throws
        // ClassCastException here and in getView.
        YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversations.get(index)
                .getConversationBody();
        Intent intent = IMControl.getInstance().getIMKit().getChattingActivityIntent(conversationBody.getContact().getUserId(),
                conversationBody.getContact().getAppKey());
        getActivity().startActivity(intent);
    }

    public void initRed(BaseMsg baseMsg) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        adapterData();
        listView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        listView.onRefreshComplete();

    }
    @Override
    public void onActivityResult ( int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen returning RESULT_OK asks the host activity to reload counts. Nothing
        // happens if setMessageAct was never called.
        if (resultCode == getActivity().RESULT_OK) {
            if(messageAct!=null)
                messageAct.requestMsg();
        }
    }

    public void requestMsg() {
        // The counts arrive as strings parsed with Integer.valueOf. A non-numeric or null count
        // throws inside the callback, before any dot or broadcast is updated.
        MessageApi.msg(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                baseMsg=(BaseMsg)obj;
                if(Integer.valueOf(baseMsg.sys.count)>0){
                    // Dot mapping: sys sets systemRedIv, deal sets wordsRedIv, order sets
                    // collectRedIv.
                    systemRedIv.setVisibility(View.VISIBLE);
                }else{
                    systemRedIv.setVisibility(View.GONE);
                }
                if(Integer.valueOf(baseMsg.deal.count)>0){
                    wordsRedIv.setVisibility(View.VISIBLE);
                }else{
                    wordsRedIv.setVisibility(View.GONE);
                }
                if(Integer.valueOf(baseMsg.order.count)>0){
                    collectRedIv.setVisibility(View.VISIBLE);
                }else{
                    collectRedIv.setVisibility(View.GONE);
                }

                // Exactly one of two broadcasts goes out on every successful response. The
                // "message" action means at least one category is above zero.
                if(Integer.valueOf(baseMsg.sys.count)>0||Integer.valueOf(baseMsg.deal.count)>0||Integer.valueOf(baseMsg.order.count)>0){
                    getActivity().sendBroadcast(new Intent().setAction("com.lordemex.ui.sns_unread_count_message"));
                }else{
                    getActivity().sendBroadcast(new Intent().setAction("com.lordemex.ui.sns_unread_count_no_message"));
                }
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Counts are reloaded on every resume, including the return from a category list.
        requestMsg();
    }

    class IOrderAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public YWConversation getItem(int position) {

            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_im_list_view, null);
                viewHolder = new ViewHolder();
                viewHolder.headView = (ImageView) convertView.findViewById(R.id.item_im_list_icon_iv);
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_im_list_name_tv);
                viewHolder.contextTv = (TextView) convertView.findViewById(R.id.item_im_list_content_tv);
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.item_im_list_time_tv);
                viewHolder.numReadTv = (TextView) convertView.findViewById(R.id.item_im_list_red_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            YWConversation conversation = getItem(position);

            YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversation
                    .getConversationBody();
            // The display name and avatar come from the contact profile, looked up by the peer's
            // user id and app key.
            IYWContact contact = contactService.getContactProfileInfo(conversationBody.getContact().getUserId(), conversationBody.getContact().getAppKey());
            viewHolder.contextTv.setText(conversation.getLatestContent());
            XLog.d(TAG, conversation.getLatestTimeInMillisecond()+"---"+TimeUtils.getInterval((conversation.getLatestTimeInMillisecond()/1000)));
            // The SDK time is in milliseconds and is divided by 1000 for getInterval. Example:
            // 1500000000123 ms becomes 1500000000 s.
            viewHolder.timeTv.setText(TimeUtils.getInterval((conversation.getLatestTimeInMillisecond()/1000)));
            viewHolder.nameTv.setText(contact.getShowName());
            if(conversation.getUnreadCount()>0){
                viewHolder.numReadTv.setVisibility(View.VISIBLE);
                // The badge is capped at "99+": 150 shows "99+" and 42 shows "42".
                if(conversation.getUnreadCount()>99){
                    viewHolder.numReadTv.setText("99+");
                }else{
                    viewHolder.numReadTv.setText(String.valueOf(conversation.getUnreadCount()));
                }
            }else{
                viewHolder.numReadTv.setVisibility(View.GONE);
            }
            // The avatar is cropped with a 20dp radius converted to pixels. The default avatar is
            // shown both while loading and on failure.
            ImageOptions imageOptions = new ImageOptions.Builder().setRadius(SizeUtils.dip2px(20.0F)).setCrop(true)
                    .setLoadingDrawableId(R.mipmap.ic_default_avatar).setFailureDrawableId(R.mipmap.ic_default_avatar).setImageScaleType(ImageView.ScaleType.FIT_XY).build();

            x.image().bind(viewHolder.headView, contact.getAvatarPath(), imageOptions);
            return convertView;
        }

        class ViewHolder {
            ImageView headView;
            TextView nameTv;
            TextView contextTv;
            TextView timeTv;
            TextView numReadTv;
        }
    }
}
