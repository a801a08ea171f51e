/*
 * Base's error and message fields plus an OrderData payload.
 */
package com.syronia.Crowdsourcing.entity;

/**
 * <p>类描述：可抢订单列表</p>
 */
public class OrderEntity extends Base{
    public OrderData data;
}
