/*
 * getData returns the live list rather than a copy, so a caller's changes alter this instance's
 * aids.
 */
package com.soltetec.globalsdk.model;

import java.util.ArrayList;

/**
 * Wrapper for the aids known for this device. data starts as an empty list, so a fresh instance
 * or an answer without data reads as no aids.
 */
public class DeviceUidList {

    private ArrayList<String> data = new ArrayList<>();

    public ArrayList<String> getData() {
        return data;
    }
}
