/*
 * One past order: id, amount, addtime, address and status, as strings.
 */
package com.syronia.Crowdsourcing.entity;

public class HistoryOrderItem {
    public String order_id;
    public String order_amount;
    public String addtime;
    public String address;
    public String status;
}
