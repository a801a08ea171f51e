/*
 * Base's error and message fields plus an SmsData payload.
 */
package com.syronia.Crowdsourcing.entity;

public class SmsEntity extends Base{
    public SmsData data;
}
