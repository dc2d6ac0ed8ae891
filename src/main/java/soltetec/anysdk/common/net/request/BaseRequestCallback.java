/*
 * VolleyRequestManager.post turns each answer into one of these two calls, with data as JSON text
 * or "".
 */
package soltetec.anysdk.common.net.request;

/**
 * Answer of a channel backend request: the "data" part of a successful answer as a string, or
 * the backend's (or the network's) code and message.
 */
public abstract class BaseRequestCallback {

    public abstract void onSuccessData(String data);

    public abstract void onFailureData(int code, String msg);
}
