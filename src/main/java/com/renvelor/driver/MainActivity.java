/*
 * Registers the location plugin before the bridge activity's onCreate builds its plugins, then
 * creates the notification channels at app start.
 */
package com.renvelor.driver;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(NativeLocationServicePlugin.class);
        super.onCreate(savedInstanceState);
        DriverNotificationChannels.ensureChannels(this);
    }
}
