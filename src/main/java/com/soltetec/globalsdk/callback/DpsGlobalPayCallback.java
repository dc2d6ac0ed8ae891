package com.soltetec.globalsdk.callback;

/**
 * Success passes the dps_trade_no of the order; omFail passes httpCode and error text.
 */
public interface DpsGlobalPayCallback {
    void onSuccess(String dps_trade_no);
    void omFail(int httpCode, String error);
}
