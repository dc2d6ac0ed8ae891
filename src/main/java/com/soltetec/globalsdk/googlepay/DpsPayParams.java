/*
 * Holds every field of one payment order as a mutable bean with getters and setters and no logic
 * of its own. Strings start as "" and numbers as 0, so a new instance reads no nulls until a
 * setter is given one, since setters assign without checks. DpsGlobalPaySPModel stores these
 * objects by dps_trade_no and, when removing, falls back to trade_no, so those two fields identify
 * an order in that queue.
 */
package com.soltetec.globalsdk.googlepay;

public class DpsPayParams {

    /**
     * With empty-string defaults here and below, an unset field and an empty value look the same
     * to readers.
     */
    private String uid="";
    private String access_token="";
    private String google_token="";
    private String google_package="";
    private String google_orrderId="";
    private String role_name="";
    private String role_id="";
    private String server_id="";
    /**
     * Whole-number fields default to 0, so 0 is also what an unset time or amount reads as.
     */
    private int pay_time=0;
    private String pay_type="";
    private int pay_money=0;
    /**
     * Held as a long, unlike the int money fields, so it can go past the int limit of about 2.1
     * billion; toString leaves it out.
     */
    private long priceAmountMicros=0;
    private int game_money=0;
    /**
     * Stored as text while pay_money and game_money are ints, so it keeps whatever string form the
     * caller sets.
     */
    private String real_money="";
    private String money_type="";
    /**
     * Fallback key: DpsGlobalPaySPModel.remove matches on this only when dps_trade_no is not
     * queued.
     */
    private String trade_no="";
    /**
     * Primary key in DpsGlobalPaySPModel; append and addFirst use it to drop an earlier entry with
     * the same value.
     */
    private String dps_trade_no="";
    private String product_name="";
    private String product_desc="";
    private String product_id="";
    private String notify_url="";
    private String extension_info="";
    private String trade_sign="";

    public String getUid() {
        return uid;
    }

    /**
     * Setters assign directly with no null or format check; passing null replaces the "" default.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getGoogle_token() {
        return google_token;
    }

    public void setGoogle_token(String google_token) {
        this.google_token = google_token;
    }

    public String getGoogle_package() {
        return google_package;
    }

    public void setGoogle_package(String google_package) {
        this.google_package = google_package;
    }

    public String getGoogle_orrderId() {
        return google_orrderId;
    }

    public void setGoogle_orrderId(String google_orrderId) {
        this.google_orrderId = google_orrderId;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public int getPay_time() {
        return pay_time;
    }

    /**
     * An int caps at 2,147,483,647, so a caller with a larger time value must narrow it before
     * calling.
     */
    public void setPay_time(int pay_time) {
        this.pay_time = pay_time;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public int getPay_money() {
        return pay_money;
    }

    /**
     * No range check here: zero or negative amounts are stored as given.
     */
    public void setPay_money(int pay_money) {
        this.pay_money = pay_money;
    }

    public int getGame_money() {
        return game_money;
    }

    public void setGame_money(int game_money) {
        this.game_money = game_money;
    }

    public String getReal_money() {
        return real_money;
    }

    public void setReal_money(String real_money) {
        this.real_money = real_money;
    }

    public String getMoney_type() {
        return money_type;
    }

    public void setMoney_type(String money_type) {
        this.money_type = money_type;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public String getDps_trade_no() {
        return dps_trade_no;
    }

    /**
     * Changing this after the object is queued leaves the old key in DpsGlobalPaySPModel, so
     * remove with the new value misses unless trade_no matches a stored key.
     */
    public void setDps_trade_no(String dps_trade_no) {
        this.dps_trade_no = dps_trade_no;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getExtension_info() {
        return extension_info;
    }

    public void setExtension_info(String extension_info) {
        this.extension_info = extension_info;
    }

    public String getTrade_sign() {
        return trade_sign;
    }

    public void setTrade_sign(String trade_sign) {
        this.trade_sign = trade_sign;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /**
     * Accepts any long, including negatives; nothing here relates it to pay_money or real_money.
     */
    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order except priceAmountMicros, including the token and
        // sign strings as stored.
        return "DpsPayParams{" +
                "uid='" + uid + '\'' +
                ", access_token='" + access_token + '\'' +
                ", google_token='" + google_token + '\'' +
                ", google_package='" + google_package + '\'' +
                ", google_orrderId='" + google_orrderId + '\'' +
                ", role_name='" + role_name + '\'' +
                ", role_id='" + role_id + '\'' +
                ", server_id='" + server_id + '\'' +
                ", pay_time=" + pay_time +
                ", pay_type='" + pay_type + '\'' +
                ", pay_money=" + pay_money +
                ", game_money=" + game_money +
                ", real_money='" + real_money + '\'' +
                ", money_type='" + money_type + '\'' +
                ", trade_no='" + trade_no + '\'' +
                ", dps_trade_no='" + dps_trade_no + '\'' +
                ", product_name='" + product_name + '\'' +
                ", product_desc='" + product_desc + '\'' +
                ", product_id='" + product_id + '\'' +
                ", notify_url='" + notify_url + '\'' +
                ", extension_info='" + extension_info + '\'' +
                ", trade_sign='" + trade_sign + '\'' +
                '}';
    }

}
