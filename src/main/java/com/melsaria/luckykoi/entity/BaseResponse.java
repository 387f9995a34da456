package com.melsaria.luckykoi.entity;

/**
 * The envelope of every backend answer: status, message and the payload in data.
 */
public class BaseResponse<T> {

    // The status the backend sends on success.
    public static final int SUCCESS = 200;

    private int status;
    private String message;
    private T data;

    public boolean isSuccess() {
        return status == SUCCESS;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
