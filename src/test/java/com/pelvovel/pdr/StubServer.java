package com.pelvovel.pdr;

import android.os.Looper;

import com.pelvovel.pdr.helper.Statics;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the web service stand-in (node stubs/server.js) on a free loopback port for one test and
 * points Statics.BASE_URL at it.
 */
public class StubServer implements Closeable {
    public final int port;
    private Process process;

    public StubServer() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Statics.BASE_URL = "http://127.0.0.1:" + port + "/api/";
        Statics.access_token = "";
    }

    public StubServer start() throws IOException {
        process = new ProcessBuilder("node", "stubs/server.js", "" + port).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (!("listening on " + port).equals(line))
            throw new IOException("server did not start: " + line);
        return this;
    }

    /** Logs in as a user of stubs/data.json and keeps the token where the app keeps it. */
    public String login() throws Exception {
        String body = call("POST", "login", "username=admin&password=admin123&grant_type=password");
        Statics.access_token = new JSONObject(body).getString("access_token");
        return Statics.access_token;
    }

    /** A request with the app's token; a form body for login, JSON otherwise. */
    public String call(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Statics.BASE_URL + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + Statics.access_token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", path.equals("login")
                    ? "application/x-www-form-urlencoded" : "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Override
    public void close() {
        if (process != null)
            process.destroy();
    }

    /** Runs the main looper until the condition holds, as Volley answers from its own threads. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
