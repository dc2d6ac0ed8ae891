/*
 * Offers a lazily created singleton whose one method posts the order fields to the backend address
 * held in AnyConfig. It turns the reply into a map for the caller's listener. The URL is read at
 * call time, so AnyConfig must be initialised before an order is created.
 */
package soltetec.anysdk.api.purchase;

import android.app.Activity;

import soltetec.anysdk.api.config.AnyConfig;
import soltetec.anysdk.common.base.utils.JsonUtils;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;
import soltetec.anysdk.common.net.request.BaseRequestCallback;
import soltetec.anysdk.common.net.request.VolleyRequestManager;

import java.util.HashMap;

/**
 * Creates the order of a payment at the channel's backend (anySdkUrl + "/order/create/").
 */
public class PurchaseManager {

    private static volatile PurchaseManager INSTANCE = null;

    private PurchaseManager() {
    }

    /**
     * Double-checked locking: the volatile field lets readers see a fully built instance. The
     * second null check inside the lock stops two threads from each creating one.
     */
    public static PurchaseManager getInstance() {
        if (INSTANCE == null) {
            synchronized (PurchaseManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PurchaseManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Posts the order fields; the answer's data (the order, with its orderId) reaches onSuccess as
     * a map, a refusal or network error reaches onFailure with its code and message.
     */
    public void createOrderId(Activity activity, HashMap<String, Object> orderMap, final DPSCallBackListener listener) {
        new VolleyRequestManager().post(AnyConfig.getAnySdkUrl() + "/order/create/", orderMap, new BaseRequestCallback() {
            @Override
            public void onSuccessData(String data) {
                listener.onSuccess(JsonUtils.jsonStrToMap(data));
            }

            @Override
            public void onFailureData(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }
}
