/*
 * Base's error and message fields plus a FrequencyData payload.
 */
package com.syronia.Crowdsourcing.entity;

public class FrequencyEntity extends Base {
    public FrequencyData data;
}
