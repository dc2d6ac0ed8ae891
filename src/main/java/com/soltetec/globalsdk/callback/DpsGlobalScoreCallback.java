package com.soltetec.globalsdk.callback;

/**
 * Success passes a single status string.
 */
public interface DpsGlobalScoreCallback {
     void onSuccess(String status);
    void onFail(String errorMsg);
}
