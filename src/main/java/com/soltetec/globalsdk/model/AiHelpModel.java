/*
 * Plain mutable holder that the game fills and passes to SoltetecAiHelp.updateUserInfo, which
 * keeps this same reference rather than a copy, so setter calls made later show up in the next
 * opened conversation.
 */
package com.soltetec.globalsdk.model;

import org.json.JSONObject;

/**
 * The game's role and tags for the customer-service help. userTags is one comma-joined string;
 * customData is the game's own JSON object. Unset fields stay null.
 */
public class AiHelpModel {

    private String roleId;
    private String roleName;
    private String serverId;
    /**
     * Goes into the session's "userTags" key unchanged, with no splitting on commas.
     */
    private String userTags;
    /**
     * Nested as an object under the session's "customData" key.
     */
    private JSONObject customData;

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

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getUserTags() {
        return userTags;
    }

    public void setUserTags(String userTags) {
        this.userTags = userTags;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public void setCustomData(JSONObject customData) {
        this.customData = customData;
    }
}
