/*
 * Holds one lazily created AdManager, built under a lock; showAd writes a debug line through
 * Logger and puts nothing on screen.
 */
package app.account;

import app.log.Logger;

/**
 * Stand-in for the ad service: no ad network is part of this build. showAd is a plain stand-in
 * that shows nothing and only logs the request.
 */
public class AdManager {

    private static AdManager instance;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void showAd() {
        Logger.debug("AdManager: no ad service, no ad shown");
    }
}
