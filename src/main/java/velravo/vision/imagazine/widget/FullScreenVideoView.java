/*
 * Wraps MyView, to which all playback calls and media listeners are passed straight through, with
 * a centered progress spinner and tap detection. The spinner shows whenever the layout becomes
 * visible and hides once the media is prepared. dispatchTouchEvent turns each press and release
 * within 100 pixels of each other into a tap, and onSingleClick pairs taps: a second tap within
 * 500 ms fires the double-click listener, otherwise a delayed runnable fires the single-click
 * listener. The flags and timers are driven by one Handler on the thread that created the view.
 */
package velravo.vision.imagazine.widget;

import android.content.Context;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class FullScreenVideoView extends RelativeLayout {
    /**
     * Maximum pixels the finger may travel from down to up, or between the downs of two taps, for
     * them to count as a click or a pair.
     */
    private static final int MAX_DISTANCE_FOR_CLICK = 100;
    private static final int MAX_INTERVAL_FOR_CLICK = 250;
    private static final int MAX_DOUBLE_CLICK_INTERVAL = 500;
    private ProgressBar mProgressBar;
    private MyView myView;
    private Handler mHandler = new Handler();
    /**
     * Clears the up-wait flag 250 ms after a down; the up handler also clears it and cancels this
     * runnable.
     */
    private Runnable mTimerForUpEvent = new Runnable() {
        @Override
        public void run() {
            if (mIsWaitUpEvent) {
                mIsWaitUpEvent = false;
            }
        }
    };
    /**
     * Runs 500 ms after a first tap; if no second tap cleared the flag in between, the tap is
     * reported as a single click, so single clicks arrive with that delay.
     */
    private Runnable mTimerForSecondClick = new Runnable() {
        @Override
        public void run() {
            if (mIsWaitDoubleClick) {
                mIsWaitDoubleClick = false;
                Log.e("webview", "onSingleClick");
                if (clickListener != null) {
                    clickListener.onVideoClick();
                }
            }
        }
    };
    boolean mIsWaitUpEvent = false;
    boolean mIsWaitDoubleClick = false;
    private PointF downPoint = new PointF(0, 0);
    private int width;

    private int height;
    private OnVideoClickListener clickListener;
    private OnVideoDoubleClickListener doubleClickListener;

    public FullScreenVideoView(Context context) {
        super(context);
        initView();
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        myView = new MyView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        myView.setLayoutParams(layoutParams);
        addView(myView);
        mProgressBar = new ProgressBar(getContext());
        RelativeLayout.LayoutParams pLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pLayoutParams.addRule(CENTER_IN_PARENT, TRUE);
        mProgressBar.setLayoutParams(pLayoutParams);
        addView(mProgressBar);


        // Hides the spinner once the media is ready and seeks to the start.
        myView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mProgressBar.setVisibility(GONE);
                myView.seekTo(0);
            }
        });
    }

    public void setMediaController(MediaController mediaController) {
        myView.setMediaController(mediaController);
    }

    public void setVideoURI(Uri uri) {
        myView.setVideoURI(uri);
    }

    public void start() {
        myView.start();
    }

    public void pause() {
        myView.pause();
    }

    public boolean isPlaying() {
        return myView.isPlaying();
    }

    public int getCurrentPosition() {
        return myView.getCurrentPosition();
    }

    public int getDuration() {
        return myView.getDuration();
    }

    public void seekTo(int msec) {
        myView.seekTo(msec);
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener keyListener) {
        myView.setOnKeyListener(keyListener);
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
        myView.setOnInfoListener(onInfoListener);
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
        myView.setOnBufferingUpdateListener(onBufferingUpdateListener);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        myView.setOnCompletionListener(onCompletionListener);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any change to VISIBLE brings the spinner back; only the next onPrepared hides it again.
        if (visibility == VISIBLE) {
            mProgressBar.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mIsWaitUpEvent = true;
                // A down more than 100 pixels from the previous down cancels a pending double
                // click, so the new tap starts its own pair: downs at (100,100) then (300,100)
                // differ by 200 and are not a double click.
                if (downPoint == null || Math.abs(e.getX() - downPoint.x) > MAX_DISTANCE_FOR_CLICK || Math.abs(e.getY() - downPoint.y) > MAX_DISTANCE_FOR_CLICK) {
                    mIsWaitDoubleClick = false;
                }
                mHandler.postDelayed(mTimerForUpEvent, MAX_INTERVAL_FOR_CLICK);
                downPoint = new PointF(e.getX(), e.getY());
                break;
            case MotionEvent.ACTION_UP:
                // A release far from the down is a drag and ends without a click; a near one
                // counts as a tap.
                if (Math.abs(e.getX() - downPoint.x) > MAX_DISTANCE_FOR_CLICK || Math.abs(e.getY() - downPoint.y) > MAX_DISTANCE_FOR_CLICK) {
                    mIsWaitUpEvent = false;
                    mHandler.removeCallbacks(mTimerForUpEvent);
                } else {
                    mIsWaitUpEvent = false;
                    mHandler.removeCallbacks(mTimerForUpEvent);
                    onSingleClick();
                }
                break;
        }
        // The event still reaches the children, but returning true claims the whole gesture even
        // when no child handled it.
        super.dispatchTouchEvent(e);
        return true;
    }

    /**
     * The first tap sets mIsWaitDoubleClick and starts its 500 ms timer; a second tap before the
     * timer runs cancels it and reports a double click.
     */
    public void onSingleClick() {
        if (mIsWaitDoubleClick) {
            onDoubleClick();
            mIsWaitDoubleClick = false;
            mHandler.removeCallbacks(mTimerForSecondClick);
        } else {
            mIsWaitDoubleClick = true;
            mHandler.postDelayed(mTimerForSecondClick, MAX_DOUBLE_CLICK_INTERVAL);
        }
    }

    public void onDoubleClick() {
        Log.e("webview", "onDoubleClick");
        if (doubleClickListener != null) {
            doubleClickListener.onVideoDoubleClick();
        }
    }

    public void setOnVideoClick(OnVideoClickListener listener) {
        clickListener = listener;
    }

    public void setOnVideoDoubleClickListener(OnVideoDoubleClickListener doubleClickListener) {
        this.doubleClickListener = doubleClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a default of 0 gives the spec's size for EXACTLY and AT_MOST specs,
        // and 0 for UNSPECIFIED.
        this.width = getDefaultSize(0, widthMeasureSpec);
        this.height = getDefaultSize(0, heightMeasureSpec);
        // MyView receives the new size, height first, before the children are measured.
        myView.resetSizeAndPosition(height, width);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces what super measured, so the layout always takes exactly the resolved size.
        setMeasuredDimension(width, height);
    }

    public interface OnVideoClickListener {
        void onVideoClick();
    }

    public interface OnVideoDoubleClickListener {
        void onVideoDoubleClick();
    }
}
