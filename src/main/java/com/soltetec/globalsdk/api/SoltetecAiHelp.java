/*
 * Keeps the customer-service help state in one lazily created singleton and turns it into a
 * conversation session on request. initAiHelp must run first, because it sets the flag that
 * openAIHelpElva checks and takes the language from the SDK's current language. Between opens,
 * updateLanguage replaces the language, and updateUserInfo and resetUserInfo replace the game's
 * role model. Each openAIHelpElva call reads the stored account and the current model afresh,
 * merges them with the language into one JSON session and writes that session to the log.
 */
package com.soltetec.globalsdk.api;

import android.app.Activity;
import android.text.TextUtils;

import com.soltetec.globalsdk.model.AiHelpModel;
import com.soltetec.globalsdk.userinfo.DpsUserModel;
import com.soltetec.globalsdk.utils.DpsUtil;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;
import sdk.internal.core.user.UserStore;

/**
 * The SDK's side of the customer-service help (the "Elva" conversation): it keeps the help's
 * language (the SDK language in the help's form, DpsUtil.toAiHelplanguage) and the game's role
 * and tags, and opens the conversation for the current stored account with them.
 *
 * The customer-service service itself is not part of this build: it is a plain stand-in. Opening
 * the conversation shows nothing; the session that the service would get is written to the log.
 * As with the real service, nothing opens before initAiHelp.
 */
public class SoltetecAiHelp {

    private static SoltetecAiHelp instance;
    private boolean initialized;
    private String language;
    private AiHelpModel userInfo;

    private SoltetecAiHelp() {
    }

    /**
     * Synchronized, so threads calling at the same moment on first use still share one instance.
     */
    public static synchronized SoltetecAiHelp getInstance() {
        if (instance == null) {
            instance = new SoltetecAiHelp();
        }
        return instance;
    }

    public void initAiHelp(Activity activity) {
        language = DpsUtil.toAiHelplanguage(SoltetecApi.getInstance().getSdkLanguage());
        initialized = true;
        Logger.debug("AIHelp initialised, language " + language);
    }

    /**
     * Works before initAiHelp too, but initAiHelp then overwrites the result with the SDK's own
     * language.
     */
    public void updateLanguage(String sdkLanguage) {
        language = DpsUtil.toAiHelplanguage(sdkLanguage);
    }

    public void updateUserInfo(AiHelpModel model) {
        userInfo = model;
    }

    /**
     * Forgets the role and tags of the account that logged out.
     */
    public void resetUserInfo() {
        userInfo = null;
    }

    public void openAIHelpElva() {
        if (!initialized) {
            Logger.warn("AIHelp not initialised, conversation not opened");
            return;
        }
        JSONObject session = new JSONObject();
        try {
            DpsUserModel user = UserStore.getInstance().getUser(0);
            if (user != null) {
                session.put("userId", user.getAid());
                // TextUtils.isEmpty covers both null and "", so a user without a name shows under
                // its aid.
                session.put("userName", TextUtils.isEmpty(user.getUserName()) ? user.getAid() : user.getUserName());
            }
            // With no model, or after resetUserInfo, the session carries no role fields; a null
            // field inside a model leaves its key out, since org.json's put removes a key given
            // null.
            if (userInfo != null) {
                session.put("roleId", userInfo.getRoleId());
                session.put("roleName", userInfo.getRoleName());
                session.put("serverId", userInfo.getServerId());
                session.put("userTags", userInfo.getUserTags());
                session.put("customData", userInfo.getCustomData());
            }
            session.put("language", language);
        } catch (JSONException e) {
            Logger.warn("AIHelp session: " + e);
        }
        // The service stand-in: the conversation it would show.
        Logger.debug("AIHelp conversation: " + session);
    }
}
