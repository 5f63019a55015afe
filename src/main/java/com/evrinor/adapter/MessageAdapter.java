/*
 * Shows NewsBean messages in activity_message rows with a head image, sender name, content and
 * time. setList copies the items into the adapter's own list, which is created on first use.
 * getCount reports zero until setList is called, and getData hands back that same list. getView
 * fills rows through a recycled ViewHolder and picks the head image from the member id.
 */
package com.evrinor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinor.network.bean.NewsBean;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.util.ImageLoaderManager;
import com.lordemex.ui.R;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private Context context;
	private List<NewsBean> list;

	public MessageAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Clears before copying, so each call replaces the content rather than adding to it. A null
	 * argument makes addAll throw.
	 */
	public void setList(List<NewsBean> pList) {
		if (list == null) {
			list = new ArrayList<NewsBean>();
		}
		list.clear();
		this.list.addAll(pList);
	}

	public List<NewsBean> getData() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_message, null);
			vHolder = new ViewHolder();
			vHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image_head);
			vHolder.textview_name = (TextView) convertView
					.findViewById(R.id.textview_name);
			vHolder.textView_content = (TextView) convertView
					.findViewById(R.id.textview_content);
			vHolder.textView_time = (TextView) convertView
					.findViewById(R.id.textview_time);

			convertView.setTag(vHolder);
		} else {

			vHolder = (ViewHolder) convertView.getTag();
		}
		// The member id is shown in place of the name only when member_name is an empty string; a
		// null name takes the else branch.
		if (list.get(position).getMember_name() != null
				&& list.get(position).getMember_name().equals("")){
			//显示username
			vHolder.textview_name.setText(list.get(position).getMember_id());
		}else{
			//显示nickname
			vHolder.textview_name.setText(list.get(position).getMember_name());
		}
			vHolder.textView_content.setText(list.get(position).getContent());
		vHolder.textView_time.setText(list.get(position).getTime());
		// For friendRequestMessage items, the content set just above is replaced with the sender
		// id followed by a request text.
		if (list.get(position).getMsg_type() != null
				&& list.get(position).getMsg_type()
						.equals("friendRequestMessage")) {
			vHolder.textView_content.setText(list.get(position).getMember_id()
					+ " 请求添加您为好友");
		}

		String imgUrl = NetWorkConfig.HOST + list.get(position).getImg_url();
		vHolder.imageView.setTag(imgUrl);
		// Two fixed member ids get bundled drawables as backgrounds, and every other id loads its
		// avatar from the URL. A null member id makes these equals calls throw.
		if (list.get(position).getMember_id().equals("0x1001")) {
			vHolder.imageView.setBackgroundResource(R.drawable.system_icon);
		} else if (list.get(position).getMember_id().equals("0x1002")) {
			vHolder.imageView.setBackgroundResource(R.drawable.deal_icon);
		} else {
			ImageLoaderManager.getInstance().displayAvatar(imgUrl,
					vHolder.imageView);
		}

		return convertView;
	}

	class ViewHolder {
		private ImageView imageView;
		private TextView textView_content, textView_time, textview_name;
	}
}
