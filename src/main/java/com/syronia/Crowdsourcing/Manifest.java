/*
 * Keeps the custom JPush message permission name as a string constant.
 */
package com.syronia.Crowdsourcing;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.syronia.Crowdsourcing.permission.JPUSH_MESSAGE";
    }
}
