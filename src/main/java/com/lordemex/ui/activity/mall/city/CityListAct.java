/*
 * Lets the user pick a city from the level-2 rows of a local Areas table, from a hot-city grid
 * fetched remotely, or from the located city; each pick stores the name under "cityName", calls
 * App.initCity, returns RESULT_OK and finishes. initData loads the full list, starts location,
 * attaches the search watcher and requests hot cities. Each search re-queries the table and swaps
 * the adapter's list, and initBar rebuilds the side index from that list, mapping each
 * first-letter group to its ListView position offset by the header count.
 */
package com.lordemex.ui.activity.mall.city;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.green.dao.Areas;
import com.green.dao.AreasDao;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.db.DBManager;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.service.LocationService;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.SideBar;
import com.lordemex.util.AsyncCallback;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityListAct extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_CITY = "EXTRA_CITY";
    private String TAG = "[CityListAct]";
    private ListView cityLv;
    private CityAdapter cityAdapter;
    private View lView;
    private List<Areas> areasList = new ArrayList<>();
    private SideBar barView;
    /**
     * Set only when the location row is tapped before a city is known; only then does a location
     * failure show the permission dialog.
     */
    private boolean isManual = false;
    /**
     * Labels shown on the SideBar, in display order.
     */
    public List<String> firstStr = new ArrayList<>();
    /**
     * Maps each SideBar label to the ListView position passed to setSelection.
     */
    private Map<String, Integer> barKey = new HashMap<>();
    private EditText searchEt;
    private LinearLayout allLayout;
    private TextView locationTv;
    /**
     * Stays null until a location succeeds; the location row uses it to choose between selecting
     * and retrying.
     */
    private String cityName;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_city_list);
        cityLv = findViewById(R.id.act_city_lv);
        // This title view is the first header, so every adapter row's ListView position is shifted
        // by at least one.
        lView = LayoutInflater.from(this).inflate(R.layout.view_city_list_title, null);
        cityLv.addHeaderView(lView);

        cityLv.setOnItemClickListener(this);
        barView = findViewById(R.id.act_city_bar);
        searchEt = findViewById(R.id.act_city_search_et);
        locationTv = findViewById(R.id.act_city_gps_tv);
        findViewById(R.id.act_city_gps_layout).setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("选择城市");
    }

    @Override
    protected void initData() {
        super.initData();
        // An empty filter makes each LIKE pattern "%%", which matches any non-null value, so all
        // level-2 rows load.
        getCityList("");
        location();
        initSearch();
        requestHotCityList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_city_gps_layout:
                // Without a located city the tap retries location instead, now flagged as
                // user-requested.
                if (cityName != null) {
                    PreferencesUtil.putString("cityName", cityName);
                    App.getsInstance().initCity();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    isManual = true;
                    location();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化热门城市UI
     */
    private void initHotCity(List<Areas> areasList) {
        // An empty hot list adds no header and leaves the side index as it was.
        if (areasList.size() != 0) {
            allLayout = new LinearLayout(CityListAct.this);
            allLayout.setOrientation(LinearLayout.VERTICAL);
            allLayout.setBackgroundColor(getMyColor(R.color.color_bg));
            allLayout.setPadding(SizeUtils.dip2px(15), SizeUtils.dip2px(10), 0, SizeUtils.dip2px(10));

            TextView hotTypeView = new TextView(CityListAct.this);
            hotTypeView.setText("热门城市");
            hotTypeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            hotTypeView.setTextColor(getMyColor(R.color.text_color_9));
            allLayout.addView(hotTypeView);

            LinearLayout lineLayout = new LinearLayout(CityListAct.this);
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            lineLayout.setPadding(0, SizeUtils.dip2px(10), SizeUtils.dip2px(5), 0);
            allLayout.addView(lineLayout);

            LinearLayout.LayoutParams cityLP = new LinearLayout.LayoutParams(0, LinearLayout
                    .LayoutParams.WRAP_CONTENT);
            cityLP.rightMargin = SizeUtils.dip2px(10);
            cityLP.weight = 1;

            // Cities go three to a row, with a new row started after every third; cells share
            // width through weight 1 and zero width.
            for (int i = 1; i <= areasList.size(); i++) {
                lineLayout.addView(hotCityView(areasList.get(i - 1), cityLP, true));
                if (i % 3 == 0) {
                    lineLayout = new LinearLayout(CityListAct.this);
                    lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                    lineLayout.setPadding(0, SizeUtils.dip2px(10), SizeUtils.dip2px(5), 0);
                    allLayout.addView(lineLayout);
                }
                // Pads the last row with invisible copies of the last city so visible cells keep a
                // third of the width; e.g. 7 cities gives 7 % 3 = 1, so 2 placeholders are added.
                if (i == areasList.size()) {
                    for (int j = 0; j < 3 - i % 3; j++) {
                        lineLayout.addView(hotCityView(areasList.get(i - 1), cityLP, false));
                    }
                }

            }
            //将view添加到ListView中
            cityLv.addHeaderView(allLayout);
            // Adding this header raises the header count, so the index is rebuilt from the
            // activity's city list, not the hot list passed in, to shift every group position.
            initBar(CityListAct.this.areasList);
        }
    }

    /**
     * 得到每一个热门城市设置的UI
     */
    private TextView hotCityView(Areas areas, LinearLayout.LayoutParams lp, boolean isClick) {
        TextView hotView = new TextView(CityListAct.this);
        hotView.setLayoutParams(lp);
        hotView.setGravity(Gravity.CENTER);
        hotView.setPadding(0, SizeUtils.dip2px(10), 0, SizeUtils.dip2px(10));
        hotView.setText(areas.getName());
        hotView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        hotView.setTextColor(getMyColor(R.color.text_color_3));
        hotView.setBackgroundResource(R.drawable.bg_corner_white);
        // The tag carries the Areas so the click listener reads the name from the clicked view.
        hotView.setTag(areas);
        // Placeholders keep their layout space but get no listener.
        if (!isClick) {
            hotView.setVisibility(View.INVISIBLE);
        } else {
            hotView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferencesUtil.putString("cityName", ((Areas) v.getTag()).getName());
                    App.getsInstance().initCity();
                    setResult(RESULT_OK);
                    finish();

                }
            });

        }
        return hotView;

    }



    /**
     * Keeps level-2 rows whose name, pinyin or pinyin initials contain the text, sorted by pinyin
     * initials; a '%' or '_' typed by the user acts as a LIKE wildcard. The result replaces the
     * field so onItemClick indexes the same list the adapter shows.
     */
    private synchronized void getCityList(String whereStr) {
        QueryBuilder<Areas> qb = DBManager.getInstance().getDaoSession().getAreasDao().queryBuilder();
        qb.where(AreasDao.Properties.Level.eq("2"));
        qb.whereOr(AreasDao.Properties.Name.like("%"+whereStr+"%"),
                AreasDao.Properties.Pinyin.like("%"+whereStr+"%"),
                AreasDao.Properties.PinyinFirst.like("%"+whereStr+"%"));
        qb.orderAsc(AreasDao.Properties.PinyinFirst).build();
        areasList = qb.list();
        initAdapter(areasList);
    }

    /**
     * The first call creates and attaches the adapter; later calls swap its list and notify it.
     */
    private void initAdapter(List<Areas> areasList) {
        if (cityAdapter == null) {
            cityAdapter = new CityAdapter(this);
            cityAdapter.setAreas(areasList);
            cityLv.setAdapter(cityAdapter);
        } else {
            cityAdapter.setAreas(areasList);
            cityAdapter.notifyDataSetChanged();
        }
        initBar(areasList);
    }

    private void initSearch() {
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // After a non-empty search the list jumps to position 2, the first city row when
                // both the title and hot-city headers are present; clearing the text jumps to the
                // top and reloads everything.
                if (editable.toString().trim().length() > 0) {
                    getCityList(editable.toString().trim());
                    cityLv.setSelection(2);
                } else {
                    cityLv.setSelection(0);
                    getCityList("");
                }
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include headers; subtracting their count gives the list index, and
        // taps on headers fall outside the range and are ignored.
        int index = position - cityLv.getHeaderViewsCount();

        if (index < areasList.size() && index >= 0) {
            PreferencesUtil.putString("cityName", areasList.get(index).getName());
            App.getsInstance().initCity();
            setResult(RESULT_OK);
            finish();
        }

    }

    private void initBar(List<Areas> areasList) {

        if (areasList != null) {
            firstStr.clear();
            barKey.clear();
            // Uses the same grouping rule as the adapter and records the first position of each
            // group; e.g. with 2 headers and values "A","A","B", A maps to 2 and B to 4.
            for (int i = 0; i < areasList.size(); i++) {

                String currentStr = areasList.get(i).getNameFirst();
                String previousStr;
                if (i - 1 >= 0) {
                    previousStr = areasList.get(i - 1).getNameFirst();

                } else {
                    previousStr = " ";
                }
                if (!currentStr.equals(previousStr)) {

                    firstStr.add(areasList.get(i).getNameFirst());
                    barKey.put(areasList.get(i).getNameFirst(), cityLv.getHeaderViewsCount() + i);
                }
            }

            // Two fixed entries go to the front, mapping to positions 0 and 1, ahead of the letter
            // groups.
            firstStr.add(0, "@");
            barKey.put("@", 0);
            firstStr.add(1, "热");
            barKey.put("热", 1);

            if (firstStr.size() > 0) {
                barView.setBar(firstStr);
                barView.invalidate();
            }
            // The listener is replaced on every rebuild, so it always reads the current barKey.
            barView.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String letter) {
                    cityLv.setSelection(barKey.get(letter));
                }
            });

        }
    }

    //定位
    public void location() {
        // On success the coordinates and address go to the shared App instance, the city is shown
        // and kept for the location row, and the location service is stopped. On failure a dialog
        // offering the app's settings screen appears only for error code 100 when the request came
        // from the location row.
        XLog.d(TAG, "location");
        LocationService.getInstance().initLocation(this, new LocationService.ILocationCallback() {

            @Override
            public void onLocationSuccess(AMapLocation amapLocation) {
                App.getsInstance().lat = amapLocation.getLatitude();
                App.getsInstance().lng = amapLocation.getLongitude();
                App.getsInstance().address = amapLocation.getAddress();
                cityName = amapLocation.getCity();
                locationTv.setText("定位城市：" + amapLocation.getCity());

                //定位成功后停止定位
                LocationService.getInstance().onDestroy();
            }

            @Override
            public void onLocationFailed(int errorCode, String errorInfo) {
                // Automatic attempts from initData fail silently; only a user-requested attempt
                // explains how to grant permission.
                if (errorCode == 100 && isManual) {
                    XLog.d(TAG, "onLocationFailed :" + errorCode + "::" + errorInfo);
                    UIUtils.alert(CityListAct.this, null, "获取定位信息将使你能快速的找到想要的信息\n设置-权限管理-示例应用",
                            "取消", "去开启", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    UIUtils.dismissAlertDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent localIntent = new Intent();
                                    // NEW_TASK lets the settings screen start as its own task.
                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
//                                        如果api大于等于9，执行系统的方法，否则执行android2.2的方法
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                        localIntent.setAction(Intent.ACTION_VIEW);
                                        localIntent.setClassName("com.android.settings",
                                                "com.android.settings.InstalledAppDetails");
                                        localIntent.putExtra("com.android.settings.ApplicationPkgName",
                                                getPackageName());
                                    }
                                    startActivity(localIntent);
                                    UIUtils.dismissAlertDialog();
                                }
                            });

                }
            }

        });
    }

    //获取热门城市列表
    private void requestHotCityList() {
        UserApi.resetHotCity(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The callback result is cast to List<Areas> unchecked; each successful call adds
                // another header through initHotCity.
                initHotCity((List<Areas>) obj);

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are passed to LocationService before the default handling.
        LocationService.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
