/*
 * Sends every backend request through one lazily built Volley queue shared by all instances, and
 * reduces each JSON answer to a BaseRequestCallback call: success with the data text, or failure
 * with a code and message.
 */
package soltetec.anysdk.common.net.request;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;

import soltetec.anysdk.common.base.utils.LogUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Requests to the channel's backend through Volley. A request's parameters go as a JSON body; the
 * backend answers {code, msg, data}, code 1 meaning success. Answers arrive on the main thread.
 */
public class VolleyRequestManager {

    private static final String TAG = "VolleyRequestManager";

    private static final int CODE_SUCCESS = 1;

    private static RequestQueue sRequestQueue;

    private static synchronized RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            // NoCache means no answer is reused from a cache; the queue is built on HurlStack
            // directly, so it needs no Context, and it is started once for the process.
            sRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            sRequestQueue.start();
        }
        return sRequestQueue;
    }

    /**
     * Code 1 hands the answer's data (its JSON text) to onSuccessData; another code hands code and
     * msg to onFailureData, as does a network error (its HTTP status, or -1 without one).
     */
    public void post(String url, Map<String, ?> params, final BaseRequestCallback callback) {
        LogUtils.debug_d(TAG, "post " + url);
        // The params map becomes the JSON body as it is, so nested maps and lists reach the
        // backend in JSON form.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A missing or non-numeric code reads as -1 and goes to onFailureData,
                        // like any code other than 1.
                        int code = response.optInt("code", -1);
                        if (code == CODE_SUCCESS) {
                            Object data = response.opt("data");
                            // data is passed as its JSON text, so {"code":1,"data":{"uid":"7"}}
                            // gives {"uid":"7"}, while an absent or null data gives "".
                            callback.onSuccessData(data == null || data == JSONObject.NULL ? "" : data.toString());
                        } else {
                            callback.onFailureData(code, response.optString("msg"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Without an HTTP answer, as on a timeout or no connection, the code is
                        // -1; a null error message arrives as the text "null".
                        int status = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                        LogUtils.e(TAG, "post " + url + " failed: " + error);
                        callback.onFailureData(status, String.valueOf(error.getMessage()));
                    }
                });
        getRequestQueue().add(request);
    }
}
