/*
 * A count string alongside a list of HistoryOrderItem rows.
 */
package com.syronia.Crowdsourcing.entity;

import java.util.List;

public class HistoryOrderData {
    public String count;
    public List<HistoryOrderItem> list;
}
