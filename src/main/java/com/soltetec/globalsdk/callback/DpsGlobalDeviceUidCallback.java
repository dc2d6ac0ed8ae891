/*
 * Reports a device uid lookup with three outcomes: no uid, the uid, or failure.
 */
package com.soltetec.globalsdk.callback;

public interface DpsGlobalDeviceUidCallback {
    void onNullUid();
    void onGetSuccess(String uid);
    void onGetFail(String msg);
}
