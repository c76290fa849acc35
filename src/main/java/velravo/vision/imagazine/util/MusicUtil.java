package velravo.vision.imagazine.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import velravo.vision.imagazine.service.DownLoadService;

/**
 * Holds a single shared player; starting a new track, or none, releases the previous one.
 */
public class MusicUtil {

	private static MediaPlayer player = null;
	
	/**
	 * Files sit under DownLoadService.FILE_DIR/mid; context is unused.
	 */
	private static String getPath(String mid,Context context){
		return DownLoadService.FILE_DIR.getAbsolutePath() + "/" + mid;
	}
	
	public static void play(String mid,String filename, Context context) {
		Log.e("mmmm", "music = " + filename);
		if (filename == null || "".equals(filename)) {
			// Stops and releases an earlier player.
			stopMusic();
		} else {
			String filepath = getPath(mid, context);
			File file = new File(filepath, filename);
			playMusic(file, context);
		}
	}
	
	private static void playMusic(File file, Context context) {
		Uri uri = Uri.fromFile(file);
		stopMusic();
		// create returns null when the file cannot be opened, and start then throws into the catch
		// below.
		player = MediaPlayer.create(context, uri);
		try {
			player.start();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Restarts the same player, so the track loops until stopMusic.
					next();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void stopMusic() {
        if(player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
	
    public static void pauseMusic() {
        if(player != null) {
            player.pause();
        }
    }
    
    // loops the current track
    private static void next() {
    	// player is the one that completed: play and stopMusic release a player before dropping it.
    	player.start();
    }
    
    public static void startMusic() {
        if(player != null) {
            player.start();
        }
    }
}
