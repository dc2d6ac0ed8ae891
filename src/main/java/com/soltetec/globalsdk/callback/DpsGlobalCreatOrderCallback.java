/*
 * Receives order creation results: the order model, or an HTTP code and reason.
 */
package com.soltetec.globalsdk.callback;

import com.soltetec.globalsdk.model.CreateOrderModel;

public interface DpsGlobalCreatOrderCallback {
    void onSuccess(CreateOrderModel model);
    void onFail(int httpCode, String reason);
}
