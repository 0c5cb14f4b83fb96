/*
 * Checks the HTTP client against a local MockWebServer that is started before each test and shut
 * down after it. The call helper queues one canned response, makes a blocking hotel-price request
 * and returns what the server received. The tests assert the request path, the form body, the
 * fixed headers, and which cookies a later client sends back.
 */
package com.ixvalix.data.http;

import static org.junit.Assert.assertEquals;

import com.ixvalix.data.LyConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void pointAtServer() throws Exception {
        server.start();
        // Set before any request so that the client under test sends its calls to this server.
        LyConfig.BASE_URL = server.url("/").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private RecordedRequest call(MockResponse response) throws Exception {
        // Every reply gets the same minimal JSON body with code 0, so each test only needs to add
        // headers.
        server.enqueue(response.setBody("{\"code\":0}"));
        // Blocking on the first item waits for the reply, so takeRequest below finds the request
        // already recorded.
        RetrofitClient.create().getHotelPrice("d1").toBlocking().first();
        return server.takeRequest();
    }

    @Test
    public void everyRequestCarriesTheCommonHeaders() throws Exception {
        RecordedRequest request = call(new MockResponse());
        assertEquals("/api/screen/hotel_price_brand/get.json", request.getPath());
        assertEquals("devices=d1", request.getBody().readUtf8());
        assertEquals("304", request.getHeader("app-version-code"));
        assertEquals("3.0.4", request.getHeader("app-version-name"));
        assertEquals("304", request.getHeader("ver"));
        assertEquals("1", request.getHeader("device-type"));
    }

    @Test
    public void persistentCookiesOutliveTheClientSessionAndExpiredOnesDoNot() throws Exception {
        call(new MockResponse()
                .addHeader("Set-Cookie", "keep=1; Max-Age=3600")
                .addHeader("Set-Cookie", "gone=1; Max-Age=3600")
                .addHeader("Set-Cookie", "session=1")
                .addHeader("Set-Cookie", "stale=1; Expires=Thu, 01 Jan 2015 00:00:00 GMT"));
        // each call builds a new client and a new jar, which reads the stored cookies back
        RecordedRequest second = call(new MockResponse().addHeader("Set-Cookie", "gone=; Max-Age=0"));
        // The Max-Age=0 reply is received only after this request was built, so gone is still sent
        // here. The session cookie and the already-expired stale cookie are not sent.
        assertEquals("keep=1; gone=1", second.getHeader("Cookie"));
        RecordedRequest third = call(new MockResponse());
        // The Max-Age=0 reply to the second call has removed gone by the third.
        assertEquals("keep=1", third.getHeader("Cookie"));
    }
}
