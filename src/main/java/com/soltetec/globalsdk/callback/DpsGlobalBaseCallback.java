/*
 * Reports an outcome: success with no data, or failure with a message.
 */
package com.soltetec.globalsdk.callback;

public interface DpsGlobalBaseCallback {
    void onSuccess();
    void onFail(String msg);
}
