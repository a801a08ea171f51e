/*
 * Base's error and message fields plus a MemberData payload.
 */
package com.syronia.Crowdsourcing.entity;

public class MemberEntity extends Base {
    public MemberData data;
}
