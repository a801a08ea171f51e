/*
 * Error and message strings that every Entity class here inherits.
 */
package com.syronia.Crowdsourcing.entity;

public class Base {
    public String error;
    public String message;
}
