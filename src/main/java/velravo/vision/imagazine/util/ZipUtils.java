package velravo.vision.imagazine.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks album zips.
 */
public class ZipUtils {

	/**
	 * Unpacks every entry of zipFile under outDir with its path kept, creating outDir and the
	 * folders on the way.
	 */
	public static void releaseZipToFile(String zipFile, String outDir) throws IOException {
		File out = new File(outDir);
		if (!out.exists() && !out.mkdirs()) {
			throw new IOException("cannot create " + outDir);
		}
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte[] buffer = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(out, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new BufferedOutputStream(new FileOutputStream(target));
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						os.write(buffer, 0, n);
					}
				} finally {
					os.close();
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
