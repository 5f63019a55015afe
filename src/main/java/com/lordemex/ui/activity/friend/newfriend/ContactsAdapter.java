/*
 * Adapter for the phone-contacts list. Each row shows an avatar, a name, a letter header where the
 * first letter changes, and a subtitle of either the platform nickname or the mobile number. In
 * checkbox mode (isFirstCB) a row shows its tick state; otherwise it shows a friend-status button.
 * Tapping that button either opens an SMS-style invitation for status -1 or calls followFriend. A
 * successful follow updates the contact's status, and on an accepted add also the local new-friend
 * and friend tables, sends a broadcast and re-renders the list.
 */
package com.lordemex.ui.activity.friend.newfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.dao.Contacts;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.friend.myfriend.FriendListAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.ui.thirdparty.share.ShareUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.UserIconView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty so getCount is 0 until setFriends is called.
     */
    private List<Contacts> friends = new ArrayList<>();
    private final String TAG = "[" + ContactsAdapter.class.getSimpleName() + "]";
    /**
     * Switches every row between the tick image and the status button; callers must call
     * notifyDataSetChanged after changing it.
     */
    private boolean isFirstCB;

    public ContactsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }


    /**
     * Returns the list field itself, so callers that change it, such as toggling isCb, see the
     * change after notifyDataSetChanged.
     */
    public List<Contacts> getFriends() {
        return friends;
    }

    public void setFirstCB(boolean firstCB) {
        isFirstCB = firstCB;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Contacts getItem(int i) {
        return friends.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Stores the given reference; null keeps the current list.
     */
    public void setFriends(List<Contacts> friends) {
        if (friends != null){
            this.friends = friends;
        }
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;

        // Rows are recycled, so the code below sets each view's text and visibility for every
        // contact rather than relying on the inflated defaults.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact, viewGroup, false);
            holder = new ViewHolder();
            holder.typeCharTv = (TextView) convertView.findViewById(R.id.item_friend_type_tv);
            holder.avatar = (UserIconView) convertView.findViewById(R.id.item_friend_icon_iv);
            holder.friendNameTv = (TextView) convertView.findViewById(R.id.item_friend_name_iv);
            holder.friendNickNameTv = (TextView) convertView.findViewById(R.id.item_friend_nick_name_tv);
            holder.friendStatusBtn = (Button) convertView.findViewById(R.id.item_contact_status_btn);
            holder.cbImg = (ImageView) convertView.findViewById(R.id.item_contact_cb_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final Contacts friend = getItem(i);

        holder.avatar.showIcon(2,friend.getUserIconPath(),friend.getUserName());
        holder.friendNameTv.setText(friend.getUserName());
        // Headers appear wherever the first letter differs from the previous row, so the list must
        // already be grouped by letter. Row 0 compares with " ", so it always gets a header.
        String currentStr = "" + friend.getUserNameFirst();

        String previousStr;
        if (i - 1 >= 0) {
            previousStr = getItem(i - 1).getUserNameFirst();
        } else {
            previousStr = " ";
        }


        if (!currentStr.equals(previousStr)) {
            holder.typeCharTv.setVisibility(View.VISIBLE);
            holder.typeCharTv.setText(friend.getUserNameFirst());
        } else {
            holder.typeCharTv.setVisibility(View.GONE);
        }

        // A null or empty nickname means the contact is not a platform user, so the mobile number
        // is shown instead.
        if (friend.getUserNickName() == null || "".equals(friend.getUserNickName())) {


            holder.friendNickNameTv.setText(friend.getUserMobile());
        } else {
            holder.friendNickNameTv.setText("平台用户：" + friend.getUserNickName());
            holder.friendNickNameTv.setVisibility(View.VISIBLE);
        }


        // A contact counts as ticked if either isInput is true (null treated as false) or isCb is
        // set.
        if (friend.getIsInput() != null && friend.getIsInput()) {
           holder.cbImg.setImageResource(R.mipmap.ic_checkbox_s);
        } else if (friend.isCb) {
            holder.cbImg.setImageResource(R.mipmap.ic_checkbox_s);
        } else {
            holder.cbImg.setImageResource(R.mipmap.ic_checkbox_n);
        }
        // Checkbox mode (isFirstCB) shows the tick; otherwise a known friend status shows its button.
        holder.cbImg.setVisibility(isFirstCB ? View.VISIBLE : View.GONE);
        // The status button appears only outside checkbox mode and only when a status is known.
        boolean showStatus = !isFirstCB && friend.getFriendStatus() != null;
        holder.friendStatusBtn.setVisibility(showStatus ? View.VISIBLE : View.GONE);
        if (showStatus) {
            // getStatusStr also sets the button's enabled state and click listener as side
            // effects.
            holder.friendStatusBtn.setText(getStatusStr(friend.getFriendStatus(), holder.friendStatusBtn, i));
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView typeCharTv;
        private UserIconView avatar;
        private TextView friendNameTv;
        private TextView friendNickNameTv;
        private Button friendStatusBtn;
        private ImageView cbImg;
    }

    /**
     * App状态 -1未使用，0未添加，1等待验证，2已添加，3本人
     */
    private String getStatusStr(int friendStatus, Button statusBtn, final int i) {
        String statusStr = "";
        if (friendStatus == -1) {
            statusStr = "邀请";
            statusBtn.setEnabled(true);
        } else if (friendStatus == 0) {
            statusStr = "添加";
            statusBtn.setEnabled(true);
        } else if (friendStatus == 1) {
            statusStr = "添加";
            statusBtn.setEnabled(true);
        } else if (friendStatus == 2) {
            statusStr = "已添加";
            statusBtn.setEnabled(false);
        } else if (friendStatus == 3) {
            statusStr = "本人";
            statusBtn.setEnabled(false);
        }

        // The tag holds the status at bind time, and the listener reads it together with the
        // captured position i.
        statusBtn.setTag(friendStatus);


        statusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemFriendStatus = (int) v.getTag();
                requestFollowFriend(i, itemFriendStatus);

            }
        });

        return statusStr;
    }

    /**
     * Status -1 shares an invitation over channel 3 to the contact's mobile number; context must
     * be an Activity for the cast. Other statuses send a follow request.
     */
    private void requestFollowFriend(final int i, int status) {
        if (-1 == status) {
            new ShareUtils.Builder()
                    .setTitle("title")
                    .setShareText("content")
                    .setShareText("我正在武曲星赚大钱，这么好的事情，别说我没有告诉你！")
                    .setUrl(App.getsInstance().getUser_2().invite_url)
                    .setPhoneNum(getItem(i).getUserMobile())
                    .build()
                    .share((Activity) context, new int[]{3});

        } else {
            final Contacts contact = getItem(i);
            // The callback captures the contact object rather than the position.
            String uid = contact.getMId();
            // The callback holds the contact itself, so it marks that contact even if the list
            // changes meanwhile.
            FriendApi.getInstance().followFriend(uid, new AsyncCallback() {
                @Override
                public void onSuccess(Object data) {
                    Account account = (Account) data;
                    // A reply of 1 means the request is pending; 2 means the users are now
                    // friends. In that case a read new-friend record with status 2 is stored, the
                    // friend table is updated, and a broadcast is sent on the given action.
                    if (account.friend_status == 1) {
                        UIUtils.toastShort("发送成功");
                        contact.setFriendStatus(1);
                    } else if (account.friend_status == 2) {
                        UIUtils.toastShort("添加成功");
                        contact.setFriendStatus(2);


                        NewFriendAct.updateNewFriendDB(account, 2, 1);
                        FriendListAct.updateFriendDB(account);

                        context.sendBroadcast(new Intent().setAction("com.lordemex.uiuser_del_friend_action"));
                    }

                    // Runs for every successful reply, so the row is re-rendered even when the
                    // status is neither 1 nor 2.
                    ContactsAdapter.this.notifyDataSetChanged();

                }
            });
        }
    }


}
