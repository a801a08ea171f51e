/*
 * Static helpers that put each server call's form parameters into an ApiParams and hand them to
 * OKVolley, together with the caller's ApiRespHandler, which receives the response. Most calls
 * post without caching to Constant.HOST plus an endpoint constant. getCategoryList and
 * checkVersion are parameterless GETs, and dealOrder posts to a full URL supplied by the caller.
 * Many calls read the member id and token from static fields on App at the moment they are called,
 * so those fields must already hold the logged-in member's values. getOrders and getOrderDetail
 * also attach coordinates from App.memberInfo when it is present.
 */
package com.syronia.Crowdsourcing.net;

import android.text.TextUtils;
import android.util.Log;

import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.Constant;

public class ApiClient {

    /**
     * Used only by the log line in login.
     */
    private static String TAG = "Apiclient";

    /**
     * 获取短信验证码
     **/
    public static void getSmsCode(String phoneNumber, ApiRespHandler handler) {
        ApiParams params = new ApiParams("phone", phoneNumber);

        OKVolley.postWithoutCache(Constant.HOST + Constant.GETSMSCODE, params,
                handler);
    }

    /**
     * 用户登录
     **/
    public static void login(String username, String code, String sck, String channel, ApiRespHandler handler) {
        ApiParams params = new ApiParams("username", username);
        params.with("captcha", code);
        params.with("sck", sck);
        // channel is optional. It is left out entirely when null or empty, because
        // TextUtils.isEmpty treats both the same, so the server never receives an empty channel
        // value.
        if (!TextUtils.isEmpty(channel)) {
            params.with("channel", channel);
        }
        // Logs at error level on every login attempt, without the username or code.
        Log.e(TAG, "login");
        OKVolley.postWithoutCache(Constant.HOST + Constant.LOGIN, params,
                handler);
    }

    /**
     * 分类列表
     **/
    public static void getCategoryList(ApiRespHandler handler) {

        OKVolley.getWithoutCache(Constant.HOST + Constant.CATEGORY, handler);
    }

    /**
     * 获取我的业务信息
     **/
    public static void getMyCategoryList(ApiRespHandler handler) {
        // Sends only member_id, with no token, unlike getMemberInfo.
        ApiParams params = new ApiParams("member_id", App.member_id);

        OKVolley.postWithoutCache(Constant.HOST + Constant.MYCATEGORY, params,
                handler);
    }

    /**
     * 获取当前接单员信息
     **/
    public static void getMemberInfo(ApiRespHandler handler) {
        ApiParams params = new ApiParams("member_id", App.member_id);
        params.with("token", App.token);

        OKVolley.postWithoutCache(Constant.HOST + Constant.MEMBER, params,
                handler);
    }

    /**
     * 获取消息列表
     **/
    public static void getNewsList(ApiRespHandler handler) {
        ApiParams params = new ApiParams("member_id", App.member_id);
        params.with("token", App.token);

        OKVolley.postWithoutCache(Constant.HOST + Constant.MESSAGELIST, params,
                handler);
    }

    /**
     * 订单列表
     **/
    public static void getOrders(String way, String amount, String page, ApiRespHandler handler) {
        ApiParams params = new ApiParams("member_id", App.member_id);
        // way is sent under the key "type", amount as "per" and page as "page". All three are
        // strings, so the caller formats numbers itself, for example per "10" and page "1".
        params.put("type", way);
        params.put("per", amount);
        params.put("page", page);
        // Coordinates are optional. When memberInfo is null nothing is added. Otherwise mlong and
        // lat are each added only when non-empty, independently of each other, so a request can
        // carry long without lat.
        if (App.memberInfo != null) {
            if (!TextUtils.isEmpty(App.memberInfo.mlong)) {
                params.put("long", App.memberInfo.mlong);
            }
            if (!TextUtils.isEmpty(App.memberInfo.lat)) {
                params.put("lat", App.memberInfo.lat);
            }
        }

        OKVolley.postWithoutCache(Constant.HOST + Constant.ORDERS, params,
                handler);
    }

    /**
     * 获取订单详情
     **/
    public static void getOrderDetail(String id, ApiRespHandler handler) {
        ApiParams params = new ApiParams("order_id", id);
        // Uses the same optional-coordinate rule as getOrders.
        if (App.memberInfo != null) {
            if (!TextUtils.isEmpty(App.memberInfo.mlong)) {
                params.put("long", App.memberInfo.mlong);
            }
            if (!TextUtils.isEmpty(App.memberInfo.lat)) {
                params.put("lat", App.memberInfo.lat);
            }
        }

        OKVolley.postWithoutCache(Constant.HOST + Constant.ORDERDETAIL, params,
                handler);
    }

    /**
     * 订单处理
     **/
    public static void dealOrder(String id, String url, ApiRespHandler handler) {
        ApiParams params = new ApiParams("order_id", id);
        // The URL is not prefixed with Constant.HOST, so url must be a complete address. This lets
        // one method post to different order endpoints.
        params.put("member_id", App.member_id);

        OKVolley.postWithoutCache(url, params, handler);
    }

    /**
     * 获取历史订单
     **/
    public static void getHistoryOrders(String amount, String page, ApiRespHandler handler) {
        ApiParams params = new ApiParams("per", amount);
        params.put("member_id", App.member_id);
        // History requests send the token, whereas getIncomeList pages the same way but sends no
        // token.
        params.put("token", App.token);
        params.put("page", page);

        OKVolley.postWithoutCache(Constant.HOST + Constant.HISTORYORDERS,
                params, handler);
    }

    /**
     * 获取历史收入
     **/
    public static void getIncomeList(String type, String amount, String page, ApiRespHandler handler) {
        ApiParams params = new ApiParams("per", amount);
        params.put("member_id", App.member_id);
        params.put("type", type);
        params.put("page", page);

        OKVolley.postWithoutCache(Constant.HOST + Constant.INCOMELIST, params,
                handler);
    }

    /**
     * 提现
     **/
    public static void withdrawal(String money, ApiRespHandler handler) {
        // money is forwarded as the caller's string exactly as given, with no formatting or
        // validation here.
        ApiParams params = new ApiParams("money", money);
        params.put("member_id", App.member_id);
        params.put("token", App.token);

        OKVolley.postWithoutCache(Constant.HOST + Constant.CASH, params,
                handler);
    }

    /**
     * 区域设置
     **/
    public static void areaSet(String lon, String lat, String radius, ApiRespHandler handler) {
        ApiParams params = new ApiParams("member_id", App.member_id);
        params.put("token", App.token);
        // lon goes under the key "long". radius is passed through as a string.
        params.put("long", lon);
        params.put("lat", lat);
        params.put("radius", radius);

        OKVolley.postWithoutCache(Constant.HOST + Constant.AREASET, params,
                handler);
    }

    /**
     * 修改支付信息
     **/
    public static void bindAlipay(String number, ApiRespHandler handler) {
        // Posts to the same UPDATE endpoint that HttpRequest.uploadAdvatar uses, sending
        // member_alipay instead of an avatar file.
        ApiParams params = new ApiParams("member_alipay", number);
        params.put("member_id", App.member_id);

        OKVolley.postWithoutCache(Constant.HOST + Constant.UPDATE, params,
                handler);
    }

    /**
     * 上传定位
     **/
    public static void getLocationFrequence(String lon, String lat, ApiRespHandler handler) {
        // Sends the given coordinates to LOCATION. Only member_id, long and lat are posted.
        ApiParams params = new ApiParams("member_id", App.member_id);
        params.put("long", lon);
        params.put("lat", lat);

        OKVolley.postWithoutCache(Constant.HOST + Constant.LOCATION, params,
                handler);
    }

    /**
     * 检查版本更新
     **/
    public static void checkVersion(ApiRespHandler handler) {

        OKVolley.getWithoutCache(Constant.HOST + Constant.VERSION, handler);
    }

    /**
     * 信息清零
     **/
    public static void clearMessage(ApiRespHandler handler) {
        // Sends only member_id, with no token.
        ApiParams params = new ApiParams("member_id", App.member_id);

        OKVolley.postWithoutCache(Constant.HOST + Constant.CLEARMESSAGE, params,
                handler);
    }

    /**
     * 用户安全认证
     **/
    public static void security(String name, String cardNum, String front, String back, ApiRespHandler handler) {
        ApiParams params = new ApiParams("member_id", App.member_id);
        params.with("true_name", name);
        params.with("member_idnum", cardNum);
        // front is sent under member_idcard and back under member_idcard_hold. Both are plain
        // strings added as form values.
        params.with("member_idcard", front);
        params.with("member_idcard_hold", back);

        OKVolley.postWithoutCache(Constant.HOST + Constant.SECURITY, params,
                handler);
    }
}
