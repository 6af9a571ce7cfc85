/*
 * A Volley HurlStack that sets the User-Agent header from the given RequestQueueManager on each
 * connection it opens. The manager is asked again for every connection rather than once at
 * construction.
 */
package cat.redwire.imok.network;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HurlStack that sends the app's user agent with every request.
 */
class UserAgentHttpStack extends HurlStack {

    private final RequestQueueManager manager;

    UserAgentHttpStack(RequestQueueManager manager) {
        this.manager = manager;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);
        connection.setRequestProperty("User-Agent", manager.getUserAgent());
        return connection;
    }
}
