/*
 * A process-wide singleton: each initLocation replaces the stored activity and callback, so only
 * the latest caller receives results. Control runs from initLocation, through a permission request
 * or directly, to startLocation. That uses a cached fix or registers a one-shot listener.
 * onLocation then geocodes and reports success. onDestroy stops updates and drops the references,
 * which makes any later result a no-op.
 */
package com.lordemex.ui.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.amap.api.location.AMapLocation;

import java.util.List;

/**
 * 定位：用系统 LocationManager 取位置（先取最近一次位置，没有时等待一次更新），
 * 城市和地址由 Geocoder 反查，结果包成 AMapLocation 回调。
 * <p> 没有定位权限时先申请；宿主 Activity 要把 onRequestPermissionsResult 转给本类，
 * 被拒绝时回调 onLocationFailed(100, ...)。
 */
public class LocationService {

    public static final int REQUEST_LOCATION = 100;
    /**
     * 用户拒绝定位权限
     */
    public static final int ERROR_PERMISSION_DENIED = 100;

    private static LocationService instance;

    private Activity activity;
    private ILocationCallback callback;
    private LocationManager locationManager;

    public static synchronized LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    public void initLocation(Activity activity, ILocationCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Either fine or coarse permission is enough; the request is made only when both are
        // missing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        startLocation();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION || callback == null) {
            return;
        }
        // One grant is enough to start. An empty grantResults, as from an interrupted request,
        // falls through to the failure callback.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                startLocation();
                return;
            }
        }
        callback.onLocationFailed(ERROR_PERMISSION_DENIED, "定位权限被拒绝");
    }

    @SuppressWarnings("MissingPermission")
    private void startLocation() {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers. The first one with a cached fix is
        // used, however old that fix is.
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                onLocation(location);
                return;
            }
        }
        String updateProvider = null;
        // The passive provider is skipped because it only relays fixes that other apps request, so
        // it might never deliver one.
        for (String provider : providers) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                updateProvider = provider;
                break;
            }
        }
        if (updateProvider == null) {
            // With no active provider enabled, the caller gets AMap's location-failure code
            // instead of waiting forever.
            callback.onLocationFailed(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位服务不可用");
            return;
        }
        // With zero interval and distance, the first fix arrives as soon as possible, delivered on
        // the main thread.
        locationManager.requestLocationUpdates(updateProvider, 0, 0, locationListener, Looper.getMainLooper());
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The listener unregisters itself on the first fix, which makes each request one-shot.
            locationManager.removeUpdates(this);
            onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private void onLocation(Location location) {
        if (callback == null) {
            return;
        }
        // Success is reported even when geocoding throws or finds nothing; city and address are
        // then left unset.
        AMapLocation aMapLocation = new AMapLocation(location);
        try {
            // Only the closest address is requested. Geocoder can throw IOException when no
            // backend or network is available, which the catch absorbs.
            List<Address> addresses = new Geocoder(activity).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                aMapLocation.setCity(addresses.get(0).getLocality());
                aMapLocation.setAddress(addresses.get(0).getAddressLine(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onLocationSuccess(aMapLocation);
    }

    /**
     * 停止定位，释放 Activity
     */
    public void onDestroy() {
        // locationManager is null if startLocation never ran, for example while the permission
        // request is still pending.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationManager = null;
        activity = null;
        callback = null;
    }

    public interface ILocationCallback {
        void onLocationSuccess(AMapLocation amapLocation);

        void onLocationFailed(int errorCode, String errorInfo);
    }
}
