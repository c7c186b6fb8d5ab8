/*
 * Robolectric tests drive the SDK through AdvertiserManager against a local HTTP server. That
 * server is started once per class on a free port, and its URL is handed over through the
 * advertiser.server system property. Answers arrive on background threads, so Listener queues each
 * outcome and tests wait up to ten seconds for one. The tests check stored answers, the failure
 * path, the tracking window, late listeners, the need to initialize, load defaults, logging and
 * empty session ids.
 */
package com.nativex.advertiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nativex.common.Log;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.AdvertiserServer;

@RunWith(RobolectricTestRunner.class)
public class AdvertiserManagerTest {
    private static HttpServer server;
    private Activity activity;
    private final Listener listener = new Listener();
    private final SharedPreferenceManager preferences = new SharedPreferenceManager();

    /** Keeps each outcome; the response, or "failed" when the listener got false. */
    private static class Listener implements AdvertiserListener {
        final LinkedBlockingQueue<String> outcomes = new LinkedBlockingQueue<>();

        @Override
        public void onRequestCompleted(boolean success, String response) {
            // The prefix keeps a failure apart from any body; a failure with its null response
            // gives the string failednull.
            outcomes.add(success ? response : "failed" + response);
        }

        JsonObject awaitSuccess() throws InterruptedException {
            // poll gives null on timeout, which this assert reports plainly instead of a parse
            // error.
            String outcome = outcomes.poll(10, TimeUnit.SECONDS);
            assertNotNull("no answer in time", outcome);
            return JsonParser.parseString(outcome).getAsJsonObject();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = AdvertiserServer.start(0);
        // Must be set before any SDK is built, as its constructor reads the property; port 0
        // picked a free port, read back here.
        System.setProperty("advertiser.server", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @After
    public void tearDown() {
        AdvertiserManager.release();
        // Sessions are set through static calls, so they are cleared here to keep one test's
        // session out of the next.
        AdvertiserSessionManager.setAdvertiserSession(null);
        AdvertiserSessionManager.setPublisherSession(null);
    }

    @Test
    public void appWasRunStoresWhatTheAnswerCarries() throws Exception {
        AdvertiserManager.initialize(activity, listener);
        // The first run sends IsFirstRun true. The answer then is expected to fill the device id,
        // the session, the first-run flag and both tracking times.
        AdvertiserManager.appWasRun(7);
        JsonObject first = listener.awaitSuccess();
        assertTrue(first.get("IsFirstRun").getAsBoolean());
        String deviceId = first.get("W3iDeviceId").getAsString();
        assertEquals(deviceId, preferences.getDeviceId());
        assertEquals(first.get("AdvertiserSessionId").getAsString(), AdvertiserSessionManager.getAdvertiserSession());
        assertFalse(preferences.isFirstRun());
        // Above zero only if the window opened and the conversion GET answered 200 before the
        // listener was called.
        assertTrue(preferences.loadExternalTrackingDeviceDate() > 0);
        assertTrue(preferences.loadExternalTrackingLastTrackTime() > 0);

        // This run carries the stored DeviceId, so the server reuses it and answers IsFirstRun
        // false.
        AdvertiserManager.appWasRun(7);
        JsonObject second = listener.awaitSuccess();
        assertFalse(second.get("IsFirstRun").getAsBoolean());
        assertEquals(deviceId, second.get("W3iDeviceId").getAsString());
    }

    @Test
    public void refusedAppWasRunStoresNothing() throws Exception {
        AdvertiserManager.initialize(activity, listener);
        // The server refuses an AppId of -1 with 400, so get returns null, nothing is stored and
        // the listener gets false with null.
        AdvertiserManager.appWasRun(-1);
        assertEquals("failednull", listener.outcomes.poll(10, TimeUnit.SECONDS));
        assertNull(preferences.getDeviceId());
        assertTrue(preferences.isFirstRun());
    }

    @Test
    public void pastTrackingWindowRemovesTheRecord() throws Exception {
        AdvertiserManager.initialize(activity, listener);
        // Example: a start two timeouts back gives now - start of about 172,800,000 ms against
        // 86,400,000 ms, so the record is removed and both loads give -1.
        preferences.storeExternalTrackingDeviceDate(System.currentTimeMillis() - 2 * AdvertiserServer.EXTERNAL_TRACKING_TIMEOUT);
        AdvertiserManager.appWasRun(7);
        listener.awaitSuccess();
        assertEquals(-1L, preferences.loadExternalTrackingDeviceDate());
        assertEquals(-1L, preferences.loadExternalTrackingLastTrackTime());
    }

    @Test
    public void actionTakenReachesTheListenerSetLater() throws Exception {
        AdvertiserManager.initialize(activity);
        AdvertiserManager.setAdvertiserListener(listener);
        AdvertiserManager.appWasRun(7);
        String session = listener.awaitSuccess().get("AdvertiserSessionId").getAsString();
        // The action sends the session from the app-run answer, which the server echoes back.
        AdvertiserManager.actionTaken(3);
        JsonObject action = listener.awaitSuccess();
        assertEquals(3, action.get("ActionId").getAsInt());
        assertEquals(session, action.get("AdvertiserSessionId").getAsString());
    }

    @Test
    public void callsNeedInitialize() {
        // Before initialize and after release, each call is expected to throw
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> AdvertiserManager.appWasRun(7));
        assertThrows(IllegalStateException.class, () -> AdvertiserManager.actionTaken(3));
        assertThrows(IllegalStateException.class, () -> AdvertiserManager.setAdvertiserListener(listener));
        AdvertiserManager.initialize(activity);
        AdvertiserManager.release();
        assertThrows(IllegalStateException.class, () -> AdvertiserManager.appWasRun(7));
        assertThrows(NullPointerException.class, () -> AdvertiserManager.initialize(null, listener));
    }

    @Test
    public void loadsTellMissingFromUninitialized() {
        // -2 before initialize and -1 after tell an uninitialized store apart from a missing
        // value.
        assertEquals(-2L, preferences.loadExternalTrackingDeviceDate());
        AdvertiserManager.initialize(activity);
        assertEquals(-1L, preferences.loadExternalTrackingDeviceDate());
        assertEquals(-1L, preferences.loadExternalTrackingLastTrackTime());
    }

    @Test
    public void initializeKeepsOrSetsLogging() {
        // The flag set here is expected to survive the forms of initialize without a boolean; only
        // the form with one changes it.
        AdvertiserManager.enableLogging(true);
        assertTrue(Log.isLogging());
        AdvertiserManager.initialize(activity);
        assertTrue(Log.isLogging());
        AdvertiserManager.initialize(activity, listener);
        assertTrue(Log.isLogging());
        AdvertiserManager.initialize(activity, false, listener);
        assertFalse(Log.isLogging());
    }

    @Test
    public void emptySessionIdsCountAsNone() {
        for(String none : new String[] {null, ""}) {
            AdvertiserSessionManager.setPublisherSession(none);
            AdvertiserSessionManager.setAdvertiserSession(none);
            assertFalse(AdvertiserSessionManager.hasPublisherSession());
            assertFalse(AdvertiserSessionManager.hasAdvertiserSession());
        }
        AdvertiserSessionManager.setPublisherSession("p1");
        AdvertiserSessionManager.setAdvertiserSession("a1");
        assertTrue(AdvertiserSessionManager.hasPublisherSession());
        assertTrue(AdvertiserSessionManager.hasAdvertiserSession());
    }
}
