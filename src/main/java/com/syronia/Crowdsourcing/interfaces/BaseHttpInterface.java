/*
 * Callback that HttpRequest.setTrades invokes with a BaseEntity or null, plus a result code.
 */
package com.syronia.Crowdsourcing.interfaces;

import com.syronia.Crowdsourcing.entity.BaseEntity;

public interface BaseHttpInterface {
    void getResult(BaseEntity baseEntity, int resultCode);
}
