/*
 * Loads bitmaps from URLs on background threads and keeps every decoded bitmap in a process-wide
 * map keyed by URL. Callers use the shared instance. On a hit the bitmap comes back at once. On a
 * miss a new thread fetches the image through KSHttpClient, decodes it, caches it and then posts
 * the callback to the main looper.
 */
package com.allavel.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.HashMap;

/**
 * One loader for the whole app. Bitmaps are kept by URL, so a row that is shown again gets its
 * image at once.
 */
public class AsyncImageLoader {
	private static String TAG = "AsyncImageLoader";
	private static AsyncImageLoader instance = null;
	/**
	 * Guarded by its own monitor because download threads write it while callers read it. Nothing
	 * ever removes an entry.
	 */
	private final HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback1 {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}

	public static synchronized AsyncImageLoader instance() {
		if (instance == null)
			instance = new AsyncImageLoader();
		return instance;
	}

	/**
	 * Returns the cached bitmap, or null after starting a download that calls back on the main
	 * thread once the bitmap is cached.
	 */
	public Bitmap loadBitmap(final String imageUrl, final ImageCallback1 callback) {
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl))
				return imageCache.get(imageUrl);
		}
		// Two calls for a URL that is still downloading each start their own thread.
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = KSHttpClient.getStreamFromGet(imageUrl);
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// A body that does not decode is not cached and the callback never fires, so
					// the next call for this URL downloads it again.
					if (bitmap == null)
						return;
					synchronized (imageCache) {
						imageCache.put(imageUrl, bitmap);
					}
					handler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(bitmap, imageUrl);
						}
					});
				} catch (Exception e) {
					Log.v(TAG, "cannot load " + imageUrl + ": " + e);
				}
			}
		}.start();
		return null;
	}
}
