package com.soltetec.globalsdk.callback;

/**
 * Success passes a single string, with the same parameter name as DpsGlobalTranslateCallback.
 */
public interface DpsGlobalScoreCallback {
     void onSuccess(String translation);
    void onFail(String errorMsg);
}
