/*
 * Count and income as strings, plus a list of IncomeItem rows.
 */
package com.syronia.Crowdsourcing.entity;

import java.util.List;

/**
 * <p>说明：收入实体类</p>
 */
public class IncomeData {
    public String count;
    public String income;
    public List<IncomeItem> list;
}
