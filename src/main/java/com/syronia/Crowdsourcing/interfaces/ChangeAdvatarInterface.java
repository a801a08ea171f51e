/*
 * Two no-argument callbacks, photo and camera, for implementers to handle.
 */
package com.syronia.Crowdsourcing.interfaces;

public interface ChangeAdvatarInterface {
    void photo();

    void camera();
}
