/*
 * One goods line of name, price, num and image strings.
 */
package com.syronia.Crowdsourcing.entity;

public class GoodItem {
    public String goods_name;
    public String goods_price;
    public String goods_num;
    public String goods_image;
}
