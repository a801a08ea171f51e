/*
 * Bundles the Version pair and the Umeng key pairs together.
 */
package com.syronia.Crowdsourcing.entity;

/**
 * <p>类描述：检测版本</p>
 */
public class VersionData {
    public Version version;
    public Umeng umeng;
}
