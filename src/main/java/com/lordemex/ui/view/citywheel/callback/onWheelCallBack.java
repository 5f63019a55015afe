package com.lordemex.ui.view.citywheel.callback;

import com.green.dao.Areas;
import com.green.dao.Company;

/**
 * Wheel result callback interface.
 */
public interface onWheelCallBack {
	/**
	 * Callback method to be invoked with the selected area
	 * @param province the selected province
	 * @param city the selected city
	 * @param street the selected street
	 */
	void onCityResult(Areas province, Areas city, Areas street);
	/**
	 * 填写检测到的公司信息
	 * */
	void onCompanyResult(Company company);
}
