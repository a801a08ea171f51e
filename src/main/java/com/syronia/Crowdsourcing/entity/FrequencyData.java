/*
 * Holds a single frequency value, kept as a string.
 */
package com.syronia.Crowdsourcing.entity;

public class FrequencyData {
    public String frequency;
}
