/*
 * Binds a list of Friends rows to item views. A section letter is shown on the first row of each
 * letter group, and in choose mode every row has a checkbox. Selection is kept twice:
 * chooseFriends holds the chosen objects, and the static isSelectedMap keeps each mid's checked
 * state so redrawn rows get their checkbox back. Every checkbox change sends the whole
 * chooseFriends list to the activity through IChooseFriendCallback. isAllChoose updates both
 * stores for every row and redraws.
 */
package com.lordemex.ui.activity.friend.myfriend;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.dao.Friends;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.x;

public class FriendsAdapter extends BaseAdapter {
    private List<Friends> friends = new ArrayList<>();
    private LayoutInflater inflater;
    private List<Friends> chooseFriends = new ArrayList<>();
    private boolean isChoose = false;
    private IChooseFriendCallback callback;

    public FriendsAdapter(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
        // The map is static and replaced here, so a new adapter starts with no saved states and
        // drops those of any earlier instance.
        isSelectedMap = new HashMap<>();
        // The callback is set only when the activity implements the interface; otherwise it stays
        // null.
        if (activity instanceof IChooseFriendCallback) {
            callback = (IChooseFriendCallback) activity;
        }
    }

    public interface IChooseFriendCallback {
        void chooseFriend(List<Friends> chooseFriends);
    }

    /**
     * Keeps the caller's list object itself, not a copy. On null it clears the list passed in
     * before, which may be the activity's own list.
     */
    public void setFriends(List<Friends> friends) {
        if (friends != null) {
            this.friends = friends;
        } else {
            this.friends.clear();
        }
    }

    /**
     * Returns the live selection list, which later checkbox changes keep modifying.
     */
    public List<Friends> getChooseFriends() {
        return chooseFriends;
    }

    public void setIsChoose() {
        isChoose = true;
    }

    public boolean getIsChoose() {
        return isChoose;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Friends getItem(int position) {
        return friends.get(position);
    }

    /**
     * Writes false for every current friend, overwriting any earlier state for the same mid.
     */
    public void initSelectedMap() {
        for (int i = 0; i < friends.size(); i++) {
            getIsSelectedMap().put(friends.get(i).getMId(), false);
        }
    }

    /**
     * Changes the map and chooseFriends for every friend, then redraws, so rows never drawn are
     * also added or removed.
     */
    public void isAllChoose(boolean is) {
        for (int i = 0; i < friends.size(); i++) {
            if (is) {
                getIsSelectedMap().put(friends.get(i).getMId(), true);
                if (!chooseFriends.contains(friends.get(i))) {
                    chooseFriends.add(friends.get(i));
                }
            } else {
                getIsSelectedMap().put(friends.get(i).getMId(), false);
                chooseFriends.remove(friends.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as its id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_friend, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.typeCharTv = (TextView) convertView.findViewById(R.id.item_friend_type_tv);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_friend_icon_iv);
            viewHolder.friendName = (TextView) convertView.findViewById(R.id.item_friend_name_iv);
            viewHolder.friendDesc = (TextView) convertView.findViewById(R.id.item_friend_desc_tv);
            viewHolder.chooseCb = (CheckBox) convertView.findViewById(R.id.item_friend_choose_cb);
            // Checkbox visibility is set only when a row is inflated; recycled views keep what
            // they got then.
            if (isChoose) {
                viewHolder.chooseCb.setVisibility(View.VISIBLE);
            } else {
                viewHolder.chooseCb.setVisibility(View.GONE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Friends friend = getItem(position);
        x.image().bind(viewHolder.icon, friend.getUserIconPath(), ImageUtils.getImageOptions(2));
        viewHolder.friendName.setText(friend.getUserName());
        String currentStr = friend.getUserNameFirst();
        // A letter header is shown when the row's first letter differs from the previous row's.
        // For letters A, A, B, rows 0 and 2 get headers.
        String previousStr = (position - 1) >= 0 ? getItem(position - 1).getUserNameFirst() : " ";
        if (!currentStr.equals(previousStr)) {
            viewHolder.typeCharTv.setVisibility(View.VISIBLE);
            viewHolder.typeCharTv.setText(friend.getUserNameFirst());
        } else {
            viewHolder.typeCharTv.setVisibility(View.GONE);
        }
        // The description line is hidden when isNotNull rejects the text.
        if (BaseActivity.isNotNull(friend.getUserDesc())) {
            viewHolder.friendDesc.setText(friend.getUserDesc());
            viewHolder.friendDesc.setVisibility(View.VISIBLE);
        } else {
            viewHolder.friendDesc.setVisibility(View.GONE);
        }
        // Replaced before setChecked below, so a recycled view never fires the listener of its
        // former position. setChecked then updates chooseFriends when the state changes, holding
        // each friend once.
        viewHolder.chooseCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (!chooseFriends.contains(getItem(position))) {
                        chooseFriends.add(getItem(position));
                    }
                    getIsSelectedMap().put(friends.get(position).getMId(), true);
                } else {
                    chooseFriends.remove(getItem(position));
                    getIsSelectedMap().put(friends.get(position).getMId(), false);
                }
                callback.chooseFriend(chooseFriends);
            }
        });
        // The checkbox is set only when the map has an entry for this mid; otherwise the view
        // keeps its previous state.
        if (getIsSelectedMap().get(friends.get(position).getMId()) != null) {
            viewHolder.chooseCb.setChecked(getIsSelectedMap().get(friends.get(position).getMId()));
        }
        return convertView;
    }

    /**
     * Static and shared by every adapter instance, keyed by friend mid.
     */
    private static HashMap<String, Boolean> isSelectedMap;

    public static HashMap<String, Boolean> getIsSelectedMap() {
        return isSelectedMap;
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip the lookups.
     */
    class ViewHolder {
        TextView typeCharTv;
        ImageView icon;
        TextView friendName;
        TextView friendDesc;
        CheckBox chooseCb;
    }
}
