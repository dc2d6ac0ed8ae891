/*
 * Gathers one order's fields from the game through plain getters and setters, with no checks. The
 * amounts and the time are ints; every other field is a string that stays null until set. appId,
 * merchantId, uid, roleLevel and serverName have setters only, so code that reads the order has to
 * take them from the fields themselves.
 */
package soltetec.anysdk.api.purchase.bean;

/**
 * One payment request from the game. Its fields, by these names, are the order fields that are sent
 * to the channel's backend.
 */
public class PayParams {

    /**
     * The caller sets appId and merchantId; they are not filled from AnyConfig here.
     */
    private String appId;
    private String merchantId;
    private String productName;
    private String productDesc;
    private String productId;
    /**
     * payMoney, payTime and gameMoney default to 0 when unset and, being ints, can hold at most
     * 2147483647.
     */
    private int payMoney;
    private int payTime;
    private int gameMoney;
    private String uid;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    /**
     * notifyUrl and extensionInfo are stored exactly as given and passed on unchanged.
     */
    private String notifyUrl;
    private String extensionInfo;
    /**
     * tradeNo and sign are stored as given; nothing here computes or checks the signature.
     */
    private String tradeNo;
    private String sign;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(int payMoney) {
        this.payMoney = payMoney;
    }

    public int getPayTime() {
        return payTime;
    }

    public void setPayTime(int payTime) {
        this.payTime = payTime;
    }

    public int getGameMoney() {
        return gameMoney;
    }

    public void setGameMoney(int gameMoney) {
        this.gameMoney = gameMoney;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getExtensionInfo() {
        return extensionInfo;
    }

    public void setExtensionInfo(String extensionInfo) {
        this.extensionInfo = extensionInfo;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
