/*
 * Holds token, member_id and state, all kept as plain strings.
 */
package com.syronia.Crowdsourcing.entity;

public class LoginData {
    public String token;
    public String member_id;
    public String state;
}
