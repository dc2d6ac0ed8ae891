/*
 * Read-only holder of one string; this class never assigns data, so it only changes from outside.
 */
package com.soltetec.globalsdk.model;

/**
 * Wrapper for a single string result (a verified trade number, a translation, a device id, a
 * login type); data is null until set.
 */
public class CheckPayModel {

    private String data;

    public String getData() {
        return data;
    }
}
