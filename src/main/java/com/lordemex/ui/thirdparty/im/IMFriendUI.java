/*
 * Replaces the contacts list's title bar with a custom view. It sets a blue gradient background,
 * the title text and an add-friend icon, and makes the right-hand button open login for a user who
 * is not signed in.
 */
package com.lordemex.ui.thirdparty.im;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMContactsUI;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.login.LoginAct;
import com.lordemex.ui.app.App;

public class IMFriendUI extends IMContactsUI {

	public IMFriendUI(Pointcut pointcut) {
		super(pointcut);
	}
	@Override
	public View getCustomTitle(final Fragment fragment, final Context context, LayoutInflater inflater) {
		// The throwaway RelativeLayout only supplies layout parameters while inflating;
		// attachToRoot is false, so the view is returned unattached for the caller to place.
		RelativeLayout view_title = (RelativeLayout) inflater.inflate(R.layout.view_title, new RelativeLayout(context), false);
		view_title.setBackgroundResource(R.drawable.bg_gradient_blue_title);
		((TextView)view_title.findViewById(R.id.title_content)).setText("联系人");
		((ImageView)view_title.findViewById(R.id.title_right_image)).setImageResource(R.mipmap.ic_add_friend);
		view_title.findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap opens the login screen only when the app reports no logged-in user.
				if (!App.getsInstance().isLogin()) {
					context.startActivity(new Intent(context, LoginAct.class));
				}
			}
		});
		return view_title;
	}
}
