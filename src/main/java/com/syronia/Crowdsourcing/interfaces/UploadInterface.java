/*
 * Callback that HttpRequest.upload invokes with the parsed UploadEntity or null, plus the caller's
 * index.
 */
package com.syronia.Crowdsourcing.interfaces;

import com.syronia.Crowdsourcing.entity.UploadEntity;

public interface UploadInterface {
    void getUploadResult(UploadEntity uploadEntity, int index);
}
