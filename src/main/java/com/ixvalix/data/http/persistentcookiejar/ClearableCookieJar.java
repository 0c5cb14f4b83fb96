package com.ixvalix.data.http.persistentcookiejar;

import okhttp3.CookieJar;

/**
 * The cookie jar that CommParamsInterceptorUtil hands to every client.
 */
public interface ClearableCookieJar extends CookieJar {
}
