/*
 * Has a single method, so it can be written as a lambda that takes the reply's JSONObject.
 */
package soltetec.anysdk.api.bridge;

import org.json.JSONObject;

/**
 * Receives every reply that the bridge hands to the game side.
 */
public interface DPSBridgeListener {

    void onSuccess(JSONObject jsonObject);
}
