/*
 * Shows one guide page chosen by a position argument, with a skip control and an enter button that
 * both open the main screen and close the hosting activity. onCreateView inflates the layout and
 * calls initView, which reads the position and finds the views before showImgRes picks the image
 * and whether enter is shown.
 */
package com.lordemex.ui.activity.login.userguide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.base.BaseFragment;

/**
 * Title:UserGuideFragment.java
 *
 * Description:用户引导Fragment
 */
public class UserGuideFragment extends BaseFragment {
    /**
     * Argument key for the page index; the value must be an Integer, since initView casts it.
     */
    public static final String POSITION = "position";
    /**
     * Page count that UserGuideAct compares scroll positions against.
     */
    public static final int SIZE = 2;

    private View baseView;
    private ImageView mContentImg;
    private TextView mSkipBtn;
    private Button mEnterBtn;

    /**
     * Stays 0 when no arguments are set, so such a fragment shows the first page.
     */
    private int position;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the root of the layout file are not
        // applied against the container.
        baseView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_user_guide, null);
        initView();
        return baseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        if (getArguments() != null) {
            // Throws if arguments exist but lack the key, since the null value cannot be unboxed
            // to int.
            position = (Integer) getArguments().get(POSITION);
        }

        mContentImg = (ImageView) baseView.findViewById(R.id.fragment_user_guide_content_img);
        mSkipBtn = (TextView) baseView.findViewById(R.id.fragment_user_guide_skip_img);
        mSkipBtn.setOnClickListener(this);
        mEnterBtn = (Button) baseView.findViewById(R.id.fragment_user_guide_enter_img);
        mEnterBtn.setOnClickListener(this);
        showImgRes();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fragment_user_guide_skip_img:
            case R.id.fragment_user_guide_enter_img:
                // Skip and enter act the same: both open MainAct and finish the activity, so back
                // does not return to the guide.
                startActivity(new Intent(getActivity(), MainAct.class));
                getActivity().finish();
                break;
        }
    }

    private void showImgRes() {
        // Page 0 shows the first image and hides enter; page 1 shows the second image with enter;
        // SIZE shows enter without setting an image; any other index changes nothing.
        switch (position) {
            case 0:
                mContentImg.setBackgroundResource(R.mipmap.android_guide_one);
                mEnterBtn.setVisibility(View.GONE);
                break;
            case 1:
                mContentImg.setBackgroundResource(R.mipmap.android_guide_two);
                mEnterBtn.setVisibility(View.VISIBLE);
                break;
            case SIZE:
                mEnterBtn.setVisibility(View.VISIBLE);
                break;
        }
    }

}
