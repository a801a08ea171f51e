/*
 * An id and name pair, both kept as strings.
 */
package com.syronia.Crowdsourcing.entity;

public class TypeItem {
    public String id;
    public String name;
}
