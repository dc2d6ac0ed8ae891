/*
 * Exercises UserStore under Robolectric. Every test starts from a freshly initialised singleton
 * and fills it through addFirst. The tests check the newest-first order, the five-entry cap and
 * replacement by aid. They also check that saveUserInfo and saveUidList write to PrefsStore in a
 * form that a new instance reads back, while neither the stored string nor the log shows the aid
 * in plain text.
 */
package sdk.internal.core.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;
import com.soltetec.globalsdk.model.DeviceUidList;
import com.soltetec.globalsdk.userinfo.DpsUserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;

import app.inner.core.util.PrefsStore;

/** The stored accounts: at most 5, newest first, one per aid, kept encrypted across restarts. */
@RunWith(RobolectricTestRunner.class)
public class UserStoreTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** A new process: a fresh store (and cipher) that SoltetecApi.onAppCreate initialises. */
    private UserStore restart() throws Exception {
        // Clearing the singleton first makes getInstance build a new object, so init reads
        // whatever the previous instance saved to preferences instead of reusing memory.
        tearDown();
        UserStore store = UserStore.getInstance();
        store.init(app);
        return store;
    }

    private static DpsUserModel user(String aid, String token) {
        DpsUserModel user = new DpsUserModel();
        user.setAid(aid);
        user.setToken(token);
        return user;
    }

    @Before
    public void setUp() throws Exception {
        restart();
    }

    @After
    public void tearDown() throws Exception {
        // The private static instance field is nulled by reflection. Without this, users added in
        // one test would still be in the store for the next.
        Field instance = UserStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void keepsTheFiveNewestUsersOncePerAid() throws Exception {
        UserStore store = UserStore.getInstance();
        // Six adds on a cap of five push a1 out. Re-adding a4 moves it to the front with its new
        // token rather than keeping a second entry, which gives a4, a6, a5, a3, a2.
        for (int i = 1; i <= 6; i++) store.addFirst(user("a" + i, "t" + i));
        store.addFirst(user("a4", "t4-new"));

        assertEquals(Arrays.asList("a4", "a6", "a5", "a3", "a2"), store.getStore().getAids());
        assertNull(store.getUser("a1"));
        assertEquals("t4-new", store.getCurrentUser().getToken());
    }

    @Test
    public void readsTheSavedUsersBackAfterARestartThroughItsCipher() throws Exception {
        UserStore store = UserStore.getInstance();
        store.addFirst(user("guest-2", "t2"));
        store.addFirst(user("guest-1", "t1"));
        store.saveUserInfo();
        // The raw preference value must be non-empty yet must not contain the aid, so the list is
        // not written as plain text.
        String stored = PrefsStore.getInstance(app).getString("userinfo");
        assertFalse(stored.isEmpty());
        assertFalse(stored.contains("guest-1"));

        store = restart();
        // guest-1 was added last with addFirst, so after the reload it is index 0 and the current
        // user, and guest-2 is index 1.
        assertEquals(Arrays.asList("guest-1", "guest-2"), store.getStore().getAids());
        assertEquals("t1", store.getCurrentUser().getToken());
        assertEquals("t2", store.getUser(1).getToken());

        // the device's account list comes back too, and its plain text is not logged
        store.saveUidList(new Gson().fromJson("{\"data\":[\"guest-9\"]}", DeviceUidList.class));
        assertEquals(Arrays.asList("guest-9"), restart().loadUidList().getData());
        // Every captured log message is scanned, so any log line that prints the decoded uid list
        // fails with that message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("guest-9"));
        }
    }
}
