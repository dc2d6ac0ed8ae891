/*
 * Read-only holder of one aid, which the class itself never assigns.
 */
package com.soltetec.globalsdk.model;

/**
 * Wrapper for the aid that an exchanged uid moves the stored user to; data is null until set.
 */
public class SwitchUserModel {

    private String data;

    public String getData() {
        return data;
    }
}
