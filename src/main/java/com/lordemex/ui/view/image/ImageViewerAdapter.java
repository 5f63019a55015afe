/*
 * Feeds the viewer's pager with one new ImageFragment per media entry, with its count taken from
 * the same list. setData stores the list by reference, so it must be called before the pager is
 * given this adapter.
 */
package com.lordemex.ui.view.image;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lordemex.ui.bean.entity.Media;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerAdapter extends  FragmentPagerAdapter {
	private List<Media> files=new ArrayList<>();
	public ImageViewerAdapter(FragmentManager fm) {
		super(fm);
	}
	public void setData(List<Media> files){
		this.files=files;
	}

	@Override
	public Fragment getItem(int position) {
		return ImageFragment.newInstance(files.get(position));
	}

	@Override
	public int getCount() {
		return files.size();
	}
}
