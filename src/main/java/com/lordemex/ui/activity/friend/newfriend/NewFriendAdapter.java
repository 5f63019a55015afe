/*
 * Lists pending friend records with avatar, name, description and an action button whose label and
 * enabled state follow each record's status. The owning screen hands in the list through setData,
 * and getView binds rows using a view holder. A button tap calls requestAddFriend, which asks
 * FriendApi to follow the record's author. On success the callback rewrites that record in place,
 * persists it through NewFriendAct and FriendListAct, redraws the list and sets a result on the
 * hosting activity, so the context must be a NewFriendAct.
 */
package com.lordemex.ui.activity.friend.newfriend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.dao.NewFriend;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.friend.myfriend.FriendListAct;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.pinying.AssortPinyinList;
import com.lordemex.util.AsyncCallback;

import java.util.List;

import org.xutils.x;

public class NewFriendAdapter extends BaseAdapter{

    /**
     * Holds the caller's list by reference: requestAddFriend mutates its items in place, and it
     * stays null until setData is called.
     */
    private List<NewFriend> list;
    private Context context;
    private AssortPinyinList assort = new AssortPinyinList();

    public NewFriendAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only stores the reference; the list view is not redrawn until notifyDataSetChanged is
     * called.
     */
    public void setData(List<NewFriend> list){
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached to a list view before any
        // data arrives.
        return list!=null? list.size():0;
    }

    @Override
    public NewFriend getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Holder holder;
        // A recycled row reuses the holder stored in its tag and skips the findViewById lookups; a
        // new row inflates the layout and stores its holder for later reuse.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout.item_new_friend, null);
            holder.avatar = (ImageView) view.findViewById(R.id.item_new_friend_avatar);
            holder.mNameTv = (TextView) view.findViewById(R.id.item_new_friend_name_tv);
            holder.mDescTv = (TextView) view.findViewById(R.id.item_new_friend_desc_tv);
            holder.btn = (Button) view.findViewById(R.id.item_new_friend_btn);
            view.setTag(holder);
        } else{
            holder = (Holder) view.getTag();
        }

        holder.mNameTv.setText(getItem(position).getAuthorName());
        holder.mDescTv.setText(getItem(position).getAuthorDesc());
        x.image().bind(holder.avatar, getItem(position).getAuthorAvatar(), ImageUtils.getImageOptions(2));
        // Statuses 0 and 1 show an enabled add button, while 2 (already added) and 3 (the current
        // user) show a disabled label, so taps only reach requestAddFriend for statuses 0 and 1.
        switch (getItem(position).getStatus()){
            case 0:
            case 1:
                holder.btn.setVisibility(View.VISIBLE);
                holder.btn.setText("添加");
                holder.btn.setEnabled(true);
                break;
            case 2 :
                holder.btn.setText("已添加");
                holder.btn.setEnabled(false);
                break;
            case 3 :
                holder.btn.setText("本人");
                holder.btn.setEnabled(false);
                break;
        }

        // A new listener is set on every bind so the captured position always matches the row now
        // shown in a recycled view.
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestAddFriend(position);
            }
        });
        return view;
    }

    /**添加好友**/
    private void requestAddFriend(final int position){
        // The callback looks the record up again by position, so it updates whatever item sits at
        // that index when the response arrives.
        FriendApi.getInstance().followFriend(getItem(position).getAuthorId(),
                new AsyncCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        Account bean = (Account) obj;
                        UIUtils.toastShort("添加成功");
                        NewFriend newFriend = getItem(position);
                        // Status 2 makes the next getView show the disabled added label; the name
                        // falls back from nick_name to mobile and is left unchanged if neither
                        // passes BaseActivity.isNotNull.
                        newFriend.setStatus(2);
                        newFriend.setAuthorAvatar(bean.avatar);
                        if (BaseActivity.isNotNull(bean.nick_name)){
                            newFriend.setAuthorName(bean.nick_name);
                        } else if (BaseActivity.isNotNull(bean.mobile)){
                            newFriend.setAuthorName(bean.mobile);
                        }
                        // Both stores are written before the redraw, and the status passed here is
                        // the same 2 just set on the record.
                        NewFriendAct.updateNewFriendDB(bean, 2, 1);
                        FriendListAct.updateFriendDB(bean);
                        NewFriendAdapter.this.notifyDataSetChanged();
                        ((NewFriendAct) context).setResult(NewFriendAct.RESULT_ADD_FRIEND);
                    }
                });

    }

    private class Holder{
        private ImageView avatar;
        private TextView mNameTv;
        private TextView mDescTv;
        private Button btn;
    }

}
