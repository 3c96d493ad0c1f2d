/*
 * Integer codes for the "protocol" key; interface fields are implicitly static and final.
 */
package kr.co.seltetro.utils;

public interface Protocols {
    public static int TOJAVJA_INFO     = 999;
    public static int PUSH_INFO        = 1000;
    public static int PROMO_INFO       = 1001;
    public static int LEAVE_BREADCRUMB = 1002;
    public static int WIFI_DISCONNECT  = 1003;
}
