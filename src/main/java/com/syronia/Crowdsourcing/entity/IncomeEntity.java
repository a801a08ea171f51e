/*
 * Base's error and message fields plus an IncomeData payload.
 */
package com.syronia.Crowdsourcing.entity;

/**
 * <p>说明：收入实体类</p>
 */
public class IncomeEntity extends Base {
    public IncomeData data;
}
