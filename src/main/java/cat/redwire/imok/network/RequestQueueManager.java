/*
 * Owns the shared Volley RequestQueue that ApiRequest.send reaches through getInstance and
 * addToRequestQueue. The first getInstance call fixes the Context used for the cache directory and
 * package lookups. Later calls return the same instance whatever context they pass. The queue uses
 * a 10 MB disk cache in the app cache dir and an HTTP stack chosen by API level. It is built and
 * started once.
 */
package cat.redwire.imok.network;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;

public class RequestQueueManager {

    private static RequestQueueManager instance;
    private Context context;
    private static String userAgent;
    /**
     * Static, so the queue outlives any single manager reference. getRequestQueue builds it only
     * while it is null.
     */
    private static RequestQueue requestQueue;

    private RequestQueueManager(final Context context) {
        this.context = context;
        // Builds and starts the queue as soon as the manager exists, rather than waiting for the
        // first request.
        requestQueue = getRequestQueue();
    }

    public static synchronized RequestQueueManager getInstance(final Context context) {
        if (null == instance) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    private HttpStack createHttpStack() {
        // From Gingerbread on, UserAgentHttpStack is given this manager. Older builds use an
        // AndroidHttpClient created with the getUserAgent string.
        return Build.VERSION_CODES.GINGERBREAD <= Build.VERSION.SDK_INT ? new UserAgentHttpStack(this) : new HttpClientStack(AndroidHttpClient.newInstance(getUserAgent()));
    }

    /**
     * Built once and cached statically. For example, versionCode 12 on API 19 gives "ImOk
     * Android/12/19". If the package lookup throws, versionCode stays 0.
     */
    final String getUserAgent() {
        if (null == userAgent) {
            final int apiVersion = Build.VERSION.SDK_INT;
            int versionCode = 0;
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (final Exception e) {
                // do nothing
            }
            userAgent = "ImOk Android/" + versionCode + "/" + apiVersion;
        }
        return userAgent;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // 10 * 1024 * 1024 = 10,485,760 bytes, stored in the app's internal cache dir.
            final DiskBasedCache diskBasedCache = new DiskBasedCache(context.getCacheDir(), 10 * 1024 * 1024);  // Cache is 10MB max
            final BasicNetwork network = new BasicNetwork(createHttpStack());
            requestQueue =  new RequestQueue(diskBasedCache, network);
            requestQueue.start();
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(final Request<T> req) {
        getRequestQueue().add(req);
    }
}
