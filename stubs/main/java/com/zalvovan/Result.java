/*
 * Stand-in for the maker SDK's result object: a domain, a code (0 is success), a detail code and a
 * message. Its field names go over the wire as Gson JSON to the native game.
 */
package com.zalvovan;

public class Result {
    public static final String DEFAULT_DOMAIN = "ZALVOVAN_DOMAIN";

    private String domain;
    private int code;
    private int detailCode;
    private String message;

    public Result(int code, String message) {
        this(DEFAULT_DOMAIN, code, code, message);
    }

    public Result(int code, int detailCode, String message) {
        this(DEFAULT_DOMAIN, code, detailCode, message);
    }

    public Result(String domain, int code, String message) {
        this(domain, code, code, message);
    }

    public Result(String domain, int code, int detailCode, String message) {
        this.domain = domain;
        this.code = code;
        this.detailCode = detailCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Result(" + domain + ", " + code + ", " + detailCode + ", " + message + ")";
    }
}
