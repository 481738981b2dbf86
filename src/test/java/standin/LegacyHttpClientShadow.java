/*
 * Host behaviour for tests: Android's org.apache.http.legacy client routes through the system proxy settings
 * (http.proxyHost/http.proxyPort), the served httpclient 4.5 jar does not. With this shadow, requests that
 * the code sends with DefaultHttpClient reach the stand-in server as on the device.
 */
package standin;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.net.ProxySelector;

@Implements(AbstractHttpClient.class)
public class LegacyHttpClientShadow {
    @RealObject AbstractHttpClient client;

    @Implementation
    protected HttpRoutePlanner createHttpRoutePlanner() {
        return new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault());
    }
}
