/*
 * Holds one signed-in user's account record: ids, display name, photo, device id, token,
 * timestamps, which third-party logins are bound, and the login type, game and merchant it belongs
 * to. Every field is a plain get/set pair with no validation, so the object carries whatever
 * callers put in. Being Serializable, it can be written out as a whole, and clone gives an
 * independent copy built field by field.
 */
package com.soltetec.globalsdk.userinfo;

import java.io.Serializable;

public class DpsUserModel implements Serializable {
    private int id;
    /**
     * String fields start as empty strings, so a new instance (and its toString) shows '' rather
     * than null; the setters store null as given if passed one.
     */
    private String aid = "";
    private String thirdUid = "";
    private String userName = "";
    private String photo = "";
    private String devId = "";
    private String token = "";
    /**
     * An int that stays 0 when never set.
     */
    private int createTime;
    /**
     * Typed Object, so any value a caller sets is kept as is; toString prints it through its own
     * toString, or "null" when unset.
     */
    private Object updateTime;
    /**
     * The three bind flags default to false. Their setters drop the "is" prefix that the fields
     * and getters keep.
     */
    private boolean isBindFacebook;
    private boolean isBindAppale;
    private boolean isBindGoogle;
    private String loginType = "";
    private String gameId = "";
    private String merchantId = "";

    @Override
    public DpsUserModel clone() {
        DpsUserModel model = new DpsUserModel();
        model.setId(this.getId());
        model.setDevId(this.getDevId());
        model.setAid(this.getAid());
        model.setToken(this.getToken());
        model.setLoginType(this.getLoginType());
        model.setCreateTime(this.getCreateTime());
        model.setUpdateTime(this.getUpdateTime());
        model.setBindFacebook(this.isBindFacebook());
        model.setBindAppale(this.isBindAppale());
        model.setBindGoogle(this.isBindGoogle());
        model.setGameId(this.getGameId());
        model.setMerchantId(this.getMerchantId());
        model.setUserName(this.getUserName());
        model.setPhoto(this.getPhoto());
        model.setThirdUid(this.getThirdUid());

        return model;
    }

    public String getAid() {
        return aid;
    }

    public int getCreateTime() {
        return createTime;
    }

    public String getDevId() {
        return devId;
    }

    public String getGameId() {
        return gameId;
    }

    public int getId() {
        return id;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getPhoto() {
        return photo;
    }

    public String getThirdUid() {
        return thirdUid;
    }

    public String getToken() {
        return token;
    }

    public Object getUpdateTime() {
        return updateTime;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isBindAppale() {
        return isBindAppale;
    }

    public boolean isBindFacebook() {
        return isBindFacebook;
    }

    public boolean isBindGoogle() {
        return isBindGoogle;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setBindAppale(boolean bindAppale) {
        isBindAppale = bindAppale;
    }

    public void setBindFacebook(boolean bindFacebook) {
        isBindFacebook = bindFacebook;
    }

    public void setBindGoogle(boolean bindGoogle) {
        isBindGoogle = bindGoogle;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setThirdUid(String thirdUid) {
        this.thirdUid = thirdUid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUpdateTime(Object updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Puts string fields in single quotes and prints numbers, flags and updateTime bare; every
        // field, the token included, appears in the result.
        return "DpsUserModel{" +
                "id=" + id +
                ", aid='" + aid + '\'' +
                ", thirdUid='" + thirdUid + '\'' +
                ", userName='" + userName + '\'' +
                ", photo='" + photo + '\'' +
                ", devId='" + devId + '\'' +
                ", token='" + token + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", isBindFacebook=" + isBindFacebook +
                ", isBindAppale=" + isBindAppale +
                ", isBindGoogle=" + isBindGoogle +
                ", loginType='" + loginType + '\'' +
                ", gameId='" + gameId + '\'' +
                ", merchantId='" + merchantId + '\'' +
                '}';
    }
}
