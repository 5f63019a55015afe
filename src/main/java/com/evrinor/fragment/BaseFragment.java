package com.evrinor.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrinor.activity.BaseFragmentActivity;

/**
 * 主界面各页的基类：createView builds the page, start() runs on every onStart, resume() on
 * every onResume and clear() when the page is destroyed.
 */
public abstract class BaseFragment extends Fragment {

	/** The hosting activity, set when the fragment is attached. */
	protected Context context;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		start();
	}

	@Override
	public void onResume() {
		super.onResume();
		resume();
	}

	@Override
	public void onDestroy() {
		clear();
		super.onDestroy();
	}

	protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected abstract void start();

	protected abstract void resume();

	protected abstract void clear();

	/** Posts to the hosting activity's main thread; throws once the fragment is detached. */
	protected void runOnUiThread(Runnable action) {
		getActivity().runOnUiThread(action);
	}

	/** Closes the hosting activity's loading dialog, if it has one. */
	protected void cancelLoadingDialog() {
		Activity activity = getActivity();
		if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).closeSimpleLoadingDialog();
		}
	}
}
