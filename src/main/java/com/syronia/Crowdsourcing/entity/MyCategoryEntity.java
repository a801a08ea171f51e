/*
 * Base fields plus a plain list of strings as data.
 */
package com.syronia.Crowdsourcing.entity;

import java.util.List;

/**
 * <p>类描述：我的品类实体类</p>
 */
public class MyCategoryEntity extends Base {
    public List<String> data;
}
