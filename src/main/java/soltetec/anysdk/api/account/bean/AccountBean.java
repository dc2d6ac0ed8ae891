/*
 * Carries one logged-in account as plain fields with setters. Only loginState, uid, username and
 * token have getters, so the other values can be read only by code that serialises the object. The
 * setter names keep the fields' underscores, e.g. setSdk_id.
 */
package soltetec.anysdk.api.account.bean;

/**
 * The logged-in account that the game receives as playerInfo (serialised field by field).
 */
public class AccountBean {

    private boolean loginState;
    private String uid;
    private String username;
    private String token;
    /**
     * loginType and isNewUser stay 0, and loginState stays false, until they are set; toString
     * shows those defaults.
     */
    private int loginType;
    private int isNewUser;
    private String sdk_id;
    private String app_id;
    private String merchant_id;
    private String ua;
    private String client_app_id;
    private String extension_info;
    private String channel;
    private String packageChannel;

    public boolean isLoginState() {
        return loginState;
    }

    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setIsNewUser(int isNewUser) {
        this.isNewUser = isNewUser;
    }

    public void setSdk_id(String sdk_id) {
        this.sdk_id = sdk_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setClient_app_id(String client_app_id) {
        this.client_app_id = client_app_id;
    }

    public void setExtension_info(String extension_info) {
        this.extension_info = extension_info;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setPackageChannel(String packageChannel) {
        this.packageChannel = packageChannel;
    }

    @Override
    public String toString() {
        // Lists only uid, username, loginType, isNewUser and loginState; the token, ids, ua and
        // channel values are left out.
        return "AccountBean{" +
                "uid='" + uid + '\'' +
                ", username='" + username + '\'' +
                ", loginType=" + loginType +
                ", isNewUser=" + isNewUser +
                ", loginState=" + loginState +
                '}';
    }
}
