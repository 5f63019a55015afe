/*
 * Callback for a dialog's region-selection and radius-selection confirmations.
 */
package com.evrinor.business;

import com.evrinor.network.bean.ProvinceCityDistricBean;

public interface BaseDialogCallBack {
    void onConfirm(ProvinceCityDistricBean provinceCityDistrict);
    void onRadiusConfirm(String tag);
}
