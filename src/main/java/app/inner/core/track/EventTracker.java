/*
 * Holds one lazily created tracker, and the application context that init sets is needed to build
 * every payload. Track calls build a map with RequestParamBuilder and hand it to
 * RequestManager.appendAnalytics. That makes sending asynchronous, and its result is ignored. The
 * start methods only write session notes.
 */
package app.inner.core.track;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.account.RequestParamBuilder;
import app.inner.core.util.SessionTracker;
import app.sdk.core.account.RequestManager;

/**
 * The SDK's event tracking. Every event goes to the SDK backend's analytics through the request
 * manager's appendAnalytics: an SDK event as the device payload
 * (RequestParamBuilder.buildDeviceInfoParams, its type the event name), an event that the game
 * sends for AppsFlyer, Facebook or Firebase as the event payload (buildEventParams: the event,
 * the network's name as its status, the values as a JSON string).
 *
 * The AppsFlyer, Facebook App Events and Firebase Analytics SDKs are not part of this build:
 * start, startTracking and startSession, where they would start, only note it in the session
 * log, and their events reach the backend alone. Events before init are dropped (noted in the
 * session log), as the payloads need the application.
 */
public class EventTracker {

    private static EventTracker instance;
    /**
     * Null until init; every track method checks it first.
     */
    private Context context;

    private EventTracker() {
    }

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void init(Application application) {
        // The Application itself is kept, so the tracker never holds an activity.
        this.context = application;
    }

    public void start() {
        SessionTracker.log("tracker started");
    }

    public void startTracking() {
        SessionTracker.log("network trackers started");
    }

    public void startSession() {
        SessionTracker.log("tracking session started");
    }

    /**
     * A Facebook app event without values.
     */
    public void logEvent(String event) {
        // The new empty map becomes the JSON text "{}".
        trackFacebook(event, new HashMap<String, Object>());
    }

    public void trackEvent(String event, String advertisingId) {
        if (context == null) {
            SessionTracker.log("event before init dropped: " + event);
            return;
        }
        // The event name and advertising id go to buildDeviceInfoParams, and a new payload is
        // built on each call.
        send(new RequestParamBuilder().buildDeviceInfoParams(context, event, advertisingId));
    }

    public void trackFacebook(String event, Map<String, Object> eventValues) {
        trackNetwork(event, "facebook", eventValues);
    }

    public void trackAppsFlyer(String event, Map<String, Object> eventValues) {
        trackNetwork(event, "appsflyer", eventValues);
    }

    public void trackFirebase(String event, Map<String, Object> eventValues) {
        trackNetwork(event, "firebase", eventValues);
    }

    private void trackNetwork(String event, String network, Map<String, Object> eventValues) {
        if (context == null) {
            SessionTracker.log("event before init dropped: " + event);
            return;
        }
        // JSONObject turns the map into JSON text; for example, a map holding level 3 is sent as
        // {"level":3}.
        String values = new JSONObject(eventValues).toString();
        // The network name ("facebook", "appsflyer" or "firebase") goes in as the third argument.
        send(new RequestParamBuilder().buildEventParams(context, event, network, values));
    }

    private void send(Map<String, Object> payload) {
        // RequestManager runs the request on its io scheduler, so this returns before anything is
        // sent.
        RequestManager.getInstance().appendAnalytics(payload);
    }
}
