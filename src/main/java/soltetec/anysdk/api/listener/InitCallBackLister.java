/*
 * onFailure carries the channel's int error code and its message text.
 */
package soltetec.anysdk.api.listener;

/**
 * Result of the channel's init.
 */
public interface InitCallBackLister {

    void onSuccess();

    void onFailure(int error, String msg);
}
