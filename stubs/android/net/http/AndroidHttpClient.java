/*
 * Stand-in for android.net.http.AndroidHttpClient, which a device takes from the
 * org.apache.http.legacy library and the Android API jar here lacks. It hands the requests on to
 * httpclient 4.0.3's DefaultHttpClient.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {

    /**
     * Unlike the library's client, no timeouts are set and redirects are followed.
     */
    private final DefaultHttpClient mClient = new DefaultHttpClient();

    private AndroidHttpClient(String userAgent) {
        HttpProtocolParams.setUserAgent(mClient.getParams(), userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return mClient.execute(request);
    }

    public void close() {
        mClient.getConnectionManager().shutdown();
    }
}
