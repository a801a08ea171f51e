/*
 * One income row of order_sn, add_time and order_amount strings.
 */
package com.syronia.Crowdsourcing.entity;

/**
 * <p>说明：收入实体类</p>
 */
public class IncomeItem {
    public String order_sn;
    public String add_time;
    public String order_amount;
}
