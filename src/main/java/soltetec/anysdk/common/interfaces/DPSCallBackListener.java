/*
 * Callers implement both methods; which one fires for an operation, and on which thread, is
 * decided by the code that invokes it.
 */
package soltetec.anysdk.common.interfaces;

import java.util.HashMap;

/**
 * Result callback shared by the channel layer: a result map on success, a code and message on
 * failure.
 */
public interface DPSCallBackListener {

    void onSuccess(HashMap<String, Object> mapParams);

    void onFailure(int code, String msg);
}
