// Stands in for the driver backend, a server outside this project, on 127.0.0.1.
package com.renvelor.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DriverBackend {
    public final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    private final String token;
    private final HttpServer server;

    public DriverBackend(String token, int port) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/driver/location", this::receiveLocation);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void receiveLocation(HttpExchange exchange) throws IOException {
        int status = 401;
        if (("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            try {
                JSONObject location = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                System.out.println("Backend received " + location.getDouble("latitude") + ", "
                    + location.getDouble("longitude") + " within " + location.getDouble("accuracy") + " m");
                received.add(location);
                status = 204;
            } catch (JSONException e) {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
