/*
 * Lets the courier view and change their delivery radius on an AMap map. The stored member record
 * supplies a first radius and centre, which are drawn shortly after start. A single location fix
 * then, if permission allows, replaces the centre, redraws, and uploads the position and radius.
 * Picking a radius from the title-bar popup updates currentRange, redraws and uploads again.
 * Drawing goes through checkStartPointIsExistRunnable posted on handler, and uploads go through
 * setSendRange, which lets only one request run at a time.
 */
package com.syronia.Crowdsourcing.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.android.volley.VolleyError;
import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.dialog.SetRangeDialog;
import com.syronia.Crowdsourcing.entity.BaseEntity;
import com.syronia.Crowdsourcing.entity.MemberEntity;
import com.syronia.Crowdsourcing.net.ApiClient;
import com.syronia.Crowdsourcing.net.BBApiRespHandler;
import com.syronia.Crowdsourcing.util.MapUtil;
import com.syronia.Crowdsourcing.util.ToastUtil;
import com.syronia.Crowdsourcing.view.SearchRangePopWindow;

import java.util.Arrays;
import java.util.List;

public class SendRangeActivity extends BaseActivity implements AMapLocationListener, AMap.OnMapClickListener,
        AMap.OnMarkerClickListener, SearchRangePopWindow.SearchRangePopWindowInterface {
    /**
     * Radius in metres, kilometres times 1000: the title shows currentRange / 1000 and the map
     * circle uses the metre value directly.
     */
    private int currentRange = 3 * 1000; //km 包装成准确的值；
    public static final int REGISTER_JPUSH_TAGS = 0;
    public static final int GET_MEMBER_INFORMATION = 1;
    public static final int NO_GET_MEMBER_INFORMATION = 2;
    private static final int MSG_SET_TAGS = 1002;

    /**
     * Created lazily by startLocation and reused, so a retry after a failed fix restarts the same
     * client.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private MapView mapView;
    private AMap aMap;
    private Marker geoMarker;
    /**
     * Map centre; null until set from the member record or a location fix, and the drawing
     * runnable does nothing while it is null.
     */
    private LatLonPoint startPoint;
    private SearchRangePopWindow searchRangePopWindow;
    private SetRangeDialog setDialog;
    /**
     * Kept as strings because they are sent as text to areaSet.
     */
    private String latitude, longitude;
    private final int WRITE_COARSE_LOCATION_REQUEST_CODE = 100;
    /**
     * Set while a permission request is pending, so repeated checks do not open a second system
     * dialog; cleared in onRequestPermissionsResult.
     */
    private boolean isShowPermissionRequestUI = false;
    /**
     * Busy flag for setSendRange: true while an areaSet request is in flight, and reset by each of
     * its three callbacks.
     */
    private boolean uploadData = false;
    /**
     * The first successful upload on this screen shows no toast and leaves App.memberInfo.radius
     * unchanged.
     */
    private boolean isFirstSetSendRange = true;   //是否是第一次进入设置发单范围界面

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_send_range);
        title_translucent = getViewById(R.id.title_translucent);
        titlebar = getViewById(R.id.titleBar);
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须调用（activity的生命周期方法）
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        String[] rangeItems = getResources().getStringArray(R.array.send_range_list_item_string);
        List<String> rangeList = Arrays.asList(rangeItems);
        // The popup lists the range strings from resources and calls back listItemClickListener
        // with the chosen position.
        searchRangePopWindow = new SearchRangePopWindow(this, rangeList, this);

        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.getUiSettings().setAllGesturesEnabled(true);
            aMap.setMyLocationEnabled(true);
        }

        if (App.memberInfo != null) {
            // An empty or "0" radius falls back to 3 km; otherwise the string is parsed as whole
            // kilometres, e.g. "5" gives 5000 metres, and a non-numeric value throws
            // NumberFormatException.
            if (TextUtils.isEmpty(App.memberInfo.radius) || TextUtils.equals("0", App.memberInfo.radius)) {
                currentRange = 3 * 1000;
            } else {
                currentRange = Integer.parseInt(App.memberInfo.radius) * 1000;
            }
            showRange(currentRange / 1000);

            latitude = App.memberInfo.lat;
            longitude = App.memberInfo.mlong;
            // lat and mlong must both parse as doubles, or Double.parseDouble throws.
            startPoint = new LatLonPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));

            // Drawing is deferred to the handler rather than run inline, and uses this stored
            // position until a location fix replaces it.
            handler.postDelayed(checkStartPointIsExistRunnable, 10);
        }

        // Without permission this check opens the request dialog and returns false; location then
        // starts from onRequestPermissionsResult instead.
        if (isGetLocationPermission()) {
            startLocation();
        }
    }

    /**
     * Handler created with the activity on the main thread, so the posted drawing runs there.
     */
    Handler handler = new Handler();

    /**
     * Refreshes the radius from the server; on success both App.memberInfo.radius and currentRange
     * take the new value, so App.memberInfo must be non-null.
     */
    private void getMemeberInfo() {
        ApiClient.getMemberInfo(new BBApiRespHandler<MemberEntity>(this, this, false) {
            @Override
            protected void onSucess(MemberEntity entity) {
                if (entity != null && TextUtils.equals("0", entity.error)) {
                    App.memberInfo.radius = entity.data.radius;
                    currentRange = Integer.parseInt(App.memberInfo.radius) * 1000;
                }
            }
        });
    }


    private Runnable checkStartPointIsExistRunnable = new Runnable() {
        @Override
        public void run() {
            if (startPoint != null) {
                // Zoom is 15 at 1 km, and otherwise 15 minus half the kilometres in integer
                // division: 3 km gives 14, 5 km gives 13, 10 km gives 10.
                if (currentRange == 1 * 1000) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MapUtil.convertToLatLng(startPoint), 15));
                } else {
                    int rangeTemp = currentRange / 1000;
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MapUtil.convertToLatLng(startPoint), 15 - rangeTemp / 2));
                }
                addMarkerAndCircle(startPoint);
            }
        }
    };


    private void showRange(int range) {
        // Shows the radius in kilometres as the title bar's right text, through the kilometre
        // format string.
        titlebar.setRightText(String.format(getString(R.string.kilometre), range));
    }

    @Override
    protected void setListener() {
        titlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                finish();
            }

            @Override
            public void onClickRightCtv() {  //弹出popwindow
                // The popup receives the current radius in metres.
                searchRangePopWindow.showPopupWindowView(titlebar, currentRange);
            }
        });

    }

    /**
     * Returns true at once below Android 6.0, where location permission is granted at install;
     * from 6.0 on it returns whether coarse location is granted, and asks for it only if no
     * request is already pending.
     */
    private boolean isGetLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断当前系统的SDK版本是否大于等于6.0
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {// 没有权限，申请权限。
                if (isShowPermissionRequestUI == false) {
                    isShowPermissionRequestUI = true;
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, WRITE_COARSE_LOCATION_REQUEST_CODE);
                }
                return false;
            } else { //有权限，则获取
                return true;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case WRITE_COARSE_LOCATION_REQUEST_CODE:
                isShowPermissionRequestUI = false;
                // An empty result, as from an interrupted request, counts as denied, so location
                // does not start.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocation();
                }
                break;
        }
    }

    /**
     * The client and its options are built on first use only, with high accuracy and one fix per
     * start; each call asks for a fresh fix through that same client.
     */
    private void startLocation() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //获取一次定位结果
            locationOption.setOnceLocation(true);
            locationClient.setLocationOption(locationOption);
        }
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                // A successful fix replaces the member-record centre, redraws after 200 ms and
                // uploads the new position with the current radius.
                startPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                latitude = String.valueOf(aMapLocation.getLatitude());
                longitude = String.valueOf(aMapLocation.getLongitude());
                //停止定位
                locationClient.onDestroy();
                handler.postDelayed(checkStartPointIsExistRunnable, 200);
                setSendRange();
            } else {
                //定位失败:errCode等于0是定位成功
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                // Each failure logs the code and message under TAG and asks for a new fix straight
                // away.
                Log.e(TAG, "AmapErr" + errText);
                //定位失败后，重新定位
                startLocation();
            }
        }
    }

    /**
     * The MapView is given the activity's resume, pause, save-state and destroy calls, as the map
     * SDK requires.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the map overlays before the MapView is destroyed, and ends a location still
        // being sought.
        aMap.clear();
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    private void addMarkerAndCircle(LatLonPoint point) {
        // Clearing first leaves exactly one marker and one circle on the map after each draw.
        aMap.clear();
        // The marker is centred on the point by the 0.5, 0.5 anchor and uses the icon_map
        // drawable.
        geoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_map)))
                .position(new LatLng(point.getLatitude(), point.getLongitude())));
        // Circle radius is currentRange in metres, with a translucent fill and no outline.
        aMap.addCircle(new CircleOptions().center(new LatLng(point.getLatitude(), point.getLongitude()))
                .radius(currentRange).strokeColor(Color.TRANSPARENT).fillColor(Color.argb(50, 56, 131, 244))
                .strokeWidth(0));
    }

    @Override
    public void listItemClickListener(int position) {
        // position is taken as kilometres, so position 5 becomes 5000 metres; picking the current
        // value does nothing, so there is no redraw or upload.
        if (currentRange != position * 1000) {
            currentRange = position * 1000;
            showRange(currentRange / 1000);
            // The map is cleared at once and redrawn 200 ms later with the new circle.
            aMap.clear();
            handler.postDelayed(checkStartPointIsExistRunnable, 200);
            setSendRange();
        }
    }

    /**
     * Uploads longitude, latitude and the radius in whole kilometres; a call made while an upload
     * is in flight is dropped, not queued.
     */
    private void setSendRange() {
        if (!uploadData) {
            uploadData = true;
            ApiClient.areaSet(longitude, latitude, String.valueOf(currentRange / 1000), new BBApiRespHandler<BaseEntity>(this, this, false) {
                @Override
                protected void onSucess(BaseEntity entity) {
                    if (entity != null && TextUtils.equals("0", entity.error)) {
                        // The first success is silent; later ones show a toast and store the
                        // radius in App.memberInfo.
                        if (isFirstSetSendRange) {
                            isFirstSetSendRange = false;
                        } else {
                            ToastUtil.show(R.string.set_sendrange_success);
                            App.memberInfo.radius = String.valueOf(currentRange / 1000);
                        }

                        // When a dialog exists and is hidden, it is shown and dismissDialog is
                        // called on it, and the radius is stored as well.
                        if (setDialog != null && !setDialog.isShowing()) {
                            setDialog.show();
                            setDialog.dismissDialog();
                            App.memberInfo.radius = String.valueOf(currentRange / 1000);
                        }
                    }
                    // The flag is cleared whatever the reply, so a rejected upload still allows
                    // the next one.
                    uploadData = false;
                }

                @Override
                protected void onFailure(int errorCode, String errorDescription) {
                    uploadData = false;
                }

                @Override
                protected void onNetError(VolleyError error) {
                    uploadData = false;
                }
            });
        }
    }


}
