/*
 * Capacitor plugin, registered as NativeLocationService, that lets the web layer drive a native
 * background location service. configure saves a base URL, token and token expiry into a private
 * SharedPreferences file. start launches DriverLocationService as a foreground service. stop
 * clears the token data and stops that service. getPermissionStatus reports which location and
 * notification permissions are currently granted.
 */
package com.renvelor.driver;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "NativeLocationService")
public class NativeLocationServicePlugin extends Plugin {
    private static final String TAG = "NativeLocationService";
    /**
     * This field is package-private so other classes in this package can open the same preferences
     * file by name.
     */
    static final String PREFS_NAME = "native_location_service";

    @PluginMethod
    public void configure(PluginCall call) {
        // Missing arguments default to an empty string and 0, and those defaults are still
        // written, overwriting any earlier values.
        String baseUrl = call.getString("baseUrl", "");
        String token = call.getString("token", "");
        long tokenExpiresAt = call.getLong("tokenExpiresAt", 0L);

        SharedPreferences preferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply writes asynchronously, so the call resolves without waiting for the data to reach
        // disk.
        preferences.edit()
            .putString("baseUrl", baseUrl)
            .putString("token", token)
            .putLong("tokenExpiresAt", tokenExpiresAt)
            .apply();

        // Only the presence of the token is logged, never its value.
        Log.i(TAG, "Configured native service baseUrl=" + baseUrl + " token=" + (token.isEmpty() ? "missing" : "set"));

        JSObject result = new JSObject();
        result.put("ok", true);
        call.resolve(result);
    }

    @PluginMethod
    public void start(PluginCall call) {
        Intent serviceIntent = new Intent(getContext(), DriverLocationService.class);
        // On API 26 and later this uses startForegroundService, which requires the service to call
        // startForeground soon after it starts. Older versions fall back to a plain startService.
        ContextCompat.startForegroundService(getContext(), serviceIntent);

        Log.i(TAG, "Started native location service");
        call.resolve();
    }

    @PluginMethod
    public void stop(PluginCall call) {
        SharedPreferences preferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The token and expiry are removed, but baseUrl stays stored for the next configure or
        // start.
        preferences.edit()
            .remove("token")
            .remove("tokenExpiresAt")
            .apply();

        Intent serviceIntent = new Intent(getContext(), DriverLocationService.class);
        // Stopping a service that is not running does nothing, and the call resolves in either
        // case.
        getContext().stopService(serviceIntent);

        Log.i(TAG, "Stopped native location service");
        call.resolve();
    }

    @PluginMethod
    public void getPermissionStatus(PluginCall call) {
        boolean hasFineLocation = isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasCoarseLocation = isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Before Android 10, background access follows any granted location permission
        boolean hasBackgroundLocation = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            ? (hasFineLocation || hasCoarseLocation)
            : isPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // POST_NOTIFICATIONS is only a runtime permission from Android 13 onward, so earlier
        // versions report notifications as granted.
        boolean hasNotifications = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || isPermissionGranted(Manifest.permission.POST_NOTIFICATIONS);

        JSObject result = new JSObject();
        result.put("fineLocation", hasFineLocation);
        result.put("coarseLocation", hasCoarseLocation);
        result.put("backgroundLocation", hasBackgroundLocation);
        result.put("notifications", hasNotifications);
        call.resolve(result);
    }

    private boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
