/*
 * Holds the app's shared constants as static finals with no state. These are the server base
 * address, the endpoint paths used with it, the request and result codes passed between
 * activities, the Message.what codes read by handlers, two keyboard mode values and two distance
 * unit labels. HOST comes from the system property crowdsourcing.host when it is set, and from the
 * built-in default otherwise.
 */
package com.syronia.Crowdsourcing;

/**
 * GET_DATA_SUCCESS, GET_DATA_FAIL and GET_FAIL serve as Message.what values.
 * CertificationActivity's handler shows the message text for GET_DATA_FAIL, a fixed string for
 * GET_FAIL, and only re-enables its image views for GET_DATA_SUCCESS.
 */
public class Constant
    {
        //声音标志
        public static final String SPEECH_ORDER = "com.syronia.Crowdsourcing.speech";

        /**
         * 服务器地址，可由系统属性 crowdsourcing.host 指定
         */
        public static final String HOST = System.getProperty("crowdsourcing.host", "https://app.host.example/");
        /**
         * 登录
         */
        public static final String LOGIN = "crowdinterface/index.php?act=member&op=login";
        /**
         * 获取验证码
         */
        public static final String GETSMSCODE = "crowdinterface/index.php?act=captcha&op=login";

        /**
         * 上传
         */
        public static final String UPLOAD = "crowdinterface/index.php?act=base&op=upload";
        /**
         * 分类
         */
        public static final String CATEGORY = "crowdinterface/index.php?act=category&op=index";
        /**
         * 配置参数
         */
        public static final String CONFIG = "crowdinterface/index.php?act=category&op=config";

        /**
         * 版本
         */
        public static final String VERSION = "crowdinterface/index.php?act=base&op=config";

        /**
         * 我的
         */
        public static final String MEMBER = "crowdinterface/index.php?act=member&op=index";

        /**
         * 我的分类
         */
        public static final String MYCATEGORY = "crowdinterface/index.php?act=category&op=my";

        /**
         * 实时上传经纬度
         */
        public static final String LOCATION = "crowdinterface/index.php?act=realtime&op=location";

        /**
         * 订单列表
         */
        public static final String ORDERS = "crowdinterface/index.php?act=order&op=list";
        /**
         * These order values are strings, not ints, so callers have to compare them with String
         * equality rather than ==.
         */
        public static final String ORDER_WAIT = "30";
        public static final String ORDER_RECEIVED = "40";
        /**
         * Together with RESULT_ORDER_CHANGE_ADD (97), these make a run of distinct codes from 97
         * to 100. A new code must not reuse one of them, or the receiving onActivityResult could
         * not tell the cases apart.
         */
        public static final int GETORDERDEALRESULT = 98;
        public static final int GETCERTIFICATIONRESULT = 99;
        public static final int GETLOGINRESULT = 100;
        

        /**
         * 订单详情
         */
        public static final String ORDERDETAIL = "crowdinterface/index.php?act=order&op=view";

        /**
         * 订单抢单
         */
        public static final String ORDERACCEPT = "crowdinterface/index.php?act=order&op=accept";

        /**
         * 订单确认
         */
        public static final String ORDERCONFIRM = "crowdinterface/index.php?act=order&op=confirm";

        /**
         * 修改经纬度
         */
        public static final String AREASET = "crowdinterface/index.php?act=member&op=area_set";

        /**
         * 身份验证
         */
        public static final String SECURITY = "crowdinterface/index.php?act=member&op=security";

        /*
        * 绑定支付宝
        */
        public static final int GET_BINDALIPAY_REQUESTCODE = 1000;
        /**
         * BindAlipayActivity passes this code to setResult after a successful bind, with the bound
         * account in the "member_alipay" extra. A caller has to test for 999, not RESULT_OK.
         */
        public static final int BINDALIPAY_RESULTCODE = 999;
        
        /**
         * Like every endpoint here, this path has no leading slash, and the default HOST ends with
         * one, so the two join into a full URL without a doubled separator.
         */
        public static final String UPDATE = "crowdinterface/index.php?act=member&op=update";

        public static final String CASH = "crowdinterface/index.php?act=member&op=cash";

        /**
         * 历史订单列表
         */
        public static final String HISTORYORDERS = "crowdinterface/index.php?act=member&op=history_order_list";

        /**
         * This code sits just below GETORDERDEALRESULT (98) and must stay distinct from the other
         * activity result codes.
         */
        public static final int RESULT_ORDER_CHANGE_ADD = 97;

        /**
         * 收入
         */
        public static final String INCOMELIST = "crowdinterface/index.php?act=member&op=income_list";

        /**
         * 信息列表
         */
        public static final String MESSAGELIST = "crowdinterface/index.php?act=member&op=message";

        /**
         * 清空信息
         */
        public static final String CLEARMESSAGE = "crowdinterface/index.php?act=member&op=message_clear";

        /**
         * 信息处理成功
         */
        public static final int GET_DATA_SUCCESS = 0;
        /**
         * 信息处理失败
         */
        public static final int GET_DATA_FAIL = 1;
        /**
         * 操作失败
         */
        public static final int GET_FAIL = 2;

        /**
         * 键盘
         */
        public static final int KEYBOARD_WITHDRAW = 0;
        /**
         * The two keyboard modes are told apart only by their values 0 and 1, so they must stay
         * different.
         */
        public static final int KEYBOARD_BINDALIPAY = 1;

    /**
     * 公里
     */
    public static final String KILOMETER = "公里";

    /**
     * 米
     */
    public static final String METER = "米";
    }
