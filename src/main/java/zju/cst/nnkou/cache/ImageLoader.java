/*
 * Binds images to views by URL. start tags the view with the URL and sets a cached bitmap at once;
 * otherwise it shows the placeholder and queues a download on a shared pool of three threads. The
 * worker stores the decoded bitmap in the shared cache and posts back to the main thread. There
 * the bitmap is set only if the view's tag still equals the URL. initialize creates the pool and
 * handler once, and start calls it itself, so callers never have to.
 */
package zju.cst.nnkou.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL on a background pool into ImageViews, keeping the decoded bitmaps in a
 * memory cache. A recycled view shows only the image last asked for it.
 */
public class ImageLoader {

	public interface OnLoadListener {
		void onLoad(ImageView view, Bitmap bitmap);
	}

	/**
	 * LruCache's default size counts entries, so this keeps the 64 most recently used bitmaps.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);
	private static ExecutorService pool;
	private static Handler handler;

	public static synchronized void initialize(Context context) {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(3);
			handler = new Handler(Looper.getMainLooper());
		}
	}

	public static void start(String url, ImageView view) {
		start(url, view, null, null);
	}

	public static void start(final String url, final ImageView view, Drawable placeholder,
			final OnLoadListener listener) {
		if (view == null) {
			return;
		}
		// The tag is set before any early return, so a pending load for an older URL sees a
		// mismatch and leaves the view alone.
		view.setTag(url);
		Bitmap cached = url == null ? null : cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (placeholder != null) {
			view.setImageDrawable(placeholder);
		}
		// A null or empty URL stops after the placeholder, so no download is queued.
		if (url == null || url.length() == 0) {
			return;
		}
		initialize(view.getContext());
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				// A failed fetch returns null and is never cached, so a later start for the same
				// URL tries again.
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
							if (listener != null) {
								listener.onLoad(view, bitmap);
							}
						}
					}
				});
			}
		});
	}

	/** The setting nnkou.backend (host:port) fetches every image from the backend on that address. */
	private static Bitmap fetch(String url) {
		try {
			URL u = new URL(url);
			String backend = System.getProperty("nnkou.backend");
			if (backend != null) {
				u = new URL("http://" + backend + u.getFile());
			}
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
