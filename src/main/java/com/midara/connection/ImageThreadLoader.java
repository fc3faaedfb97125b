package com.midara.connection;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads remote images off the main thread and keeps them in memory.
 */
public class ImageThreadLoader {

	public interface ImageLoadedListener {
		void imageLoaded(Bitmap imageBitmap);
	}

	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns the cached image at once, or null while it is loaded; the listener then gets it
	 * (null when it can't be read) on the main thread.
	 */
	public Bitmap loadImage(final String uri, final ImageLoadedListener listener) throws MalformedURLException {
		synchronized (cache) {
			if (cache.containsKey(uri))
				return cache.get(uri);
		}
		final URL url = new URL(uri);
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = ServerConnection.readBitmapFromNetwork(url);
				handler.post(new Runnable() {
					public void run() {
						if (bitmap != null) {
							synchronized (cache) {
								cache.put(uri, bitmap);
							}
						}
						listener.imageLoaded(bitmap);
					}
				});
			}
		}.start();
		return null;
	}
}
