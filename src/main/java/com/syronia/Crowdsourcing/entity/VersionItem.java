/*
 * Version, switch and url strings. The JSON key switch maps to mSwitch through SerializedName.
 */
package com.syronia.Crowdsourcing.entity;

import com.google.gson.annotations.SerializedName;

/**
 * <p>类描述：检测版本</p>
 */
public class VersionItem {
    public String version;
    @SerializedName("switch")
    public String mSwitch;
    public String url;
}
