package com.galvora.livepollforfacebook;

import com.facebook.GraphRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The SDK opens every Graph connection in chunked streaming mode. Android's HttpURLConnection then
 * still sends a GET without a body, but the JVM's, which Robolectric runs, refuses to read the
 * answer of a GET in that mode. This opens the connection as the SDK does, less that mode.
 */
@Implements(value = GraphRequest.class, isInAndroidSdk = false)
public class ShadowGraphRequest {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", ReflectionHelpers.<String>callStaticMethod(GraphRequest.class, "getUserAgent"));
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}
