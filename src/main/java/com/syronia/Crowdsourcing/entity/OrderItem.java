package com.syronia.Crowdsourcing.entity;

/**
 * <p>类描述：可抢订单列表</p>
 */
public class OrderItem {
    /**
     * Every value, including ids, amounts and distance, arrives as a string.
     */
    public String order_id;//订单id
    public String order_amount;//总金额
    public String headpic;
    public String timer;//1=全职  0=兼职
    public String payment_type;//支付方式,1：现金，2：微信，3：支付宝
    public String province;//地址 省
    public String city;//地址 市
    public String area;//区
    public String shippingtimetostr;//下单时间
    public String distance;//距离
    public String income;//收益
    public String shippingtime;//用于计算用时
    public String detail;//列表后两个详情
}
