/*
 * Base fields plus a list of strings, the same shape as MyCategoryEntity.
 */
package com.syronia.Crowdsourcing.entity;

import java.util.List;

public class SetTypeEntity extends Base {
    public List<String> data;
}
