/*
 * Android service that downloads album zip packages, unpacks them and tracks each album's state.
 * Commands arrive as extras on start intents ("url", "id", "isStop", "isComplete", "isDelete").
 * Each download runs as a SiteFileFetch on a pool of three threads and is keyed by album id in
 * runningThread. Fetch and unzip events come back through mHandler, which stores status and
 * progress in AlbumDB and rebroadcasts each event on DOWNLOADINFO_BROADCAST with a "status" extra
 * plus "id" or "data". A finished download starts a ReleaseZipThread that unpacks into
 * FILE_DIR/<id>, and it is also reported to the server, with the report queued in SendFailDB when
 * it cannot be sent.
 */
package velravo.vision.imagazine.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.BaseResponse;
import velravo.vision.imagazine.db.AlbumDB;
import velravo.vision.imagazine.db.FavoritesDB;
import velravo.vision.imagazine.db.SendFailDB;
import velravo.vision.imagazine.db.bean.AlbumDBBean;
import velravo.vision.imagazine.db.bean.SendFailDBBean;
import velravo.vision.imagazine.download.ProcessItem;
import velravo.vision.imagazine.download.SiteFileFetch;
import velravo.vision.imagazine.download.SiteInfoBean;
import velravo.vision.imagazine.util.AjaxCallBackJson;
import velravo.vision.imagazine.util.HttpUtil;
import velravo.vision.imagazine.util.NetWorkUtil;
import velravo.vision.imagazine.util.ZipUtils;

import net.tsz.afinal.http.AjaxParams;

public class DownLoadService extends Service {
	public static final String DOWNLOADINFO_BROADCAST = "velravo.vision.imagazine.download";
	/**
	 * Public status codes. They go out as the broadcast "status" extra and are also the values
	 * AlbumDB stores as an album's status.
	 */
	public static final int DOWNLOAD_PROCESSINFO = 1;
	public static final int DOWNLOAD_ERROR = 2;
	public static final int DOWNLOAD_COMPLETE = 3;
	public static final int RELEASEZIP_START = 4;
	public static final int RELEASEZIP_COMPLETE = 5;
	public static final int RELEASEZIP_ERROR = 6;
	
	/**
	 * Internal handler codes posted by ReleaseZipThread. The handler maps them to the public
	 * RELEASEZIP_ codes before broadcasting.
	 */
	private static final int RELEASE_START = 1000;
	private static final int RELEASE_COMPLETE = 1001;
	private static final int RELEASE_ERROR = 1002;
	
	public static final File IMAGE_FILE_DIR = new File(Environment
			.getExternalStorageDirectory().getAbsolutePath(), "Imagazine/image");
	private static final File ZIP_FILE_DIR = new File(Environment
			.getExternalStorageDirectory().getAbsolutePath(), "Imagazine/packege");
	public static final File FILE_DIR = new File(Environment
			.getExternalStorageDirectory().getAbsolutePath(), "Imagazine/album");
	
	/**
	 * Keyed by album id and only touched from onStart, onDestroy and mHandler. Because the service
	 * is created on the main thread, its Handler runs there too, so this plain HashMap is not
	 * shared across threads.
	 */
	private HashMap<String, SiteFileFetch> runningThread = new HashMap<String, SiteFileFetch>();
	
	/**
	 * Synchronized because each ReleaseZipThread adds and removes ids from its own thread.
	 */
	private Set<String> runningZip = Collections.synchronizedSet(new HashSet<String>());
	
	/**
	 * At most three downloads run at once; further SiteFileFetch tasks wait in the pool's queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	
	private AlbumDB albumDB;
	
	private SendFailDB sendFailDB;
	
	public DownLoadService() {
		albumDB = new AlbumDB(this);
		sendFailDB = new SendFailDB(this);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 下载进度
				case SiteFileFetch.MSG_PROGRESS:
					ProcessItem item = (ProcessItem) msg.obj;
					Intent intent = new Intent(DOWNLOADINFO_BROADCAST);
					intent.putExtra("status", DOWNLOAD_PROCESSINFO);
					intent.putExtra("data", item);
					// Progress is stored before the broadcast, so a screen opened later can read
					// the same numbers from AlbumDB.
					albumDB.updateProgress(item.getId(), item.getFileLength(), item.getCurrLength());
					sendBroadcast(intent);
					break;
				// 下载完成
				case SiteFileFetch.MSG_COMPLETE:
					String id = (String) msg.obj;
					Intent intentComplete = new Intent(DOWNLOADINFO_BROADCAST);
					intentComplete.putExtra("status", DOWNLOAD_COMPLETE);
					intentComplete.putExtra("id", id);
					sendBroadcast(intentComplete);
					
					// The id must parse as an int. The zip path comes from the album's stored
					// package file name, so the album row must already exist.
					AlbumDBBean albumDBBean = albumDB.query(Integer.parseInt(id));
					ReleaseZipThread releaseZipThread = new ReleaseZipThread(id, ZIP_FILE_DIR + "/" + albumDBBean.getPackage_file(), FILE_DIR + "/" + id);
					releaseZipThread.start();
					// The unzip thread's RELEASE_START is queued on this same handler and runs
					// only after this method returns, so the stored status goes DOWNLOAD_COMPLETE
					// first and RELEASEZIP_START after it.
					albumDB.updateStatus(id, DOWNLOAD_COMPLETE);

					addDownloadTimes(id);

					// Removing the entry lets a later start command for the same id create a fresh
					// fetch.
					runningThread.remove(id);
					break;
				// 下载出错
				case SiteFileFetch.MSG_ERROR:
					Intent intentError = new Intent(DOWNLOADINFO_BROADCAST);
					intentError.putExtra("status", DOWNLOAD_ERROR);
					intentError.putExtra("id", (String)msg.obj);
					albumDB.updateStatus((String)msg.obj, DOWNLOAD_ERROR);
					// The failed fetch is stopped and dropped from runningThread so that a retry
					// can start a new one.
					SiteFileFetch siteFileFetch = runningThread.get((String)msg.obj);
					if(siteFileFetch != null) {
						siteFileFetch.siteStop();
						runningThread.remove((String)msg.obj);
					}
					sendBroadcast(intentError);
					break;
				case RELEASE_START:
					Intent intentReleaseStart = new Intent(DOWNLOADINFO_BROADCAST);
					intentReleaseStart.putExtra("status", RELEASEZIP_START);
					intentReleaseStart.putExtra("id", (String)msg.obj);
					albumDB.updateStatus((String)msg.obj, RELEASEZIP_START);
					sendBroadcast(intentReleaseStart);
					break;
				case RELEASE_COMPLETE:
					Intent intentReleaseComplete = new Intent(DOWNLOADINFO_BROADCAST);
					intentReleaseComplete.putExtra("status", RELEASEZIP_COMPLETE);
					intentReleaseComplete.putExtra("id", (String)msg.obj);
					albumDB.updateStatus((String)msg.obj, RELEASEZIP_COMPLETE);
					sendBroadcast(intentReleaseComplete);
					break;
				case RELEASE_ERROR:
					Intent intentReleaseError = new Intent(DOWNLOADINFO_BROADCAST);
					intentReleaseError.putExtra("status", RELEASEZIP_ERROR);
					intentReleaseError.putExtra("id", (String)msg.obj);
					sendBroadcast(intentReleaseError);
					// After an unzip error the album is stored as DOWNLOAD_COMPLETE again, meaning
					// the zip is downloaded but not unpacked.
					albumDB.updateStatus((String)msg.obj, DOWNLOAD_COMPLETE);
				default:
					break;
			}
		}
	};
	
	/**
	 * Reports one finished download. A send_type 1 record for the album is queued in SendFailDB
	 * when there is no network, when the request fails, or when the server answers with any result
	 * other than "8".
	 */
	private void addDownloadTimes(String album_id){
		// Declared final so the callback below can insert the same record.
		final SendFailDBBean dbBean = new SendFailDBBean();
		dbBean.setAlbum_photo_id(Integer.parseInt(album_id));
		dbBean.setSend_type(1);
		if(NetWorkUtil.netWorkConnection(this)){
			AjaxParams params = new AjaxParams();
			params.put("album_id", album_id);
			HttpUtil.post(Constant.URL_BASE + "/index.php?m=Interface&a=updateAlbumDownloadTimes", params, new AjaxCallBackJson<BaseResponse>(BaseResponse.class){

				@Override
				public void onSucceed(BaseResponse t) {
					super.onSucceed(t);
					if(!"8".equals(t.getResult())){
						sendFailDB.insert(dbBean);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					sendFailDB.insert(dbBean);
				}
				
			});
		}else{
			sendFailDB.insert(dbBean);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Creates the album and package folders once, before any command can write into them.
		if(!FILE_DIR.exists()) {
			FILE_DIR.mkdirs();
		}
		if(!ZIP_FILE_DIR.exists()) {
			ZIP_FILE_DIR.mkdirs();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only by start intents.
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String fileUrl = extras.getString("url");
				String id = extras.getString("id");
				boolean isStop = extras.getBoolean("isStop", false);
				boolean isComplete = extras.getBoolean("isComplete", false);
				boolean isDelete = extras.getBoolean("isDelete", false);
				// Only one command runs per intent, checked in this order: isDelete, then
				// isComplete, then isStop; with none of them set, a download starts.
				if(isDelete){
					SiteFileFetch siteFileFetch = runningThread.get(id);
					if(siteFileFetch != null) {
						siteFileFetch.siteStop();
						runningThread.remove(id);
					}

					AlbumDBBean albumDBBean = albumDB.query(Integer.parseInt(id));
					// The running fetch is always stopped, but the album's rows and files are kept
					// while it is still unpacking (status RELEASEZIP_START).
					if(albumDBBean.getStatus()!=RELEASEZIP_START){
						albumDB.delete(id);

						FavoritesDB fdb = new FavoritesDB(this);
						fdb.deleteByAlbumID(Integer.parseInt(id));

						// File deletion runs on its own thread so that it stays off the main
						// thread.
						new DeleteAlbumThread(albumDBBean).start();
					}
				}else if(isComplete){
					// Replays MSG_COMPLETE through the handler, so an already downloaded package
					// goes through the same unzip, status and reporting path as a fresh one.
					Message msg = new Message();
					msg.what = SiteFileFetch.MSG_COMPLETE;
					msg.obj = id;
					mHandler.sendMessage(msg);
				}else if (isStop) {
					SiteFileFetch siteFileFetch = runningThread.get(id);
					if(siteFileFetch != null) {
						siteFileFetch.siteStop();
						runningThread.remove(id);
					}
				} else {
					// 如果当前下载线程未运行
					try {
						// A start command for an id that is already running is ignored. The file
						// name is the URL's last path segment, for example ".../pkg/a12.zip"
						// becomes "a12.zip".
						if (!runningThread.containsKey(id)) {
							SiteInfoBean bean = new SiteInfoBean(id, fileUrl,
									ZIP_FILE_DIR.getAbsolutePath(), fileUrl
											.substring(fileUrl.lastIndexOf("/") + 1), 1);
							SiteFileFetch fileFetch = new SiteFileFetch(bean, mHandler);
							fileFetch.setPriority(Thread.MIN_PRIORITY);
							runningThread.put(id, fileFetch);
							executor.execute(fileFetch);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Downloads still running when the service dies are stopped and marked DOWNLOAD_ERROR so
		// they can be resumed or retried.
		for (Map.Entry<String, SiteFileFetch> entry : runningThread.entrySet()) {
		    String key = entry.getKey();
		    entry.getValue().siteStop();
		    albumDB.updateStatus(key, DOWNLOAD_ERROR);
		}
		// The pool accepts no new tasks after this.
		executor.shutdown();
		super.onDestroy();
	}
	
	public class ReleaseZipThread extends Thread {
		
		private String id;
		
		private String sourceFile;
		
		private String outFile;
		
		public ReleaseZipThread(String id, String sourceFile, String outFile) {
			this.id = id;
			this.sourceFile = sourceFile;
			this.outFile = outFile;
		}
		
		@Override
		public void run() {
			super.run();
			// Skips an id that is already unpacking; the add is the check.
			if(runningZip.add(id)) {
				Message msg = new Message();
				msg.what = RELEASE_START;
				msg.obj = id;
				mHandler.sendMessage(msg);
				try {
					// Clears the output folder first so that files from an earlier unpack of the
					// same album do not mix with the new ones.
					deleteFiles(outFile);
					ZipUtils.releaseZipToFile(sourceFile, outFile);
					
					// 延迟删除压缩包
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							File f = new File(sourceFile);
							if(f.exists()) {
								f.delete();
							}
						}
					}, 3000);
					
					Message message = new Message();
					message.what = RELEASE_COMPLETE;
					message.obj = id;
					mHandler.sendMessage(message);
					// The id is freed only after RELEASE_COMPLETE has been queued, so a second
					// unzip for the same album is skipped until then.
					runningZip.remove(id);
				} catch (IOException e) {
					runningZip.remove(id);
					Message message = new Message();
					message.what = RELEASE_ERROR;
					message.obj = id;
					mHandler.sendMessage(message);
				}
			}
		}
	}
	
	public class DeleteAlbumThread extends Thread{
		
		private AlbumDBBean albumDBBean;
		
		public DeleteAlbumThread(AlbumDBBean albumDBBean){
			this.albumDBBean = albumDBBean;
		}
		
		@Override
		public void run() {
			// Removes the package's ".info" file next to the zip, then the zip itself, then the
			// album's unpacked folder.
			File tmpFile = new File(ZIP_FILE_DIR + File.separator
					+ this.albumDBBean.getPackage_file() + ".info");
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
			File f = new File(ZIP_FILE_DIR + "/" + this.albumDBBean.getPackage_file());
			if (f.exists()) {
				f.delete();
			}
			deleteFiles(FILE_DIR + "/" + this.albumDBBean.getAlbum_id());
		}
	}
	
	/**
	 * Deletes depth first: each subfolder is emptied by recursion before it is deleted, because
	 * File.delete fails on a non-empty directory. The folder at path is deleted last, after all
	 * its contents.
	 */
	private void deleteFiles(String path) {
		File file = new File(path);
		if (file.exists()) {
			File[] listFiles = file.listFiles();
			for (File f : listFiles) {
				if(f.isDirectory()) {
					deleteFiles(f.getAbsolutePath());
				}
				f.delete();
			}	
		}
		file.delete();
	}
}
