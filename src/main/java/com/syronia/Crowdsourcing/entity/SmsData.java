/*
 * Holds a single string field, sck, and nothing else.
 */
package com.syronia.Crowdsourcing.entity;

/**
 * <p>类描述：发送验证码时获取的数据</p>
 */
public class SmsData {
    public String sck;
}
