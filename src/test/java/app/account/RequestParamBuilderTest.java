/*
 * Checks RequestParamBuilder's maps against the Robolectric application: that signed maps verify
 * by recomputing SdkUtils.buildSignature, which device id guest login sends after refreshDeviceId,
 * and when event maps include the user's aid. RequestParamBuilder.init runs before each test, and
 * the tests share static state in UserStore and SoltetecApi.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

import com.soltetec.globalsdk.api.SoltetecApi;
import com.soltetec.globalsdk.googlepay.DpsPayParams;
import com.soltetec.globalsdk.userinfo.DpsUserModel;
import com.soltetec.globalsdk.utils.DpsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.inner.core.util.SdkUtils;
import sdk.internal.core.user.UserStore;

/** The request maps that RequestManager sends. */
@RunWith(RobolectricTestRunner.class)
public class RequestParamBuilderTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        RequestParamBuilder.init(app);
    }

    @Test
    public void signedMapsCarryASignOverTheirOtherKeys() {
        DpsPayParams pay = new DpsPayParams();
        pay.setUid("a1");
        pay.setDps_trade_no("T1");
        pay.setReal_money("1.99");
        RequestParamBuilder builder = new RequestParamBuilder();
        List<Map<String, Object>> maps = Arrays.asList(builder.buildRecoverAccountParams("a1"),
                builder.buildCancelAccountParams("a1"), builder.buildCreateOrderParams(pay),
                builder.buildSignedGooglePayParams(pay), builder.buildSignedTokenParams("a1", "fcm"));
        for (Map<String, Object> map : maps) {
            Object sign = map.get("sign");
            // Recomputing over the returned map, sign key included, must give the same sign, so
            // the test expects the signature to leave its own key out.
            assertEquals(SdkUtils.buildSignature(app, map), sign);
            // Whether aid was already there or is added, the map changes and so must the
            // signature, which shows aid is covered.
            map.put("aid", "a2");
            assertNotEquals(SdkUtils.buildSignature(app, map), sign);
        }
    }

    @Test
    public void aRefreshedDeviceIdIsTheDevicesOwnAndAnAllZeroIdWipesNoData() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-refresh");
        // refreshDeviceId reads ANDROID_ID again, so the id set just above becomes the devId of
        // guest login.
        RequestParamBuilder.refreshDeviceId();
        assertEquals("dev-refresh", new RequestParamBuilder().buildGuestLoginParams().get("devId"));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0000000000000000");
        RequestParamBuilder.refreshDeviceId();
        // For this id the builder must fall back to DpsUtil.getUniquePsuedoID, and the app's user
        // data must still be uncleared afterwards.
        assertEquals(DpsUtil.getUniquePsuedoID(), new RequestParamBuilder().buildGuestLoginParams().get("devId"));
        assertFalse(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }

    @Test
    public void eventsCarryTheAidOnlyWhileSoltetecApiIsLoggedIn() {
        DpsUserModel user = new DpsUserModel();
        user.setAid("a1");
        UserStore.getInstance().addFirst(user);
        try {
            // The aid comes from the user put first in UserStore, but only while SoltetecApi's
            // login flag is true.
            SoltetecApi.getInstance().setLogin(false);
            assertFalse(new RequestParamBuilder().buildEventParams(app, "login", "ok", "").containsKey("aid"));
            SoltetecApi.getInstance().setLogin(true);
            assertEquals("a1", new RequestParamBuilder().buildEventParams(app, "login", "ok", "").get("aid"));
        } finally {
            // Resets the login flag and removes the user, since both are statics that later tests
            // in this JVM would see.
            SoltetecApi.getInstance().setLogin(false);
            UserStore.getInstance().removeById("a1");
        }
    }
}
