/*
 * Replays the start flow once, printing each plugin call's answer while the backend prints each
 * fix it accepts. Because it extends DriverAppTest, every inherited test also reruns with the
 * printing.
 */
package com.renvelor.driver;

import com.getcapacitor.JSObject;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

// The README's start example, run alone: each call's answer and what the backend received.
public class StartExample extends DriverAppTest {
    @Override
    JSObject call(String method, JSObject data) throws Exception {
        JSObject answer = super.call(method, data);
        System.out.println(method + " -> " + answer);
        return answer;
    }

    @Test
    public void run() throws Exception {
        call("getPermissionStatus", new JSObject());
        configure(backend.getBaseUrl(), "abc", System.currentTimeMillis() + 3_600_000L);
        start();
        fix(52.5200, 13.4050);
        // Waiting for each upload before the next fix keeps the printed lines in fix order.
        backend.received.poll(10, TimeUnit.SECONDS);
        fix(52.5210, 13.4065);
        backend.received.poll(10, TimeUnit.SECONDS);
        call("stop", new JSObject());
    }
}
