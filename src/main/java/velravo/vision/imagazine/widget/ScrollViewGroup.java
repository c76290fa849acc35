package velravo.vision.imagazine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side as full-size horizontal pages and pages between them with a
 * swipe. A swipe past the last page is reported as a change to index getChildCount().
 */
public class ScrollViewGroup extends ViewGroup {
	/** Fling speed in px/s that turns the page whatever the drag distance. */
	private static final int SNAP_VELOCITY = 600;
	/** Delay between two steps of the snap animation. */
	private static final int FRAME_DELAY = 16;

	/**
	 * Stays in step with the scroll that snapToScreen starts; aborting it on a touch stops the
	 * mScrollFrame chain.
	 */
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private float mLastMotionX;
	private boolean mIsBeingDragged;
	/**
	 * Always between 0 and getChildCount() - 1 after a snap; setCurrentScreenIndex sets it without
	 * a check.
	 */
	private int mCurScreen;
	private OnScreenChangeListener mOnScreenChangeListener;

	/** Moves the scroll position one animation step on. */
	private final Runnable mScrollFrame = new Runnable() {
		@Override
		public void run() {
			// Returns false once the scroll ends or is aborted, so the chain of posts stops by
			// itself.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public ScrollViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Page i starts at x = i * width, so scrolling to i * width shows exactly that page.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// A new size moves the pages, so the scroll is reset to keep the current page in view.
		if (changed) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	/**
	 * Shows the page at index at once.
	 */
	public void setCurrentScreenIndex(int index) {
		mCurScreen = index;
		scrollTo(index * getWidth(), 0);
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		mOnScreenChangeListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch during the snap animation is taken from the children, so the finger catches
			// the moving page.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mIsBeingDragged = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		int width = getWidth();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, which scrolls towards later pages.
			int dx = (int) (mLastMotionX - ev.getX());
			mLastMotionX = ev.getX();
			// Half a page of drag is allowed past the last page, so that a slow drag can leave it.
			int maxX = (getChildCount() - 1) * width + width / 2;
			// Width 1000 and 3 pages: scrolling stops between 0 and 2500.
			scrollTo(Math.max(0, Math.min(getScrollX() + dx, maxX)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Units of 1000 give px/s, the unit of SNAP_VELOCITY.
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			int next;
			// A positive velocity is a swipe to the right, which goes back a page.
			if (velocityX > SNAP_VELOCITY) {
				next = mCurScreen - 1;
			} else if (velocityX < -SNAP_VELOCITY) {
				next = mCurScreen + 1;
			} else {
				// Rounds to the nearest page. With width 1000 and 3 pages, 2499 gives 2 and the
				// 2500 limit gives 3, past the last page. The width check avoids dividing by zero
				// before layout.
				next = width > 0 ? (getScrollX() + width / 2) / width : mCurScreen;
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			snapToScreen(next);
			break;
		}
		// Always true, so this view gets the rest of the gesture even when no child takes the down
		// event.
		return true;
	}

	/**
	 * Reports the target page (getChildCount() past the last page), then scrolls to it, kept within
	 * the pages.
	 */
	private void snapToScreen(int next) {
		if (next < 0) {
			next = 0;
		}
		// The listener gets next before it is kept within the pages, so it can see
		// getChildCount().
		if (next != mCurScreen && mOnScreenChangeListener != null) {
			mOnScreenChangeListener.onScreenChange(mCurScreen, next);
		}
		mCurScreen = Math.max(0, Math.min(next, getChildCount() - 1));
		int dx = mCurScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, 300);
		// Only one chain of frames runs, even when a snap starts during another.
		removeCallbacks(mScrollFrame);
		post(mScrollFrame);
	}

	public interface OnScreenChangeListener {
		void onScreenChange(int currentIndex, int nextIndex);
	}
}
