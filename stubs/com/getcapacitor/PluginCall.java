// Stands in for Capacitor's bridge.
package com.getcapacitor;

public class PluginCall {
    private final JSObject data;
    JSObject result;

    PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String name, String defaultValue) {
        return data.optString(name, defaultValue);
    }

    public Long getLong(String name, Long defaultValue) {
        return data.optLong(name, defaultValue);
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject data) {
        // Only stores the result; nothing reaches JavaScript.
        result = data;
    }
}
