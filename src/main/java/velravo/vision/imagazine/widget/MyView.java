package velravo.vision.imagazine.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * The video view inside FullScreenVideoView. It adds a buffering listener, attached to the player
 * once it is prepared, and takes its size from the enclosing view instead of the video's aspect.
 */
public class MyView extends VideoView {
	private int mWidth;
	private int mHeight;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

	public MyView(Context context) {
		super(context);
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mOnBufferingUpdateListener != null) {
					mp.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
				}
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
			}
		});
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	/**
	 * Stores the size that the next measure gives this view; it does not ask for a layout.
	 */
	public void resetSizeAndPosition(int height, int width) {
		mHeight = height;
		mWidth = width;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mWidth > 0 && mHeight > 0) {
			setMeasuredDimension(mWidth, mHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
