/*
 * onOrderId receives the created order's id; the other four report how the payment ended.
 */
package soltetec.anysdk.api.listener;

/**
 * Steps of one payment: order created, paid, completed, failed or cancelled.
 */
public interface PurchaseCallBackListener {

    void onOrderId(String orderId);

    void onSuccess();

    void onComplete();

    void onFailure(int error, String msg);

    void onCancel();
}
