/*
 * Receives login results: the user model on login or account switch, or a failure message.
 */
package com.soltetec.globalsdk.callback;

import com.soltetec.globalsdk.userinfo.DpsUserModel;

public interface DpsGlobalLoginCallback {

    void onLoginSuccess(DpsUserModel userModel);

    void onSwitchSuccess(DpsUserModel userModel);
    void onLoginFail(String msg);
}
