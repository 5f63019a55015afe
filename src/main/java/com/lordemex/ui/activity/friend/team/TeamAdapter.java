/*
 * List adapter that turns TeamSum.TeamUser entries into rows with an avatar, a name, a member
 * count and an amount. The owner supplies the list, the isTeam flag and the summary through the
 * setters, then calls notifyDataSetChanged. The flag picks which count and amount fields each row
 * shows. The current user's own row swaps its count for a team-leader label. Tapping an avatar
 * opens that user's home page, adding the summary only when the current user taps their own.
 */
package com.lordemex.ui.activity.friend.team;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.mine.HomePageV2Act;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.TeamSum;
import com.lordemex.ui.utils.SizeUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class TeamAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Starts empty so getCount is 0 before setTeamUsers. setTeamUsers keeps the caller's list
     * itself, so later changes to that list appear after notifyDataSetChanged.
     */
    private List<TeamSum.TeamUser> teamUsers = new ArrayList<>();
    /**
     * When false, rows read childs and money; when true, child_count and amount.
     */
    private boolean isTeam;
    private Context context;
    /**
     * Summary passed on only when the current user opens their own home page.
     */
    private TeamSum sum;

    TeamAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setList(boolean isTeam) {
        this.isTeam = isTeam;
    }

    public void setTeamData(TeamSum sum) {
        this.sum = sum;
    }

    public void setTeamUsers(List<TeamSum.TeamUser> teamUsers) {
        this.teamUsers = teamUsers;
    }

    @Override
    public int getCount() {
        return teamUsers.size();
    }

    @Override
    public TeamSum.TeamUser getItem(int position) {
        return teamUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent drops the root layout params of item_team_user_view.
            convertView = inflater.inflate(R.layout.item_team_user_view, null);
            holder = new ViewHolder();
            holder.nameTv = (TextView)convertView.findViewById(R.id.item_team_user_name_tv);
            holder.countTv = (TextView)convertView.findViewById(R.id.item_team_user_count_tv);
            holder.moneyTv = (TextView)convertView.findViewById(R.id.item_team_user_money_tv);
            holder.labelTv = (TextView)convertView.findViewById(R.id.item_team_user_label_tv);
            holder.avatarIv = (ImageView)convertView.findViewById(R.id.item_team_user_avatar_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        TeamSum.TeamUser teamUser = getItem(position);
        // A null or empty name falls back to the mobile number.
        if (!TextUtils.isEmpty(teamUser.name)) {
            holder.nameTv.setText(teamUser.name);
        } else {
            holder.nameTv.setText(teamUser.mobile);
        }

        if (!isTeam) {
            holder.countTv.setText(teamUser.childs + "人");
            holder.moneyTv.setText("￥" + teamUser.money);
        } else {
            holder.countTv.setText(teamUser.child_count + "人");
            holder.moneyTv.setText("￥" + teamUser.amount);
        }
        if (holder.nameTv != null) {
            // The avatar is cropped with a 24dp radius, converted to pixels, and shows the default
            // avatar while loading and on failure.
            ImageOptions options = new ImageOptions.Builder().setRadius(SizeUtils.dip2px(24)).setCrop(true).setLoadingDrawableId(R.mipmap.ic_default_avatar).setFailureDrawableId(R.mipmap.ic_default_avatar)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY).build();

            x.image().bind(holder.avatarIv, teamUser.img, options);
        }
        // The current user's row hides the count and shows a label, "团队长" on blue when team_leader
        // is 1, else "准团队长" on gray. Both branches set both visibilities because recycled rows
        // keep whatever the last user left.
        if (App.getsInstance().getUser_2().mid.equals(teamUser.mid)) {
            holder.countTv.setVisibility(View.GONE);
            holder.labelTv.setVisibility(View.VISIBLE);
            if (App.getsInstance().getUser_2().team_leader == 1) {
                holder.labelTv.setText("团队长");
                holder.labelTv.setBackgroundResource(R.drawable.bg_corner_blue_2);
            } else {
                holder.labelTv.setText("准团队长");
                holder.labelTv.setBackgroundResource(R.drawable.bg_shape_gray_5);
            }
        } else {
            holder.labelTv.setVisibility(View.GONE);
            holder.countTv.setVisibility(View.VISIBLE);
        }
        // The mid is stored as the tag so the single shared listener knows whose avatar was
        // tapped.
        holder.avatarIv.setTag(teamUser.mid);
        holder.avatarIv.setOnClickListener(clickListener);
        return convertView;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String mid = (String)v.getTag();
            // The summary is added only when it has been set and the tapped mid is the current
            // user's.
            if (sum != null && App.getsInstance().getUser_2().mid.equals(mid)) {
                context.startActivity(new Intent(context, HomePageV2Act.class).putExtra("EXTRA_USER_ID", mid).putExtra("EXTRA_TEAM_DATA", sum));
            } else {
                context.startActivity(new Intent(context, HomePageV2Act.class).putExtra("EXTRA_USER_ID", mid));
            }

        }
    };

    /**
     * Caches a row's child views, looked up once when the row is inflated and reused when it is
     * recycled.
     */
    class ViewHolder {
        public ImageView avatarIv;
        public TextView nameTv;
        public TextView countTv;
        public TextView moneyTv;
        public TextView labelTv;
    }
}
