/*
 * Robolectric tests of the app's native side. Each test gets a fresh MainActivity, grants fine
 * location, starts a local DriverBackend, and then drives the NativeLocationService plugin through
 * callPlugin as the web layer would. start turns the intent the plugin sent into a running
 * service. fix feeds a simulated GPS location to that service's listener and advances the main
 * looper so the callback fires. The assertions read back shared preferences, notification
 * channels, log lines and the JSON bodies the backend queued.
 */
package com.renvelor.driver;

import static com.renvelor.driver.DriverNotificationChannels.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.getcapacitor.JSObject;
import com.renvelor.backend.DriverBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

// Launches MainActivity with fine location granted and passes the web layer's calls through the bridge.
@RunWith(RobolectricTestRunner.class)
public class DriverAppTest {
    final Application application = RuntimeEnvironment.getApplication();
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    DriverBackend backend;

    @Before
    public void startBackend() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Port 0 lets the system pick a free port, which getBaseUrl reads back; the backend
        // accepts only the bearer token abc.
        backend = new DriverBackend("abc", 0);
    }

    @After
    public void stopBackend() {
        // Frees the port after each test.
        backend.stop();
    }

    JSObject call(String method, JSObject data) throws Exception {
        // Returns what the plugin resolved with, or null if it resolved nothing.
        return activity.callPlugin("NativeLocationService", method, data);
    }

    JSObject configure(String baseUrl, String token, long tokenExpiresAt) throws Exception {
        JSObject data = new JSObject();
        data.put("baseUrl", baseUrl);
        data.put("token", token);
        data.put("tokenExpiresAt", tokenExpiresAt);
        return call("configure", data);
    }

    // Android creates and starts the service from the intent that start sent.
    ServiceController<DriverLocationService> start() throws Exception {
        call("start", new JSObject());
        // startCommand(0, 1) passes flags 0 and startId 1 into onStartCommand, which registers the
        // listener that fix later feeds.
        return Robolectric.buildService(DriverLocationService.class, shadowOf(application).getNextStartedService())
            .create().startCommand(0, 1);
    }

    long fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(application.getSystemService(LocationManager.class)).simulateLocation(location);
        // The service takes a fix at most every 10 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // This wall-clock time is what the sent JSON carries as recordedAt.
        return location.getTime();
    }

    private Map<String, ?> preferences() {
        // Mode 0 is MODE_PRIVATE, the same preferences file the service reads.
        return application.getSharedPreferences(NativeLocationServicePlugin.PREFS_NAME, 0).getAll();
    }

    private List<?> locationListeners() {
        return shadowOf(application.getSystemService(LocationManager.class)).getLocationUpdateListeners();
    }

    private String channel(String id) {
        NotificationChannel channel = application.getSystemService(NotificationManager.class).getNotificationChannel(id);
        // Joins name, importance, vibration and sound into the single string the channel test
        // compares.
        return channel.getName() + ", " + channel.getImportance() + ", " + channel.shouldVibrate() + ", " + channel.getSound();
    }

    @Test
    public void appStartCreatesTheChannels() {
        // 4 is NotificationManager.IMPORTANCE_HIGH. Every channel is expected to vibrate and play
        // a sound from the app's raw resources, and only the file name differs.
        String sounds = "4, true, android.resource://com.renvelor.driver/raw/";
        assertEquals("Driver Alerts, " + sounds + "message_alert", channel(GENERAL_CHANNEL_ID));
        assertEquals("Driver Order Alerts, " + sounds + "order_alert", channel(ORDER_CHANNEL_ID));
        assertEquals("Driver Cancelled Order Alerts, " + sounds + "cancel_order_alert", channel(CANCEL_ORDER_CHANNEL_ID));
        assertEquals("Driver Message Alerts, " + sounds + "message_alert", channel(MESSAGE_CHANNEL_ID));
    }

    @Test
    public void typesMapOntoTheirChannels() {
        assertEquals(MESSAGE_CHANNEL_ID, getChannelIdForType("message_alert"));
        assertEquals(ORDER_CHANNEL_ID, getChannelIdForType("new_order_match"));
        assertEquals(CANCEL_ORDER_CHANNEL_ID, getChannelIdForType("order_cancelled"));
        // A null type falls back to the general channel.
        assertEquals(GENERAL_CHANNEL_ID, getChannelIdForType(null));
    }

    @Test
    public void configureStoresTheValuesAndOmittedOnesAsEmpty() throws Exception {
        assertTrue(configure("http://backend", "abc", 5L).getBoolean("ok"));
        assertEquals(Map.of("baseUrl", "http://backend", "token", "abc", "tokenExpiresAt", 5L), preferences());
        call("configure", new JSObject());
        // An empty configure stores empty strings and 0, not absent keys, so the service's isEmpty
        // check and its zero-means-no-expiry rule both apply.
        assertEquals(Map.of("baseUrl", "", "token", "", "tokenExpiresAt", 0L), preferences());
    }

    @Test
    public void getPermissionStatusAnswersWhatIsGranted() throws Exception {
        // Only fine location was granted in @Before, so the other three read false.
        assertEquals("{\"fineLocation\":true,\"coarseLocation\":false,\"backgroundLocation\":false,\"notifications\":false}",
            call("getPermissionStatus", new JSObject()).toString());
    }

    @Test
    public void startRunsInTheForegroundOnTheGeneralChannel() throws Exception {
        // The foreground notification shows the service called startForeground, and the single
        // listener is the one onStartCommand registered.
        assertEquals(GENERAL_CHANNEL_ID, shadowOf(start().get()).getLastForegroundNotification().getChannelId());
        assertEquals(1, locationListeners().size());
    }

    @Test
    public void aFixIsSentWithTheBearerToken() throws Exception {
        // The expiry is set 3,600,000 ms, one hour, ahead, so the token is still valid when the
        // fix arrives.
        configure(backend.getBaseUrl(), "abc", System.currentTimeMillis() + 3_600_000L);
        start();
        long time = fix(52.52, 13.405);

        // Accuracy 5f is written as 5. poll waits up to 10 s because the upload runs on the
        // service's worker thread; it gives null on timeout, and toString on null would then
        // throw.
        assertEquals("{\"latitude\":52.52,\"longitude\":13.405,\"accuracy\":5,\"recordedAt\":" + time + "}",
            backend.received.poll(10, TimeUnit.SECONDS).toString());
    }

    @Test
    public void nothingIsSentWithoutAValidToken() throws Exception {
        // The service starts before configure, which shows the settings are read when a fix
        // arrives, not when the service starts.
        start();
        // An empty token takes the missing branch.
        configure(backend.getBaseUrl(), "", 0L);
        fix(1, 2);
        // An expiry 1 ms in the past takes the expired branch.
        configure(backend.getBaseUrl(), "abc", System.currentTimeMillis() - 1);
        fix(3, 4);

        // Exactly these two lines under the service tag, and no "Location sent" line, show that
        // neither fix was queued for upload.
        assertEquals("[Location not sent: baseUrl or token missing, Location not sent: token expired]", ShadowLog
            .getLogsForTag("DriverLocationService").stream().map(log -> log.msg).toList().toString());
    }

    @Test
    public void stopClearsTheTokenAndEndsTheLocationUpdates() throws Exception {
        ServiceController<DriverLocationService> service = start();
        configure("http://backend", "abc", 5L);
        call("stop", new JSObject());

        // stop removes the token and expiry but keeps baseUrl.
        assertEquals(Map.of("baseUrl", "http://backend"), preferences());
        // Robolectric only records the stop request, so the listener is gone only after destroy is
        // driven by hand.
        assertEquals(DriverLocationService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(locationListeners().isEmpty());
    }
}
