/*
 * Holds the user's aid, device id, tokens, login time and cancel status and time, with getters,
 * setters and a toString that prints every field.
 */
package com.soltetec.globalsdk.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure, and adding
 * or changing fields changes it.
 */
public class UserModel implements Serializable {

    /**
     * Every string starts as "" and each number as 0, so a new instance returns non-null,
     * zero-valued fields.
     */
    private String aid = "";
    private String devId = "";
    private String token = "";
    private String loginTime = "";
    private String fcmToken = "";
    private int cancelStatus = 0;
    private long cancelTime = 0L;

    public String getAid() {
        return aid;
    }

    public int getCancelStatus() {
        return cancelStatus;
    }

    public long getCancelTime() {
        return cancelTime;
    }

    public String getDevId() {
        return devId;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public String getToken() {
        return token;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setCancelStatus(int cancelStatus) {
        this.cancelStatus = cancelStatus;
    }

    public void setCancelTime(long cancelTime) {
        this.cancelTime = cancelTime;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Numeric fields are quoted like strings, so a default instance shows cancelStatus='0' and
        // cancelTime='0'.
        return "UserModel{" +
                "aid='" + aid + '\'' +
                ", devId='" + devId + '\'' +
                ", token='" + token + '\'' +
                ", loginTime='" + loginTime + '\'' +
                ", fcmToken='" + fcmToken + '\'' +
                ", cancelStatus='" + cancelStatus + '\'' +
                ", cancelTime='" + cancelTime + '\'' +
                '}';
    }
}
