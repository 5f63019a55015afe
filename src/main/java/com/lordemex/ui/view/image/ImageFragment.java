/*
 * Shows one media entry, a video or an image, as a pager page. newInstance stores the entry's url
 * and type as arguments. onCreateView inflates and keeps the root view. onActivityCreated then
 * reads the arguments back and builds a child view sized from the screen width, which it adds to
 * that layout. Tapping the image closes the host activity with a fade.
 */
package com.lordemex.ui.view.image;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Media;
import com.lordemex.ui.utils.video.WVideoView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageFragment extends BaseFragment {
	private static final String IMAGE_URL = "image_url";
	private static final String IMAGE_TYPE = "image_type";
	private RelativeLayout layout;
	private ImageView imgView;
	private WVideoView videoView;
	private String imgPath,type;
	private View baseView;

	public static ImageFragment newInstance(Media file) {
		ImageFragment fragment = new ImageFragment();
		Bundle bundle = new Bundle();
		bundle.putString(IMAGE_URL, file.url);
		bundle.putString(IMAGE_TYPE,file.type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root is kept because initView looks up the container inside it after the activity is
		// created.
		baseView = inflater.inflate(R.layout.fragment_image, null);
		return baseView;
	}



	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without arguments, imgPath and type stay null, and a null type leads to the image
		// branch.
		if (getArguments() != null) {
			imgPath = getArguments().getString(IMAGE_URL);
			type=getArguments().getString(IMAGE_TYPE);
		}
		initView();
		initData();
	}

	private void initView() {
		layout=(RelativeLayout)baseView.findViewById(R.id.fragment_image_layout);
		int screenW = App.getsInstance().getScreenWidth();
		// Height is 3/2 of the width in integer math; a 1080 wide screen gives 1080*3/2 = 1620.
		int screenH = screenW*3/2;
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(screenW,screenH);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Only the exact type "video" builds a video view; every other type, null included, is
		// loaded as an image.
		if("video".equals(type)){
			videoView=new WVideoView(getActivity());
			videoView.setLayoutParams(layoutParams);
			videoView.setVideoPath(imgPath);
			layout.addView(videoView);
		}else {
			imgView = new ImageView(getActivity());
			imgView.setLayoutParams(layoutParams);
			// Only the image view gets this listener, so onClick's identity check closes the
			// activity for image taps alone.
			imgView.setOnClickListener(this);
			ImageOptions options=new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_CENTER).build();
			x.image().bind(imgView, imgPath, options);
			layout.addView(imgView);
		}
	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==imgView){
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.aliwx_alpha_fade_in,R.anim.aliwx_alpha_fade_out);
		}
	}
}
