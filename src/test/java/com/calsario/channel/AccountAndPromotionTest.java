/*
 * Tests, against the local server replacement, how logins, promotion data and the install report
 * reach the server. They also check which events are stored locally and when failed sends are
 * retried. Time is simulated through run, so each retry delay is checked as a window between two
 * run calls.
 */
package com.calsario.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Logins, promotion and install. */
public class AccountAndPromotionTest extends ChannelTestBase {

    /**
     * Product "fruit", channel "gp" and version 12 become the identifying fields of every request.
     * The one-second run lets startup work finish first.
     */
    private void init() {
        channel.init(app, "fruit", "gp", 12);
        run(Duration.ofSeconds(1));
    }

    /**
     * Each login is followed by a run so it is sent before the next one. The guest line has two
     * spaces because its open_token is empty. Each success also stores a GIB event whose value
     * ends in S:1.
     */
    @Test
    public void loginsReachTheServerAndAreLogged() throws Exception {
        startServer(null);
        init();
        channel.guestLogin(app, "guest-1");
        run(Duration.ofSeconds(1));
        channel.facebookLogin(app, "fb-key", "fb-user", "fb-token");
        run(Duration.ofSeconds(1));
        channel.twitterLogin(app, "tw-user", "tw-result");
        run(Duration.ofSeconds(1));
        channel.portalLogin(app, "pt-user", "pt-account");
        run(Duration.ofSeconds(1));

        List<String> logins = new ArrayList<String>();
        for (Map<String, String> login : server.logins()) {
            logins.add(login.get("type") + " " + login.get("game_id") + " " + login.get("open_token")
                    + " " + login.get("user_id"));
        }
        assertEquals(Arrays.asList("guest guest-1  100001", "facebook fb-key fb-token 100001",
                "twitter tw-user tw-result 100001", "portal pt-user pt-account 100001"), logins);
        assertEquals(Arrays.asList("GIB=[M:guest`S:1^]", "GIB=[M:facebook`S:1^]", "GIB=[M:twitter`S:1^]",
                "GIB=[M:portal`S:1^]"), storedEvents());
    }

    /**
     * With no server yet, the login fails and stores S:0. The server is then started. After 50
     * more seconds nothing has arrived, but by 60 the login has been resent, so the retry falls
     * between those two points.
     */
    @Test
    public void failedLoginIsLoggedAndRetriedAMinuteLater() throws Exception {
        init();
        channel.guestLogin(app, "guest-1");
        run(Duration.ofSeconds(1));
        assertTrue(storedEvents().contains("GIB=[M:guest`S:0^]"));

        startServer(null);
        run(Duration.ofSeconds(50));
        assertTrue(server.logins().isEmpty());
        run(Duration.ofSeconds(10));
        assertEquals("guest", server.logins().get(0).get("type"));
        assertTrue(storedEvents().contains("GIB=[M:guest`S:1^]"));
    }

    /**
     * pid_c is stored URL-encoded and read back decoded, so "net%2Cclick-9" becomes "net,click-9".
     * The install is sent once and marked with is_send_install "1", so a repeat setPromotion sends
     * nothing. Turning promotion off stores D1 with the promotion id joined to the text after the
     * comma, giving "spring_click-9".
     */
    @Test
    public void promotionPackageSendsItsInstallOnce() throws Exception {
        startServer(null);
        init();
        ChannelSQL.setFileData(app, "pid_c", "net%2Cclick-9");
        channel.setPromotion(app, true, "spring", "fb");
        assertTrue(channel.isPromotionPackage(app));
        assertEquals("spring", channel.getPromotionId(app));
        assertEquals("fb", channel.getPromotionSubc(app));
        assertEquals("net,click-9", channel.getPromoteSubClickId(app));
        run(Duration.ofSeconds(11));
        assertEquals(1, server.installs().size());
        assertEquals("spring", server.installs().get(0).get("promotion_id"));
        assertEquals("1", stored("is_send_install"));

        channel.setPromotion(app, true, "spring", "fb");
        run(Duration.ofSeconds(11));
        assertEquals(1, server.installs().size());

        channel.setPromotion(app, false, "spring", "fb");
        run(Duration.ofSeconds(1));
        assertFalse(channel.isPromotionPackage(app));
        assertEquals(Arrays.asList("D1=spring_click-9"), storedEvents());
    }

    /**
     * The first send, made within 11 seconds with no server, fails. Nothing arrives by 36 seconds
     * after setPromotion, and the install is sent by 42, so the retry falls in that window.
     */
    @Test
    public void failedInstallIsRetriedAfterTheCycleTime() throws Exception {
        init();
        channel.setPromotion(app, true, "spring", "fb");
        run(Duration.ofSeconds(11));
        startServer(null);
        run(Duration.ofSeconds(25));
        assertTrue(server.installs().isEmpty());
        run(Duration.ofSeconds(6));
        assertEquals(1, server.installs().size());
        assertEquals("1", stored("is_send_install"));
    }

    /**
     * An organic medium marks the referrer as not a promotion, whether the text is stored
     * URL-encoded or not. A google-play source with no organic medium still counts as a promotion.
     * getReffer returns the last stored text unchanged.
     */
    @Test
    public void storedReferrerMakesAPromotionUnlessItIsOrganic() {
        String[] organic = {"utm_source%3Dgoogle-play%26utm_medium%3Dorganic",
                "utm_medium=(not%20set)&utm_source=google-play"};
        for (String reffer : organic) {
            ChannelSQL.setFileData(app, "reffer", reffer);
            assertFalse(reffer, channel.isPromotionPackage(app));
        }
        for (String reffer : new String[]{"utm_source=fb&utm_medium=cpc", "utm_source=google-play"}) {
            ChannelSQL.setFileData(app, "reffer", reffer);
            assertTrue(reffer, channel.isPromotionPackage(app));
        }
        assertEquals("utm_source=google-play", channel.getReffer(app));
    }
}
