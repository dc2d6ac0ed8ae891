/*
 * Brings the game up under Robolectric and moves it forward in real time. start builds the splash,
 * and settle then repeatedly idles the main looper and turns every started intent into a built
 * activity, recorded in top. Commands enter through DPSLuaHelper.commandFunction, and replies are
 * read back from Cocos2dxLuaJavaBridge.received. The backend and its port lock are static and last
 * for the whole JVM, while leaveNoAccount resets the SDK singletons between tests. The server must
 * exist before the application attaches, startOn must come before command, and settle must follow
 * any action.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.internal.FacebookInitProvider;
import com.soltetec.globalsdk.api.SoltetecApi;
import com.google.firebase.provider.FirebaseInitProvider;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.pelnolin.anysdk.DPSLuaHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import backend.BackendServer;
import sdk.internal.core.user.UserStore;

/**
 * Does the host's part of running the game here: keeps the stand-in backend on the port that the
 * settings name (DeviceApplication starts it before the app), lets Robolectric's AnyApplication run,
 * launches GameInitActivity, lets its 3 s pass, launches each activity that the program starts, and
 * plays the game's Lua through DPSLuaHelper.
 */
public class GameHost {
    /**
     * The port BackendServer listens on.
     */
    public static final int PORT = 18080;
    /**
     * The callback handle registered with DPSLuaHelper before the splash starts.
     */
    public static final int LUA_HANDLE = 1;
    private static BackendServer server;
    /** Held for the JVM's life: an unreferenced lock is dropped when its file is collected. */
    private static java.nio.channels.FileLock portLock;

    /**
     * The last activity built by start or launch.
     */
    public Activity top;
    public GameInitActivity splash;

    /** One backend a JVM; a file lock keeps two JVMs on this machine from sharing the port. */
    public static synchronized BackendServer server() throws Exception {
        if (server == null) {
            // lock() blocks until no other JVM holds the lock file in the temp directory, so a
            // second test JVM waits here instead of failing to bind the port.
            portLock = new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), "dps-backend.lock"), "rw")
                    .getChannel().lock();
            server = BackendServer.start(PORT);
        }
        return server;
    }

    /** The splash, then AppActivity with the SDK initialising; Lua's callback handle is set first. */
    public AppActivity start() throws Exception {
        // an installed app is signed: the SDK logs its certificate's SHA1
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{new Signature("0102030405060708")};
        // Android starts the manifest's providers with the app
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "org.cocos2dx.lua.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "org.cocos2dx.lua.FacebookInitProvider");
        // Set before the splash, so replies produced during SDK initialisation already have a
        // handle.
        DPSLuaHelper.setLuaCallBack(LUA_HANDLE);
        top = splash = Robolectric.buildActivity(GameInitActivity.class).setup().get();
        // Polls in 100 ms steps until the splash has launched AppActivity, giving up after 5 s,
        // then allows 1 s more; if AppActivity never came, the cast throws ClassCastException.
        long end = System.currentTimeMillis() + 5000;
        while (!(top instanceof AppActivity) && System.currentTimeMillis() < end) {
            settle(100);
        }
        settle(1000);
        return (AppActivity) top;
    }

    /** start() on a device of its own (the backend keeps guests per device), Lua's replies so far forgotten. */
    public AppActivity startOn(String device) throws Exception {
        // A distinct ANDROID_ID per test gives the backend a separate device, since it keeps
        // guests per device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // Clearing the list means lua() only finds replies produced after this start.
        Cocos2dxLuaJavaBridge.received.clear();
        return start();
    }

    /** A line of the game's Lua: commandFunction(cmd, json), then the program runs for a while. */
    public void command(String cmd, String json) {
        DPSLuaHelper.commandFunction(cmd, json);
        // 1.5 s gives the command's requests, and any screens it starts, time to finish.
        settle(1500);
    }

    /** Runs the main looper for ms milliseconds, launching each activity that the program starts. */
    public void settle(long ms) {
        // The loop always runs at least once, even for ms of 0. Each pass idles the looper and
        // launches every queued activity, then sleeps 20 ms so work on other threads can post
        // back.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                launch(next);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends settling early without being rethrown.
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        // Intents without an explicit component are only logged, never launched.
        if (intent.getComponent() == null) {
            System.out.println("started: " + intent);
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The activity is built through resume with the intent, and top moves to it even while
            // the previous activity is still open.
            top = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("top: " + cls.getName());
        } catch (ClassNotFoundException e) {
            System.out.println("started: " + intent);
        }
    }

    /** The SDK's singletons outlive a test method: the next one starts logged out on a device with no account. */
    public static void leaveNoAccount() {
        // Removing index 0 until the store is empty avoids skipping entries as the indexes shift.
        while (UserStore.getInstance().size() > 0) {
            UserStore.getInstance().removeAt(0);
        }
        // Clears the login, bind and cancel flags that tests set directly or through the screens.
        SoltetecApi.getInstance().setLogin(false);
        SoltetecApi.getInstance().setBind(false);
        SoltetecApi.getInstance().setCancelStatus(0);
    }

    /** The last reply that Lua received for cmd, or null. */
    public static JSONObject lua(String cmd) throws Exception {
        // Locks the list while scanning it from the newest entry back, so the latest reply for cmd
        // wins; entries not starting with "{" are skipped because only JSON entries carry a cmd.
        synchronized (Cocos2dxLuaJavaBridge.received) {
            for (int i = Cocos2dxLuaJavaBridge.received.size() - 1; i >= 0; i--) {
                String s = Cocos2dxLuaJavaBridge.received.get(i);
                if (s.startsWith("{") && cmd.equals(new JSONObject(s).optString("cmd"))) {
                    return new JSONObject(s);
                }
            }
        }
        return null;
    }
}
