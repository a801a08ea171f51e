/*
 * Base's error and message fields plus a LoginData payload.
 */
package com.syronia.Crowdsourcing.entity;

public class LoginEntity extends Base {
    public LoginData data;
}
