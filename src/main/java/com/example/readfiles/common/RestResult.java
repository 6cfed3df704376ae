/*
 * Holds an endpoint's outcome in one of two shapes: success() carries data with a null message,
 * and fail() carries a message with null data. The private constructor keeps callers to these two
 * shapes. The getters are what a JSON writer reads, giving bodies like
 * {"success":true,"data":"okk","message":null}.
 */
package com.example.readfiles.common;

/**
 * Body of the endpoints that answer with data or a failure message.
 */
public class RestResult {
    private final boolean success;
    private final String data;
    private final String message;

    private RestResult(boolean success, String data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }

    public static RestResult success(String data) {
        return new RestResult(true, data, null);
    }

    public static RestResult fail(String message) {
        return new RestResult(false, null, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
