/*
 * Generic read-only envelope with no setters, so code only reads the code, the message and the
 * payload of type T.
 */
package com.soltetec.globalsdk.model;

/**
 * The envelope of every backend answer: {"code": 1, "msg": "...", "data": ...}. Code 1 is success
 * (ApiObserver); data is null when the answer carries none.
 */
public class BaseModel<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
