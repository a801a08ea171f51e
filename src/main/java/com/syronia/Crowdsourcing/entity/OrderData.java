/*
 * A count string alongside a list of OrderItem rows.
 */
package com.syronia.Crowdsourcing.entity;

import java.util.List;

/**
 * <p>类描述：可抢订单列表</p>
 */
public class OrderData {
    public String count;
    public List<OrderItem> list;
}
