/*
 * Stand-in for the Kakao Game SDK's version constant, read by the Kakao channel plug-in.
 */
package com.kakaogame.version;

public class SDKVersion {
    public static final String version = "3.14.8";
}
