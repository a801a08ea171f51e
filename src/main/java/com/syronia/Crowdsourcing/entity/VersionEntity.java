/*
 * Base's error and message fields plus a VersionData payload.
 */
package com.syronia.Crowdsourcing.entity;

/**
 * <p>类描述：检测版本</p>
 */
public class VersionEntity extends Base {
    public VersionData data;
}
