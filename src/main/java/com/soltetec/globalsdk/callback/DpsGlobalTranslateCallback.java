/*
 * Delivers a translated string on success or an error message on failure.
 */
package com.soltetec.globalsdk.callback;

public interface DpsGlobalTranslateCallback {
    void onSuccess(String translation);
    void onFail(String errorMsg);
}
