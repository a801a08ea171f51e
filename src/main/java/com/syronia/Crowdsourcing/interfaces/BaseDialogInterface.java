/*
 * Two no-argument callbacks, confirm and cancel, for implementers to handle.
 */
package com.syronia.Crowdsourcing.interfaces;

public interface BaseDialogInterface {
    void confirm();

    void cancel();
}
