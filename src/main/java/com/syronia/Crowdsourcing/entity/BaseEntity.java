/*
 * Base's error and message plus a LoginData payload, like LoginEntity.
 */
package com.syronia.Crowdsourcing.entity;

public class BaseEntity extends Base {
    public LoginData data;
}
