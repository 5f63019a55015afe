/*
 * One page of the guide. newInstance stores an image resource and an optional background resource
 * in the arguments, and onCreateView builds a plain ImageView from them. Keeping the values in the
 * arguments rather than in fields lets them survive when the system recreates the fragment.
 */
package com.evrinor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 引导页的一页：one image, optionally on a background color resource.
 */
public class ImageFragment extends Fragment {

	private static final String KEY_IMAGE = "image";
	private static final String KEY_BACKGROUND = "background";

	public static ImageFragment newInstance(int imageRes) {
		return newInstance(imageRes, 0);
	}

	/** bgRes 0 means no background. */
	public static ImageFragment newInstance(int imageRes, int bgRes) {
		ImageFragment fragment = new ImageFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_IMAGE, imageRes);
		args.putInt(KEY_BACKGROUND, bgRes);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(getArguments().getInt(KEY_IMAGE));
		int bgRes = getArguments().getInt(KEY_BACKGROUND);
		// Zero means no background, so the view keeps its default one.
		if (bgRes != 0) {
			imageView.setBackgroundResource(bgRes);
		}
		return imageView;
	}
}
