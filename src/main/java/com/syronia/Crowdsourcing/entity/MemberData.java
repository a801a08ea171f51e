/*
 * A Serializable set of member profile, counter, location and account fields. Every value, numbers
 * included, is stored as a string.
 */
package com.syronia.Crowdsourcing.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * <p>类描述：用户数据实体类</p>
 */
public class MemberData implements Serializable {
    public String nickname;
    public String avatar;
    public String mobile;
    public String km_count;
    public String order_count;
    public String km_count_today;
    public String order_count_today;
    /**
     * The JSON key long maps onto mlong because long is a Java keyword and cannot name a field.
     */
    @SerializedName("long")
    public String mlong;
    public String lat;
    public String star;
    public String cashed;
    public String available_predeposit;
    public String state;
    public String member_truename;
    public String member_idcard;
    public String member_idnum;
    public String member_alipay;//支付宝
    public String member_idcard_hold;
    public String radius;
    public String income;
}
