/*
 * Stand-in for afinal: FinalBitmap, an asynchronous image loader for http URLs and local files.
 */
package net.tsz.afinal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * Loads a picture off the main thread and shows it in an ImageView, or as the background of
 * any other view. Only the latest request for a view is shown; the view's tag is not used.
 */
public class FinalBitmap {

	private static final int TIMEOUT = 15 * 1000;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "FinalBitmap");
					t.setDaemon(true);
					return t;
				}
			});

	/** The URL last requested for each view. */
	private final Map<View, String> latest = Collections.synchronizedMap(new WeakHashMap<View, String>());

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void display(View view, String uri) {
		display(view, uri, null, null);
	}

	/**
	 * Shows loadingBitmap at once, then the loaded picture, or loadfailBitmap if it cannot be
	 * loaded (a null bitmap leaves the view as it is).
	 */
	public void display(final View view, final String uri, Bitmap loadingBitmap,
			final Bitmap loadfailBitmap) {
		if (loadingBitmap != null) {
			show(view, loadingBitmap);
		}
		if (uri == null || uri.length() == 0) {
			latest.remove(view);
			if (loadfailBitmap != null) {
				show(view, loadfailBitmap);
			}
			return;
		}
		latest.put(view, uri);
		// Each call loads again; this stub keeps no memory or disk cache, unlike afinal's
		// FinalBitmap, which caches loaded bitmaps.
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(latest.get(view))) {
							return;
						}
						latest.remove(view);
						Bitmap shown = bitmap != null ? bitmap : loadfailBitmap;
						if (shown != null) {
							show(view, shown);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String uri) {
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			return new File(uri).isFile() ? BitmapFactory.decodeFile(uri) : null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private static void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
