/*
 * The single method receives the whole event already serialised as a JSON string.
 */
package soltetec.anysdk.api.listener;

/**
 * Receives each account event for the game as a JSON string.
 */
public interface AccountCallBackLister {

    void onAccountEventCallBack(String jsonStr);
}
