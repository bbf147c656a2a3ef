/*
 * Tests of the event pipeline, run against the local ChannelServer: events recorded through
 * onEvent and onCountEvent wait in the SDK's store, go out in batches on later passes of simulated
 * time, and are deleted once the server answers "ok". Each test starts the server with either no
 * key config, where every key is open, or with KEYS, then calls init and advances time with run so
 * the scheduled passes execute. Network state is set on the connectivity shadow and announced with
 * the connectivity broadcast. Stored times such as the clock offset, the config request time and
 * the check-in time are rewritten through ChannelSQL.setFileData to push a deadline into the past.
 */
package com.calsario.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calsario.channel.server.ChannelServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Events, the key config, check-in and flags. */
public class EventTest extends ChannelTestBase {

    /**
     * Two days in milliseconds, 2 × 86,400,000 = 172,800,000, written as the clock offset so that
     * every stored event counts as due.
     */
    private static final long TWO_DAYS = 2 * 86400000L;
    /**
     * Key config at version 7. The tests expect HIDDEN events to be dropped, NOW to go on the
     * first pass, LATER to be held, and WIFI to be held until Wi-Fi is the active network. The
     * only "7" in the text is the version, so replacing that string changes nothing else.
     */
    private static final String KEYS = "{\"config_ver\":\"7\",\"keys\":{"
            + "\"HIDDEN\":{\"open\":\"0\"},"
            + "\"NOW\":{\"open\":\"1\",\"time\":\"0\",\"net\":\"9\"},"
            + "\"LATER\":{\"open\":\"1\",\"time\":\"5\"},"
            + "\"WIFI\":{\"open\":\"1\",\"time\":\"0\",\"net\":\"1\"}}}";

    /**
     * Uses a fixed product, channel and version code. The one-second run lets the user-id and
     * config fetches finish, and clearing the batches leaves only the test's own events for later
     * asserts; without a started server, server is null and nothing is cleared.
     */
    private void init() {
        channel.init(app, "fruit", "gp", 12);
        run(Duration.ofSeconds(1));
        if (server != null) {
            server.batches().clear();
        }
    }

    /**
     * A null network leaves the device with no active network, which the following passes and
     * broadcasts see.
     */
    private void setNetwork(NetworkInfo network) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(network);
    }

    /**
     * Connected and available, as setNetwork needs for a usable network of the given type and
     * subtype.
     */
    private static NetworkInfo network(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void eventsAreStoredThenPostedAndDeletedOnOk() throws Exception {
        startServer(null);
        init();
        Map<String, String> level = Collections.singletonMap("level", "3");
        // The extra goes with every posted event, and its space comes back as an underscore: "b 7"
        // becomes "[build:b_7]".
        channel.setExtra(app, Collections.singletonMap("build", "b 7"));
        channel.onEvent(app, "START");
        channel.onEvent(app, "SCORE", "120");
        channel.onEvent(app, "LEVEL", level);
        channel.onEvent(app, "LEVELS", Arrays.asList(level, Collections.singletonMap("level", "4")));
        run(Duration.ofSeconds(1));
        // Two count events of one key fold into a single record that holds the count, OPEN=2.
        channel.onCountEvent(app, "OPEN");
        channel.onCountEvent(app, "OPEN");
        // A missing value is stored as empty and a map as "[k:v^]". A list of maps puts each map's
        // pairs inside one bracket.
        List<String> events = Arrays.asList("START=", "SCORE=120", "LEVEL=[level:3^]",
                "LEVELS=[level:3^level:4^]", "OPEN=2");
        assertEquals(events, storedEvents());

        // With the server's clock two days ahead every stored event is due on the next pass.
        ChannelSQL.setFileData(app, "sql_offset_time", String.valueOf(TWO_DAYS));
        run(Duration.ofMinutes(1));
        // Compared as sets because the order of records inside a batch isn't asserted.
        assertEquals(new HashSet<String>(events), new HashSet<String>(received()));
        for (ChannelServer.ReceivedEvent event : server.batches().get(0)) {
            assertEquals("[build:b_7]", event.extra);
        }
        assertTrue(storedEvents().isEmpty());
        // The "ok" reply carries the server's System.currentTimeMillis(), read on the same clock,
        // so the offset recomputed from it drops from two days to under 60,000 ms.
        assertTrue(Math.abs(Long.parseLong(stored("sql_offset_time"))) < 60000);
    }

    @Test
    public void failedSendKeepsEventsForALaterPass() throws Exception {
        startServer(KEYS);
        init();
        // Stopped after init, so the config is already stored and NOW is due at once, but the post
        // fails.
        stopServer();
        channel.onEvent(app, "NOW", "1");
        run(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("NOW=1"), storedEvents());

        startServer(KEYS);
        run(Duration.ofMinutes(1));
        assertEquals(Arrays.asList("NOW=1"), received());
        assertTrue(storedEvents().isEmpty());
    }

    @Test
    public void eventsOverflowingABatchGoInTheNextOneOfTheSamePass() throws Exception {
        startServer(KEYS);
        init();
        for (int i = 0; i < 600; i++) {
            channel.onEvent(app, "NOW", String.valueOf(i));
        }
        run(Duration.ofSeconds(1));
        // 600 records exceed the 512-record batch cap, so one pass sends 512 and then the
        // remaining 600 − 512 = 88.
        assertEquals(512, server.batches().get(0).size());
        assertEquals(88, server.batches().get(1).size());
        assertTrue(storedEvents().isEmpty());

        // An event over the byte cap on its own goes alone, and the events after it still go.
        server.batches().clear();
        // 100,000 characters, far over onEvent's 10,240-character limit.
        String big = new String(new char[100000]).replace('\0', 'a');
        // Inserted straight into the store with an already encrypted value, so onEvent's length
        // check never sees it.
        ChannelSQL.insertEvent(app, 1, "NOW", Php2EncryptOperate.encryptStr(big), 0, 1, 9);
        channel.onEvent(app, "NOW", "after");
        run(Duration.ofSeconds(1));
        // One batch holds only the big record and the next one holds "after".
        assertEquals(2, server.batches().size());
        assertEquals("NOW=after", received().get(1));
        assertTrue(storedEvents().isEmpty());
    }

    /**
     * No init and no server here; accepted events stay in the store, so the store shows which ones
     * passed the checks.
     */
    @Test
    public void dropsEmptyKeysAndValuesOver10240Characters() {
        String max = new String(new char[10240]).replace('\0', 'a');
        channel.onEvent(app, "", "x");
        channel.onCountEvent(app, "");
        channel.onEvent(app, "BIG", max + "a");
        // A map value of exactly 10,240 characters is still dropped, because its stored form "[k:"
        // + value + "^]" is 3 + 10,240 + 2 = 10,245 characters.
        channel.onEvent(app, "BIGMAP", Collections.singletonMap("k", max));
        // Exactly at the limit, so it is kept.
        channel.onEvent(app, "MAX", max);
        run(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("MAX=" + max), storedEvents());
    }

    @Test
    public void keyConfigDecidesWhetherWhenAndOnWhichNetworkEventsGo() throws Exception {
        // Before any config exists, HIDDEN is stored like any other key.
        channel.onEvent(app, "HIDDEN", "old");
        run(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("HIDDEN=old"), storedEvents());

        startServer(KEYS);
        init();
        assertEquals("7", stored("sql_config_ver"));
        // The content provider's call_get_config_cache method answers a key's config JSON exactly
        // as the server sent it.
        assertEquals("{\"open\":\"1\",\"time\":\"0\",\"net\":\"9\"}", app.getContentResolver()
                .call(Util.getUri(app, "FileDataTable"), "call_get_config_cache", "NOW", null).getString("value"));
        // Once version 7 closes HIDDEN, the event stored earlier is gone from the store.
        assertTrue(storedEvents().isEmpty());

        channel.onEvent(app, "HIDDEN", "new");
        channel.onEvent(app, "LATER", "l");
        channel.onEvent(app, "WIFI", "w");
        channel.onEvent(app, "NOW", "n");
        run(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("NOW=n"), received());
        // LATER and WIFI wait in the store, listed in the order they were recorded.
        assertEquals(Arrays.asList("LATER=l", "WIFI=w"), storedEvents());

        setNetwork(network(ConnectivityManager.TYPE_WIFI, 0));
        // On Wi-Fi the next pass sends WIFI, while LATER's time setting still holds it back.
        run(Duration.ofMinutes(1));
        assertEquals(Arrays.asList("NOW=n", "WIFI=w"), received());
        assertEquals(Arrays.asList("LATER=l"), storedEvents());
    }

    @Test
    public void configIsFetchedDailyAndWhenANetworkComesBackAfterADay() throws Exception {
        startServer(KEYS);
        init();
        server.stop();
        // Only config_ver changes. A full day of passes must fetch the config again for version 8
        // to appear.
        startServer(KEYS.replace("\"7\"", "\"8\""));
        run(Duration.ofHours(24));
        assertEquals("8", stored("sql_config_ver"));

        server.stop();
        startServer(KEYS.replace("\"7\"", "\"9\""));
        setNetwork(null);
        // 90,000,000 ms is 25 hours, more than the 86,400,000 ms of a day, so the last fetch
        // counts as over a day old.
        ChannelSQL.setFileData(app, "configResquestTime", String.valueOf(System.currentTimeMillis() - 90000000L));
        // With no active network the broadcast fetches nothing and version 8 stays.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(Duration.ofSeconds(1));
        assertEquals("8", stored("sql_config_ver"));
        setNetwork(network(ConnectivityManager.TYPE_MOBILE, 13));
        // Now that a network is up, the same broadcast triggers the fetch and version 9 is stored.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(Duration.ofSeconds(1));
        assertEquals("9", stored("sql_config_ver"));
    }

    @Test
    public void eventsWaitingForANetworkGoWhenItComesBack() throws Exception {
        startServer(KEYS);
        init();
        setNetwork(null);
        channel.onEvent(app, "NOW", "n");
        // The pass keeps NOW stored while there is no network; only the connectivity broadcast
        // after the network returns sends it.
        run(Duration.ofSeconds(1));
        assertTrue(received().isEmpty());

        setNetwork(network(ConnectivityManager.TYPE_MOBILE, 13));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("NOW=n"), received());
    }

    @Test
    public void checkinEventGoesAtMostEverySixHoursWithItsBroadcast() throws Exception {
        startServer(null);
        init();
        channel.setCheckinKey(app, "CHECKIN");
        // Makes each check-in also send the SDK broadcast, with the check-in key as its KEY extra.
        channel.setNeedSendBroadcast(app, true);
        run(Duration.ofMinutes(1));
        assertEquals("CHECKIN", server.batches().get(0).get(0).key);
        // The newest broadcast is the one sent with the check-in.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.calsario.channel.SDK_BROADCAST", broadcast.getAction());
        assertEquals("CHECKIN", broadcast.getStringExtra("KEY"));

        run(Duration.ofMinutes(1));
        // A second pass within six hours sends no new check-in batch.
        assertEquals(1, server.batches().size());
        // 21,700,000 ms is six hours (21,600,000) plus 100 seconds, so the last check-in lies just
        // past the interval and the next pass sends another.
        ChannelSQL.setFileData(app, "checkin_time", String.valueOf(System.currentTimeMillis() - 21700000L));
        run(Duration.ofMinutes(1));
        assertEquals("CHECKIN", server.batches().get(1).get(0).key);
    }

    @Test
    public void debugSwitchesLoggingOfTheDecodedText() {
        String secret = Php2EncryptOperate.encryptStr("hello");
        channel.deencryptByte(secret);
        // With debug off, decoding logs nothing under this tag.
        assertTrue(ShadowLog.getLogsForTag("Channel_ChannelS").isEmpty());
        channel.setDebug(true);
        channel.deencryptByte(secret);
        assertEquals("deencryptByte:hello", ShadowLog.getLogsForTag("Channel_ChannelS").get(0).msg);
        // The encrypted form doesn't hold the plain text, so the logged text must come from
        // decoding.
        assertFalse(secret.contains("hello"));
    }
}
