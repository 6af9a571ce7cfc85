/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, keyed by string. The least recently
 * used entries are dropped once their total size in kilobytes passes the limit; the no-argument
 * constructor takes that limit from calculateCacheSize.
 */
package cat.redwire.imok.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageCache {

    public BitmapLruCache() {
        this(calculateCacheSize());
    }

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    // One eighth of the maximum heap, in kilobytes
    public static int calculateCacheSize(){
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // For a 256 MB heap: 262144 KB / 8 = 32768 KB.
        return maxMemory / 8;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return sizeOfBitmap(key, value);
    }

    protected int sizeOfBitmap(String key, Bitmap value) {
        // Bytes per row times rows, divided by 1024, so sizes share the kilobyte unit of maxSize;
        // a bitmap under 1 KB counts as 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }
}
