/*
 * Keeps a foreground service that takes a GPS fix about every 10 seconds and posts each one as
 * JSON, with a bearer token, to the backend's /driver/location path. onStartCommand puts the
 * service in the foreground and then registers this object as the location listener. The system
 * calls onLocationChanged on the main thread, where the base URL, token and expiry are read from
 * the plugin's shared preferences. The upload itself is handed to a single worker thread, so no
 * network call runs on the main thread. onDestroy ends the callbacks and then shuts the worker
 * down.
 */
package com.renvelor.driver;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DriverLocationService extends Service implements LocationListener {
    private static final String TAG = "DriverLocationService";

    /**
     * There is only one thread, so uploads run one at a time in the order the fixes arrived, and a
     * slow request delays the ones behind it.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DriverNotificationChannels.ensureChannels(this);
        // This runs before the permission check, so even a start that stops at once has entered
        // the foreground with notification id 1 on the general channel, which ensureChannels has
        // just created.
        ServiceCompat.startForeground(this, 1, new NotificationCompat.Builder(this, DriverNotificationChannels.GENERAL_CHANNEL_ID)
            .setContentTitle("Sharing your location")
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);

        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "Location permission missing, stopping");
            stopSelf();
            // START_NOT_STICKY keeps the system from recreating a service that would only stop
            // again.
            return START_NOT_STICKY;
        }
        // The 10,000 ms interval and 0 m minimum distance mean a parked driver still reports every
        // interval. No looper is given, so callbacks arrive on the thread that registered, here
        // the main thread.
        getSystemService(LocationManager.class).requestLocationUpdates(LocationManager.GPS_PROVIDER, 10_000L, 0f, this);
        // START_STICKY lets the system recreate the service after it is killed and call this
        // method again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Read at each fix, so that a configure or stop while the service runs counts at once.
        SharedPreferences preferences = getSharedPreferences(NativeLocationServicePlugin.PREFS_NAME, MODE_PRIVATE);
        String baseUrl = preferences.getString("baseUrl", "");
        String token = preferences.getString("token", "");
        // An expiry of 0 means none is known, so only a positive time at or before now blocks the
        // send; for example, a stored 5 ms counts as expired against any current clock.
        long tokenExpiresAt = preferences.getLong("tokenExpiresAt", 0L);
        if (baseUrl.isEmpty() || token.isEmpty()) {
            Log.w(TAG, "Location not sent: baseUrl or token missing");
        } else if (tokenExpiresAt > 0 && tokenExpiresAt <= System.currentTimeMillis()) {
            Log.w(TAG, "Location not sent: token expired");
        } else {
            // baseUrl and token are captured now, so a configure that comes later does not change
            // an upload that is already queued.
            worker.execute(() -> send(location, baseUrl + "/driver/location", token));
        }
    }

    private void send(Location location, String url, String token) {
        try {
            String body = new JSONObject()
                .put("latitude", location.getLatitude())
                .put("longitude", location.getLongitude())
                .put("accuracy", location.getAccuracy())
                .put("recordedAt", location.getTime())
                .toString();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            // The POST goes out when the body is written, and getResponseCode blocks until the
            // server answers.
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            Log.i(TAG, "Location sent, status " + connection.getResponseCode());
        } catch (IOException | JSONException e) {
            // A failed upload is only logged; the fix is dropped and not retried.
            Log.w(TAG, "Location not sent: " + e);
        }
    }

    @Override
    public void onDestroy() {
        // Updates are removed before the worker shuts down, so no new fix can be submitted to a
        // shut executor, which would reject it. shutdown still lets queued uploads finish.
        getSystemService(LocationManager.class).removeUpdates(this);
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
