/*
 * Base's error and message fields plus an OrderDetailData payload.
 */
package com.syronia.Crowdsourcing.entity;

/**
 * <p>类描述：在途中订单详情</p>
 */
public class OrderDetailEntity extends Base{
    public OrderDetailData data;
}
