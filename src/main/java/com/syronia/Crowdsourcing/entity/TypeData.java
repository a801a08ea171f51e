/*
 * Two separate TypeItem lists, services and goods.
 */
package com.syronia.Crowdsourcing.entity;

import java.util.List;

public class TypeData {
    public List<TypeItem> services; //门店
    public List<TypeItem> goods; //个人
}
