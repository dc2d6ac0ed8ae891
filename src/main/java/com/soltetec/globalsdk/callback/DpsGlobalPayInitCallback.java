package com.soltetec.globalsdk.callback;

import java.util.HashMap;

/**
 * Init success passes a key-to-value HashMap; onFail passes httpCode and error text.
 */
public interface DpsGlobalPayInitCallback {

    void payInitSuccess(HashMap<String, Object> resultMap);

    void onFail(int httpCode, String error);
}
