/*
 * onSuccess hands over an AccountBean; onFailure gives only an int code and its text.
 */
package soltetec.anysdk.api.account.bean;

/**
 * Result of a login or switch: the logged-in account, or a code and message.
 */
public interface AccountBeanCallBackListener {

    void onSuccess(AccountBean loginInfo);

    void onFailure(int error, String msg);
}
