/*
 * Base's error and message fields plus a HistoryOrderData payload.
 */
package com.syronia.Crowdsourcing.entity;

public class HistoryOrderEntity extends Base {
    public HistoryOrderData data;
}
