/*
 * Holds one KeyItem per platform, each a key and secret string.
 */
package com.syronia.Crowdsourcing.entity;

/**
 * <p>类描述：推送</p>
 */
public class Umeng {
    public KeyItem ios;
    public KeyItem android;

    class KeyItem{
        public String key;
        public String secret;
    }
}
