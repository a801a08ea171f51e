/*
 * Holds one VersionItem each for the ios and android platforms.
 */
package com.syronia.Crowdsourcing.entity;

public class Version {
    public VersionItem ios;
    public VersionItem android;
}
