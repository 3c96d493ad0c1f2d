/*
 * Stand-in for the Kakao Game SDK's result: a code (200 is success), a message and the content.
 */
package com.kakaogame;

public class KGResult<T> {
    public static final int SUCCESS = 200;
    public static final int NOT_AUTHORIZED = 401;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int NETWORK_FAILURE = 1001;
    public static final int USER_CANCELED = 9001;

    private final int code;
    private final String message;
    private final T content;

    private KGResult(int code, String message, T content) {
        this.code = code;
        this.message = message;
        this.content = content;
    }

    public static <T> KGResult<T> getSuccessResult(T content) {
        return new KGResult<>(SUCCESS, "Success", content);
    }

    public static <T> KGResult<T> getResult(int code, String message) {
        return new KGResult<>(code, message, null);
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "KGResult(" + code + ", " + message + ")";
    }
}
