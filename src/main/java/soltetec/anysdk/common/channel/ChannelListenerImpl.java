/*
 * Wraps listener calls so that a missing listener is ignored rather than thrown on.
 */
package soltetec.anysdk.common.channel;

import soltetec.anysdk.common.interfaces.DPSCallBackListener;

import java.util.HashMap;

/**
 * SDK监听回调
 */

public class ChannelListenerImpl {


    /**
     * With a null listener the result is dropped silently.
     */
    public void handleOnSuccess(DPSCallBackListener callbackListener, HashMap<String, Object> mapParams) {
        if (callbackListener != null) { 
            callbackListener.onSuccess(mapParams);
        }
    }

    public void handleOnFailure(DPSCallBackListener callbackListener, int code, String msg) {
        if (callbackListener != null) {
            callbackListener.onFailure(code, msg);
        }
    }
}
