// Stands in for Capacitor's bridge.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
    @Override
    public JSObject put(String name, boolean value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            // Capacitor's JSObject ignores this exception; this stub rethrows it.
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
