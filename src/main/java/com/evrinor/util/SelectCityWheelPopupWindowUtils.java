package com.evrinor.util;

import android.content.Context;
import android.view.View;

import com.evrinor.business.BaseDialogCallBack;
import com.evrinor.network.bean.ProvinceCityDistricBean;
import com.green.dao.Areas;
import com.lordemex.ui.db.DBManager;
import com.lordemex.ui.view.citywheel.WheelViewBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市区轮盘选择：the program's area picker (WheelViewBuilder) over its area table (DBManager),
 * answering with a ProvinceCityDistricBean.
 */
public class SelectCityWheelPopupWindowUtils {

	private static final String WHOLE_COUNTRY_ID = "-2";
	private static final String WHOLE_COUNTRY = "全国";

	/**
	 * @param items        not used: the areas come from the area table
	 * @param showDistrict a third wheel for the district
	 * @param wholeCountry "全国" first in the province wheel (its city and district are "全国" too)
	 */
	public void showSelectWheelPopupWindow(Context context, View parent, String[] items,
			final BaseDialogCallBack callBack, boolean showDistrict, boolean wholeCountry) {
		if (DBManager.cacheList.isEmpty()) {
			// The area table is loaded when the main screen starts; load it now for the next try.
			DBManager.getInstance().initData();
			ToastHelper.showToast(context, "地区数据加载中，请稍后再试");
			return;
		}
		Map<String, List<WheelViewBuilder.WheelItem>> map = new HashMap<String, List<WheelViewBuilder.WheelItem>>();
		for (Map.Entry<String, List<Areas>> entry : DBManager.cacheList.entrySet()) {
			List<WheelViewBuilder.WheelItem> list = new ArrayList<WheelViewBuilder.WheelItem>();
			for (Areas area : entry.getValue()) {
				list.add(new WheelViewBuilder.WheelItem(area.getId(), area.getName(), entry.getKey()));
			}
			map.put(entry.getKey(), list);
		}
		if (wholeCountry) {
			List<WheelViewBuilder.WheelItem> provinces = new ArrayList<WheelViewBuilder.WheelItem>(map.get("0"));
			provinces.add(0, new WheelViewBuilder.WheelItem(WHOLE_COUNTRY_ID, WHOLE_COUNTRY, "0"));
			map.put("0", provinces);
		}
		// Every area gets a child list (a blank entry when it has none), so the next wheel is
		// never empty; "全国" is its own child.
		List<WheelViewBuilder.WheelItem> all = new ArrayList<WheelViewBuilder.WheelItem>();
		for (List<WheelViewBuilder.WheelItem> list : map.values()) {
			all.addAll(list);
		}
		for (WheelViewBuilder.WheelItem item : all) {
			if (!map.containsKey(item.id)) {
				List<WheelViewBuilder.WheelItem> child = new ArrayList<WheelViewBuilder.WheelItem>();
				boolean country = WHOLE_COUNTRY_ID.equals(item.id);
				child.add(new WheelViewBuilder.WheelItem(item.id, country ? WHOLE_COUNTRY : "", item.id));
				map.put(item.id, child);
			}
		}

		WheelViewBuilder builder = WheelViewBuilder.start(context);
		builder.setOnItemOptionListener(new WheelViewBuilder.OnItemOptionListener() {
			@Override
			public void itemOption(int group, String[] optionTitle, String[] optionContent) {
				ProvinceCityDistricBean pcd = new ProvinceCityDistricBean();
				pcd.provinceName = optionTitle[0];
				pcd.provinceCode = optionContent[0];
				pcd.cityName = optionTitle[1];
				pcd.cityCode = optionContent[1];
				if (optionTitle.length > 2) {
					pcd.districtName = optionTitle[2];
					pcd.districtCode = optionContent[2];
				}
				callBack.onConfirm(pcd);
			}
		});
		builder.addCacheList(map).show(0, showDistrict ? 3 : 2, context);
	}
}
