/*
 * Tests of what init stores about the app and the device: product, channel and version, the user
 * id fetched from ChannelServer, the fields read from the app's config file, and the advertising
 * id read from a binder registered for the advertising-id service's intent. Each test runs init or
 * getConfig, advances simulated time with run, and then checks the stored values, the broadcasts
 * and the events.
 */
package com.calsario.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import com.google.android.gms.ads.identifier.AdvertisingIdBinder;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Init and identity, the app's config file, the advertising id. */
public class IdentityTest extends ChannelTestBase {

    /**
     * Intent action the SDK binds to for the advertising id. The tests make it either resolve to
     * AdvertisingIdBinder or fail to bind.
     */
    private static final String AD_ID_ACTION = "com.google.android.gms.ads.identifier.service.START";

    @Test
    public void initStoresIdentityAndFetchesTheUserIdOnce() throws Exception {
        startServer(null);
        // A one-element array, so the listener lambda can hand back the id it was told.
        final String[] told = new String[1];
        channel.registGetUserIdListener(userId -> told[0] = userId);
        channel.init(app, "fruit", "gp", 12);
        run(Duration.ofSeconds(1));

        assertEquals("fruit", channel.getProductId(app));
        assertEquals("gp", channel.getChannelId(app));
        assertEquals(12, channel.getVersionCode(app));
        assertEquals(1038, channel.getSDKVersion());
        // The server numbers users 100000 + known devices + 1, so the first device gets 100001.
        assertEquals("100001", channel.getUserId(app));
        assertEquals("100001", told[0]);
        // "1" follows from the server's statusCode 200 for a device it hasn't seen.
        assertEquals("1", stored("is_new_user"));
        assertEquals("{}", stored("sql_keys"));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent changed = broadcasts.get(broadcasts.size() - 1);
        // Announces the new id under the analysis device-id action, with the id as an extra.
        assertEquals("com.norbelor.analysis.action.DEVICE_ID_CHANGE", changed.getAction());
        assertEquals("100001", changed.getStringExtra("com.norbelor.analysis.extra.DEVICE_ID"));
        // A successful fetch leaves a _UR=success event, which the server then receives.
        assertEquals(Arrays.asList("_UR=success"), received());

        // The server would answer a second fetch for this device with a known user (not new).
        channel.init(app, "fruit", "gp", 12);
        run(Duration.ofSeconds(1));
        // The flag keeps its "1" even though the second answer is 201.
        assertEquals("1", stored("is_new_user"));
    }

    @Test
    public void failedUserIdFetchIsLoggedAndRetriedInAnHour() throws Exception {
        // No server is running, so the fetch fails and leaves a _UR=error event instead of an id.
        channel.init(app, "fruit", "gp", 12);
        run(Duration.ofSeconds(1));
        assertNull(stored("userId"));
        assertTrue(storedEvents().contains("_UR=error"));

        startServer(null);
        // At 58 minutes no retry has happened yet; the two minutes after it cross the hour and the
        // retry stores the id.
        run(Duration.ofMinutes(58));
        assertNull(stored("userId"));
        run(Duration.ofMinutes(2));
        assertEquals("100001", stored("userId"));
    }

    @Test
    public void getConfigStoresTheAppsPinfo() {
        channel.getConfig(app);
        // These differ from any init argument, so they can only come from the config file in the
        // app's assets.
        assertEquals("fruitmatch", channel.getProductId(app));
        assertEquals("googleplay", channel.getChannelId(app));
        assertEquals("launch", channel.getPromotionId(app));
        assertEquals("store", channel.getPromotionSubc(app));
        assertEquals("0", stored("is_promotion_package"));
    }

    @Test
    public void missingConfigFileChangesNothing() {
        // The framework's own assets hold no hola.conf.
        channel.getConfig(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return Resources.getSystem();
            }
        });
        // Key names are used as the SDK stores them.
        assertNull(stored("prodouctId"));
        assertNull(stored("is_promotion_package"));
    }

    @Test
    public void providerStoresTheAdvertisingIdOfPlayServices() throws Exception {
        String id = "6f1c2a34-58d0-4b7e-9a61-3c2d8e0f4b15";
        // Binding the action in that package reaches AdvertisingIdBinder, which answers the id for
        // code 1 and the limit flag for code 2.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AD_ID_ACTION).setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"),
                new AdvertisingIdBinder(id, true));
        channel.init(app, "fruit", "gp", 12);
        run(Duration.ofSeconds(1));

        assertEquals(id, channel.getAdvertisingId(app));
        // 1 because the binder was built with limit-ad-tracking true and writes it as 1.
        assertEquals(1, channel.getOptOutEnabled(app));
        final String[] gaid = new String[1];
        // Util.getGaid is called on a separate thread, and join waits for its result before the
        // check.
        Thread lookup = new Thread(() -> gaid[0] = Util.getGaid(app));
        lookup.start();
        lookup.join();
        assertEquals(id, gaid[0]);
    }

    @Test
    public void advertisingIdLookupWithoutPlayServicesStoresMinusOne() {
        // Binding fails, so no id is read; the opt-out flag is stored as -1 and the id stays null.
        shadowOf(app).declareActionUnbindable(AD_ID_ACTION);
        channel.init(app, "fruit", "gp", 12);
        run(Duration.ofSeconds(1));
        assertEquals(-1, channel.getOptOutEnabled(app));
        assertNull(channel.getAdvertisingId(app));
    }
}
