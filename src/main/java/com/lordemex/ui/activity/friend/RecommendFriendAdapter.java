/*
 * Fills a list of recommended accounts, one item_new_friend row each, showing name, optional
 * description, avatar and an action button whose label and enabled state follow the account's
 * friend_status. Tapping the button sends a follow request for that row's account; the callback
 * changes that Account object's status in place and calls notifyDataSetChanged, so getView redraws
 * the button. setData only swaps the list reference and does not notify, so the caller triggers
 * the first redraw.
 */
package com.lordemex.ui.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.friend.myfriend.FriendListAct;
import com.lordemex.ui.activity.friend.newfriend.NewFriendAct;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.pinying.AssortPinyinList;
import com.lordemex.util.AsyncCallback;

import java.util.List;

import org.xutils.x;

public class RecommendFriendAdapter extends BaseAdapter {
    private List<Account> list;
    private AssortPinyinList assort=new AssortPinyinList();
    private Context context;
    public RecommendFriendAdapter(Context context) {
        this.context=context;
    }

    public void setData(List<Account> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can be attached before setData.
        return list != null ? list.size() : 0;
    }

    @Override
    public Account getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Holder holder;
        // A new row stores its Holder as its tag; recycled rows read it back instead of looking up
        // views again.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout.item_new_friend, null);
            holder.avatar = (ImageView) view.findViewById(R.id.item_new_friend_avatar);
            holder.mNameTv = (TextView) view.findViewById(R.id.item_new_friend_name_tv);
            holder.mDescTv=(TextView)view.findViewById(R.id.item_new_friend_desc_tv);
            holder.btn = (Button) view.findViewById(R.id.item_new_friend_btn);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        holder.mNameTv.setText(getItem(i).nick_name);
        if("".equals(getItem(i).desc)){
            holder.mDescTv.setVisibility(View.GONE);
        }else{
            holder.mDescTv.setVisibility(View.VISIBLE);
            holder.mDescTv.setText(getItem(i).desc);
        }
        x.image().bind(holder.avatar, getItem(i).avatar, ImageUtils.getImageOptions(2));
        // Status 0 or 1 shows an enabled add button; 2 and 3 disable it with their own labels.
        // Those two cases don't set visibility, and other values change nothing, so a recycled row
        // keeps its previous button state.
        switch (getItem(i).friend_status){
            case 0:
            case 1:
                holder.btn.setVisibility(View.VISIBLE);
                holder.btn.setText("添加");
                holder.btn.setEnabled(true);
                break;
            case 2:
                holder.btn.setText("已添加");
                holder.btn.setEnabled(false);
                break;
            case 3:
                holder.btn.setText("本人");
                holder.btn.setEnabled(false);
                break;
            default:
                break;

        }
        // The listener is set again on every bind so a recycled row's button acts on its current
        // position.
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAddFriend(i);
            }
        });
        return view;
    }
    /**
     * The account at index i is captured when the request is made, so that account is the one
     * updated when the response arrives.
     */
    private void requestAddFriend(final int i){
       final Account item=getItem(i);
       FriendApi.getInstance().followFriend(item.mid,new AsyncCallback(){
           @Override
           public void onSuccess(final Object obj) {
               Account account=(Account)obj;
               // Response status 1 only updates the account's local status. Status 2 also updates
               // the new-friend and friend databases and sends the same broadcast action that
               // HomepageAct sends after unfollowing. Any other status only triggers the redraw.
               if(account.friend_status==1){  //已发送
                   UIUtils.toastShort("发送成功");
                   item.friend_status=1;
               }else if(account.friend_status==2){  //已添加
                   UIUtils.toastShort("添加成功");
                   item.friend_status=2;
                   NewFriendAct.updateNewFriendDB(account, 2, 1);  //更新新朋友数据库
                   FriendListAct.updateFriendDB(account);  //更新好友数据库
                   context.sendBroadcast(new Intent().setAction("com.lordemex.uiuser_del_friend_action"));
               }
               notifyDataSetChanged();

           }
       });
    }
    private class Holder {
        private ImageView avatar;
        private TextView mNameTv;
        private TextView mDescTv;
        private Button btn;
    }
}
