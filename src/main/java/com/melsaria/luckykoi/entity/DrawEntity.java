package com.melsaria.luckykoi.entity;

/**
 * One prize of the draw wheel: its code (0 for none) and the text shown for it.
 */
public class DrawEntity {

    private int code;
    private String result;

    public DrawEntity(int code, String result) {
        this.code = code;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }
}
