/*
 * Two small pair holders: an int code with a message, and a text with a flag, each read through
 * getters. HomeFragment posts a StringBooleanPair of empty text and true through EventBus when the
 * list's more item is tapped.
 */
package com.melsaria.luckykoi;

public class Tuples {
    public static class  IntStringPair {
        int code;
        String message;

        public IntStringPair(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class StringBooleanPair {
        String text;
        boolean flag;

        public StringBooleanPair(String text, boolean flag) {
            this.text = text;
            this.flag = flag;
        }

        public boolean getFlag() {
            return flag;
        }

        public String getText() {
            return text;
        }
    }
}
