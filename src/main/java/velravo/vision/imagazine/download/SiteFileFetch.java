package velravo.vision.imagazine.download;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into its folder, resuming from what an earlier run left. The byte count
 * already written is kept in "&lt;file&gt;.info" next to the file and sent as a Range request.
 * Messages to the handler: MSG_PROGRESS with a ProcessItem as the bytes come in, MSG_COMPLETE
 * with the id when the file is complete, MSG_ERROR with the id on failure. After siteStop()
 * nothing is posted.
 */
public class SiteFileFetch extends Thread {

	public static final int MSG_PROGRESS = 10001;
	public static final int MSG_ERROR = 10002;
	public static final int MSG_COMPLETE = 10003;

	/**
	 * Smallest gap between two progress messages; each one is a DB write and a broadcast.
	 */
	private static final long PROGRESS_INTERVAL = 500;
	private static final int TIMEOUT = 15000;

	private SiteInfoBean bean;
	private Handler handler;
	private volatile boolean stop = false;

	public SiteFileFetch(SiteInfoBean bean, Handler handler) {
		this.bean = bean;
		this.handler = handler;
	}

	/**
	 * Stops the download and keeps the bytes written so far for a later resume.
	 */
	public void siteStop() {
		// The run loop sees stop after its current read and posts nothing more.
		synchronized (this) {
			stop = true;
		}
	}

	@Override
	public void run() {
		File dir = new File(bean.getFilePath());
		dir.mkdirs();
		File file = new File(dir, bean.getFileName());
		File info = new File(dir, bean.getFileName() + ".info");
		long curr = 0;
		RandomAccessFile raf = null;
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			long start = Math.min(readInfo(info), file.length());
			if (stop) {
				return;
			}
			conn = (HttpURLConnection) new URL(bean.getSiteURL()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			long length = parseLong(conn.getHeaderField("Content-Length"));
			long total;
			if (code == HttpURLConnection.HTTP_PARTIAL) {
				total = totalOfRange(conn.getHeaderField("Content-Range"));
				if (total <= 0 && length >= 0) {
					total = start + length;
				}
			} else if (code == HttpURLConnection.HTTP_OK) {
				// The server sent the whole file: start again from the first byte.
				start = 0;
				total = length;
			} else {
				throw new IOException("HTTP " + code);
			}

			raf = new RandomAccessFile(file, "rw");
			raf.setLength(start);
			raf.seek(start);
			curr = start;
			writeInfo(info, curr);

			in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			long last = 0;
			int n;
			while (!stop && (n = in.read(buffer)) != -1) {
				raf.write(buffer, 0, n);
				curr += n;
				long now = System.currentTimeMillis();
				if (!stop && now - last >= PROGRESS_INTERVAL) {
					last = now;
					writeInfo(info, curr);
					if (total > 0) {
						post(MSG_PROGRESS, new ProcessItem(curr, total, bean.getId()));
					}
				}
			}
			if (stop) {
				// A pause keeps the count for the resume; a delete has removed the .info already.
				if (info.exists()) {
					writeInfo(info, curr);
				}
				return;
			}
			if (total > 0 && curr < total) {
				throw new IOException("connection closed at " + curr + " of " + total);
			}
			raf.close();
			raf = null;
			info.delete();
			// The last progress message shows the file complete.
			long size = total > 0 ? total : curr;
			if (size > 0) {
				post(MSG_PROGRESS, new ProcessItem(curr, size, bean.getId()));
			}
			post(MSG_COMPLETE, bean.getId());
		} catch (IOException e) {
			if (raf != null) {
				writeInfo(info, curr);
			}
			if (!stop) {
				e.printStackTrace();
				post(MSG_ERROR, bean.getId());
			}
		} finally {
			close(in);
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Posts unless the download was stopped; the lock makes sure nothing follows siteStop().
	 */
	private void post(int what, Object obj) {
		synchronized (this) {
			if (!stop) {
				Message msg = handler.obtainMessage(what, obj);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * The byte count recorded by an earlier run, 0 when there is none.
	 */
	private static long readInfo(File info) {
		if (!info.exists()) {
			return 0;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(info));
			long value = parseLong(reader.readLine());
			return value > 0 ? value : 0;
		} catch (IOException e) {
			return 0;
		} finally {
			close(reader);
		}
	}

	private static void writeInfo(File info, long count) {
		FileWriter writer = null;
		try {
			writer = new FileWriter(info);
			writer.write(Long.toString(count));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(writer);
		}
	}

	/**
	 * The total from "bytes 100-999/1000", or -1.
	 */
	private static long totalOfRange(String contentRange) {
		if (contentRange == null) {
			return -1;
		}
		return parseLong(contentRange.substring(contentRange.indexOf('/') + 1));
	}

	private static long parseLong(String s) {
		if (s == null) {
			return -1;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
