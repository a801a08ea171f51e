/*
 * Draws a courier's stored position and a delivery address on a 2D map and asks the map service
 * for a riding route between them. processLogic takes the address and its coordinates from the
 * intent extras "address", "lat" and "long", and the start from App.memberInfo. It places two
 * markers and centres on the address before it starts the search. The answer arrives
 * asynchronously in onRideRouteSearched, which draws the first path, fits the camera to it and
 * shows its distance and time, or shows a failure text. The activity forwards its own lifecycle
 * calls to the MapView.
 */
package com.syronia.Crowdsourcing.activity;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RideStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.util.MapUtil;

/**
 * Shows the courier's point and the customer's address on the map with the riding route between
 * them.
 */
public class GoodsRouteActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {
    private MapView mapView;
    private AMap aMap;
    private TextView route_address_text;
    private TextView route_info_text;
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_goods_route);
        title_translucent = getViewById(R.id.title_translucent);
        titlebar = getViewById(R.id.titleBar);
        route_address_text = getViewById(R.id.route_address_text);
        route_info_text = getViewById(R.id.route_info_text);
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须调用（activity的生命周期方法）
    }

    @Override
    protected void setListener() {
        titlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                backward();
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        route_address_text.setText(getIntent().getStringExtra("address"));
        // 配送员位置和收货地址
        startPoint = new LatLonPoint(Double.parseDouble(App.memberInfo.lat), Double.parseDouble(App.memberInfo.mlong));
        // The extras must hold lat and long as decimal strings, because Double.parseDouble throws
        // on anything it cannot read.
        endPoint = new LatLonPoint(Double.parseDouble(getIntent().getStringExtra("lat")),
                Double.parseDouble(getIntent().getStringExtra("long")));

        aMap = mapView.getMap();
        // Anchor 0.5, 0.5 centres the courier icon on its point, unlike the default marker used
        // for the address.
        aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_map)))
                .position(MapUtil.convertToLatLng(startPoint)));
        aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker())
                .position(MapUtil.convertToLatLng(endPoint)).title(getIntent().getStringExtra("address")));
        // Zoom 15 on the address holds until the route arrives, when onRideRouteSearched moves the
        // camera to fit the whole route.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MapUtil.convertToLatLng(endPoint), 15));

        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        // The result comes back to onRideRouteSearched on this listener; the bus, drive and walk
        // callbacks stay empty because only a riding route is requested.
        routeSearch.calculateRideRouteAsyn(new RouteSearch.RideRouteQuery(new RouteSearch.FromAndTo(startPoint, endPoint)));
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        // A failure code, a null result or an empty path list leaves the markers as they are and
        // only sets the failure text.
        if (errorCode != AMapException.CODE_AMAP_SUCCESS || result == null || result.getPaths() == null
                || result.getPaths().isEmpty()) {
            route_info_text.setText(R.string.route_ride_fail);
            return;
        }
        // Only the first path returned is drawn and reported.
        RidePath path = result.getPaths().get(0);
        PolylineOptions polylineOptions = new PolylineOptions().width(10).color(Color.rgb(56, 131, 244));
        // The start and end points go around the step polylines so the drawn line begins and ends
        // on the two markers.
        polylineOptions.add(MapUtil.convertToLatLng(startPoint));
        for (RideStep step : path.getSteps()) {
            polylineOptions.addAll(MapUtil.convertArrList(step.getPolyline()));
        }
        polylineOptions.add(MapUtil.convertToLatLng(endPoint));
        aMap.addPolyline(polylineOptions);

        // The bounds take in every point of the line, and the 80-pixel padding keeps its ends and
        // the markers away from the map edge.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLng : polylineOptions.getPoints()) {
            builder.include(latLng);
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 80));

        // MapUtil turns the distance and duration, cast to int, into readable text for the format
        // string.
        route_info_text.setText(getString(R.string.route_ride_info,
                MapUtil.getFriendlyLength((int) path.getDistance()),
                MapUtil.getFriendlyTime((int) path.getDuration())));
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
    }

    /**
     * Each lifecycle call is passed on to the MapView, which the map SDK requires along with the
     * onCreate call in initView.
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
        mapView.onDestroy();
    }
}
