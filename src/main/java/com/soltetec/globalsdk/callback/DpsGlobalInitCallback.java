/*
 * Receives init completion, logout notices and the bound user info model.
 */
package com.soltetec.globalsdk.callback;

import com.soltetec.globalsdk.userinfo.DpsUserModel;

public interface DpsGlobalInitCallback {
    void initSuccess();
    void onLogout();
    void queryBindInfo(DpsUserModel model);

}
