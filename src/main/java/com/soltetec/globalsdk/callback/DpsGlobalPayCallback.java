package com.soltetec.globalsdk.callback;

/**
 * Success passes the dps_trade_no of the order; onFail passes httpCode and error text.
 */
public interface DpsGlobalPayCallback {
    void onSuccess(String dps_trade_no);
    void onFail(int httpCode, String error);
}
