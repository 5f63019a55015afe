package com.evrinor.network.bean;

/**
 * 轮播广告的一项：the full image address shown by ImageCycleView.
 */
public class ADInfo {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
