/*
 * Keeps cookies in memory as a map of host to (name@domain+path → cookie). Each host's set is
 * mirrored into SharedPreferences as a string set of JSON arrays, under one preference key per
 * host. The constructor reloads every host and drops entries that are expired or cannot be parsed.
 * add and get both prune expired cookies and rewrite the host's preference entry when they change
 * it. Both methods are synchronized on the store and share mCookies.
 */
package com.garvalio.baseframe.okhttp3.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 按host保存Cookie到SharedPreferences，下次启动时读回
 */
public class PersistentCookieStore {
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private final SharedPreferences mCookiePrefs;
    /**
     * The outer key is the request host and the inner key comes from cookieKey, so a newer cookie
     * with the same name, domain and path replaces the stored one.
     */
    private final Map<String, Map<String, Cookie>> mCookies = new HashMap<>();

    @SuppressWarnings("unchecked")
    public PersistentCookieStore(Context context) {
        mCookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        // Every value in this preference file is expected to be a string set written by save; any
        // other type fails the cast.
        for (Map.Entry<String, ?> entry : mCookiePrefs.getAll().entrySet()) {
            Map<String, Cookie> hostCookies = new HashMap<>();
            for (String text : (Set<String>) entry.getValue()) {
                Cookie cookie = decodeCookie(text);
                if (cookie != null && !isExpired(cookie)) {
                    hostCookies.put(cookieKey(cookie), cookie);
                }
            }
            // Entries skipped here stay in the preference file until add next writes this host.
            mCookies.put(entry.getKey(), hostCookies);
        }
    }

    /**
     * An incoming cookie that is already expired acts as a deletion: a server that resends a
     * cookie with a past expiry removes the stored cookie with the same key. The host's whole set
     * is then rewritten.
     */
    public synchronized void add(HttpUrl url, List<Cookie> cookies) {
        Map<String, Cookie> hostCookies = mCookies.get(url.host());
        if (hostCookies == null) {
            hostCookies = new HashMap<>();
            mCookies.put(url.host(), hostCookies);
        }
        for (Cookie cookie : cookies) {
            if (isExpired(cookie)) {
                hostCookies.remove(cookieKey(cookie));
            } else {
                hostCookies.put(cookieKey(cookie), cookie);
            }
        }
        save(url.host(), hostCookies);
    }

    /**
     * Builds a new list for each call. Only cookies stored under this exact host are considered,
     * even when another host's cookie has a domain that would match.
     */
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> hostCookies = mCookies.get(url.host());
        if (hostCookies != null) {
            boolean changed = false;
            for (Iterator<Cookie> it = hostCookies.values().iterator(); it.hasNext(); ) {
                Cookie cookie = it.next();
                if (isExpired(cookie)) {
                    it.remove();
                    changed = true;
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            // The host is saved only when pruning changed its set, so an ordinary request causes
            // no write.
            if (changed) {
                save(url.host(), hostCookies);
            }
        }
        return result;
    }

    private void save(String host, Map<String, Cookie> hostCookies) {
        Set<String> texts = new HashSet<>();
        for (Cookie cookie : hostCookies.values()) {
            texts.add(encodeCookie(cookie));
        }
        // apply() writes asynchronously; the in-memory map is already up to date.
        mCookiePrefs.edit().putStringSet(host, texts).apply();
    }

    private static boolean isExpired(Cookie cookie) {
        // OkHttp gives session cookies a far-future expiresAt, so they pass this check and persist
        // across restarts here.
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    private static String cookieKey(Cookie cookie) {
        // Example: name "sid", domain "host" and path "/" give the key "sid@host/".
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    /**
     * The array order is [name, value, expiresAt, domain, path, secure, httpOnly, hostOnly].
     * decodeCookie reads by these indexes, so the two methods must change together.
     */
    private static String encodeCookie(Cookie cookie) {
        return new JSONArray().put(cookie.name()).put(cookie.value()).put(cookie.expiresAt())
                .put(cookie.domain()).put(cookie.path()).put(cookie.secure())
                .put(cookie.httpOnly()).put(cookie.hostOnly()).toString();
    }

    private static Cookie decodeCookie(String text) {
        try {
            JSONArray array = new JSONArray(text);
            Cookie.Builder builder = new Cookie.Builder()
                    .name(array.getString(0))
                    .value(array.getString(1))
                    .expiresAt(array.getLong(2))
                    .path(array.getString(4));
            // Using hostOnlyDomain or domain restores whether the cookie also matches subdomains.
            if (array.getBoolean(7)) {
                builder.hostOnlyDomain(array.getString(3));
            } else {
                builder.domain(array.getString(3));
            }
            if (array.getBoolean(5)) {
                builder.secure();
            }
            if (array.getBoolean(6)) {
                builder.httpOnly();
            }
            return builder.build();
        } catch (JSONException e) {
            return null;
        }
    }
}
