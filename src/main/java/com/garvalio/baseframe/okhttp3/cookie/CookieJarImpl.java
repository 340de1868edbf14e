/*
 * Adapts PersistentCookieStore to OkHttp's CookieJar. Cookies from each response are stored under
 * the request's host, and each request receives that host's stored cookies that are unexpired and
 * match its URL. It takes effect only after it is set on the OkHttpClient builder.
 */
package com.garvalio.baseframe.okhttp3.cookie;

import com.garvalio.baseframe.okhttp3.cookie.store.PersistentCookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieJarImpl implements CookieJar {
    private final PersistentCookieStore mCookieStore;

    public CookieJarImpl(PersistentCookieStore cookieStore) {
        mCookieStore = cookieStore;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        mCookieStore.add(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return mCookieStore.get(url);
    }
}
