/*
 * Base's error and message fields plus a TypeData payload.
 */
package com.syronia.Crowdsourcing.entity;

public class TypeEntity extends Base{
    public TypeData data;
}
