/*
 * Checked exception carrying a message for the user and an optional HTTP status; the one-argument
 * constructor sets the code to 0.
 */
package com.ixtalor.sdk.core.ex;

/**
 * HTTP 或服务端错误，message 可直接展示给用户。
 */
public class HttpException extends Exception {
    private final int code;

    public HttpException(String message) {
        this(0, message);
    }

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    /** HTTP 状态码，未知时为 0 */
    public int getCode() {
        return code;
    }
}
