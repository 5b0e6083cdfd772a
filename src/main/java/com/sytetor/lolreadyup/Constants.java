/*
 * Declares the distribution versions and picks GOOGLE as default.
 */
package com.sytetor.lolreadyup;

public class Constants {
    public enum Version { GOOGLE, AMAZON, OTHER }

    public static final Version DEFAULT_VERSION = Version.GOOGLE;
}
