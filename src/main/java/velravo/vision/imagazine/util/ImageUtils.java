package velravo.vision.imagazine.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for the page annotation pictures.
 */
public class ImageUtils {

	/**
	 * Swaps the names of two files in the same folder. Does nothing if either is null.
	 */
	public static void swapFilename(File a, File b) {
		if (a == null || b == null) {
			return;
		}
		File tmp = new File(a.getParentFile(), a.getName() + ".swap");
		if (a.renameTo(tmp)) {
			b.renameTo(a);
			tmp.renameTo(b);
		}
	}

	/**
	 * Writes the bitmap to path as a JPEG of the given quality (0-100).
	 */
	public static void saveImage(Context context, String path, Bitmap bitmap, int quality) throws IOException {
		if (bitmap == null) {
			throw new IOException("no bitmap to save");
		}
		FileOutputStream out = new FileOutputStream(path);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				throw new IOException("cannot write " + path);
			}
			out.flush();
		} finally {
			out.close();
		}
	}
}
