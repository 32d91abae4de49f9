// Stands in for Capacitor's bridge.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeActivity extends Activity {
    private final List<Class<? extends Plugin>> initialPlugins = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();

    // Creates the bridge: an instance of each registered plugin, with this activity as its context.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Class<? extends Plugin> pluginClass : initialPlugins) {
            try {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.context = this;
                plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void registerPlugin(Class<? extends Plugin> plugin) {
        initialPlugins.add(plugin);
    }

    // Runs a call from the web layer and answers what it resolved with, or null.
    public JSObject callPlugin(String pluginName, String methodName, JSObject data) throws ReflectiveOperationException {
        Plugin plugin = plugins.get(pluginName);
        Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
        if (!method.isAnnotationPresent(PluginMethod.class)) {
            throw new NoSuchMethodException(methodName);
        }
        PluginCall call = new PluginCall(data);
        method.invoke(plugin, call);
        // Capacitor hands results back to the web layer asynchronously, while this stub returns
        // the resolved object directly, or null if nothing was resolved.
        return call.result;
    }
}
