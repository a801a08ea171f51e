/*
 * Wraps a single category_id string and has no other fields.
 */
package com.syronia.Crowdsourcing.entity;

/**
 * <p>类描述：我的品类实体类</p>
 */
public class MyCategoryItem {
    public String category_id;//按照顺序区分项目,从0开始（0为门店，1为个人）
}
