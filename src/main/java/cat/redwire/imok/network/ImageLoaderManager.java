/*
 * Provides a single Volley ImageLoader backed by its own request queue, a 5 MB disk cache in a
 * google_maps_cache folder, and a BitmapLruCache. init must run before getImageLoader, which
 * otherwise throws. init picks the cache folder, builds and starts the queue, then wraps the queue
 * and the bitmap cache in the loader.
 */
package cat.redwire.imok.network;

import android.content.Context;

import cat.redwire.imok.cache.BitmapLruCache;
import cat.redwire.imok.utils.Logger;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

public class ImageLoaderManager {
    
    private static ImageLoaderManager instance = null;
    
    /**
     * Stays null until init runs; getImageLoader tests exactly this to decide whether to throw.
     */
    private ImageLoader imageLoader = null;
    
    private ImageLoaderManager() {
        
    }
    
    public static ImageLoaderManager getInstance() {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }
    
    private RequestQueue createRequestQueue(final Context context) {
        final File cacheDir = context.getExternalCacheDir();
        // getExternalCacheDir can return null. The folder then goes under the app's internal cache
        // dir instead, keeping the same name.
        if (cacheDir == null) {
            Logger.logInfo("Can't find External Cache Dir, switching to application specific cache directory");
            return createRequestQueue(context, new File(context.getCacheDir(), "google_maps_cache"));
        }
        return createRequestQueue(context, new File(cacheDir, "google_maps_cache"));
    }
    
    private RequestQueue createRequestQueue(final Context context, final File cacheDir) {
        // Creates the folder and any missing parents before the disk cache is pointed at it.
        cacheDir.mkdirs();
        final HurlStack httpStack = new HurlStack();
        final BasicNetwork network = new BasicNetwork(httpStack);
        // Caps cached responses at 5 * 1024 * 1024 = 5,242,880 bytes. HurlStack performs the HTTP
        // through BasicNetwork.
        final DiskBasedCache diskBasedCache = new DiskBasedCache(cacheDir, 5 * 1024 * 1024); // 5Mb
        final RequestQueue queue = new RequestQueue(diskBasedCache, network);
        // The queue's dispatchers only process requests after start, so images requested through
        // the loader would otherwise never load.
        queue.start();
        return queue;
    }
    
    public void init(final Context context) {
        final BitmapLruCache cache = new BitmapLruCache();
        // Each call builds and starts a new queue and replaces any earlier loader with one on that
        // queue.
        imageLoader = new ImageLoader(createRequestQueue(context), cache);
    }
    
    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            throw new RuntimeException("Crash. ImageLoaderManager init method must be triggered.");
        }
        return imageLoader;
    }
}
