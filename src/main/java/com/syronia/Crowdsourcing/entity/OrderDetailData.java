package com.syronia.Crowdsourcing.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <p>类描述：在途中订单详情</p>
 */
public class OrderDetailData {
    public String income;// 预计收入
    public String timer;//1=全职  0=兼职
    public String goods_amount; //商品总额
    public String order_amount; //实付金额
    public String distance;//距离
    public String addtime; //下单时间
    public String shippingtime; //被接单的时间戳
    public String shippingtimetostr;//被接单的时间
    public String order_salenumber; //单号
    public String accepttime; //配送员接单时间戳
    public String payment_type; //支付方式 1：现金；2：微信；3：支付宝
    public String subsidy; //补贴
    public String address; //地址
    public String status; //状态
    public String shipping_fee;//运费
    public String contacter;//联系人
    public String phone;//联系电话
    public String arrivedtime;//送达时间
    /**
     * "long" is a Java keyword, so Gson maps that key to mlong. Amounts, times and coordinates are
     * all strings; parse them before doing arithmetic.
     */
    @SerializedName("long")
    public String mlong;
    public String lat;
    public List<GoodItem> goods;
}
