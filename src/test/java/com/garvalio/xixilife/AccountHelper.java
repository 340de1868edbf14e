package com.garvalio.xixilife;

import android.app.Activity;
import android.widget.EditText;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Account tests' own helpers: fresh phone numbers, users made straight on the replacement, and what the replacement
 * holds for a user.
 */
public class AccountHelper {

    /** A phone number no test has used yet in this JVM. */
    public static String freshPhone() {
        return String.format("177%08d", System.nanoTime() / 1000 % 100000000);
    }

    /** Registers a new user on the replacement (as the register screen would) and returns its phone. */
    public static String newUser(String password) {
        String phone = freshPhone();
        call("Login/getCode", "phone", phone, "type", "");
        call("Login/register", "phone", phone, "code", TestHost.server().lastCode(phone), "password", password);
        return phone;
    }

    /** The user the replacement holds for that token. */
    public static JSONObject serverUser(String token) {
        return call("User/getUserInfo", "userAccessToken", token).optJSONObject("data");
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static JSONObject call(String action, String... params) {
        TestHost.server();
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/index.php/Api/" + action).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
            }
            JSONObject r = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            if (r.getInt("status") != 1) {
                throw new AssertionError(action + ": " + r);
            }
            return r;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
