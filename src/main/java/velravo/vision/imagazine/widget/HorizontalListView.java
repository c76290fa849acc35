package velravo.vision.imagazine.widget;

import java.util.LinkedList;
import java.util.Queue;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * An adapter-backed list laid out from left to right. It scrolls with a drag or a fling, and a tap
 * on an item goes to the OnItemClickListener with this view as the parent.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	/** Delay between two steps of a fling or page scroll. */
	private static final int FRAME_DELAY = 16;

	private ListAdapter mAdapter;
	/** Adapter position of the first child. */
	private int mLeftPosition;
	/** Content x of the first child's left side. */
	private int mLeftEdge;
	/** Content x shown at the left side of the view. */
	private int mCurrentX;
	/** Largest mCurrentX; known once the last item has been laid out. */
	private int mMaxX = Integer.MAX_VALUE;
	private boolean mDataChanged;
	private Queue<View> mRecycled = new LinkedList<View>();
	private Scroller mScroller;
	private GestureDetector mGestureDetector;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			requestLayout();
		}
	};

	/** Moves the list one step of the running fling or page scroll. */
	private Runnable mScrollFrame = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollToX(mScroller.getCurrX());
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				getParent().requestDisallowInterceptTouchEvent(true);
				scrollToX(mCurrentX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				startScrollFrames();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						int position = mLeftPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** Scrolls back by one view width. */
	public void toPre() {
		smoothScrollBy(-getWidth());
	}

	/** Scrolls forward by one view width. */
	public void toNext() {
		smoothScrollBy(getWidth());
	}

	private void smoothScrollBy(int dx) {
		int from = mScroller.isFinished() ? mCurrentX : mScroller.getFinalX();
		int to = Math.max(0, Math.min(from + dx, mMaxX));
		mScroller.startScroll(mCurrentX, 0, to - mCurrentX, 0);
		startScrollFrames();
	}

	private void startScrollFrames() {
		removeCallbacks(mScrollFrame);
		post(mScrollFrame);
	}

	private void scrollToX(int x) {
		mCurrentX = Math.max(0, Math.min(x, mMaxX));
		requestLayout();
	}

	private void reset() {
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
		mRecycled.clear();
		mLeftPosition = 0;
		mLeftEdge = 0;
		mCurrentX = 0;
		mMaxX = Integer.MAX_VALUE;
		mDataChanged = false;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return mGestureDetector.onTouchEvent(ev) || handled;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (changed) {
			mMaxX = Integer.MAX_VALUE;
		}
		if (mDataChanged) {
			mDataChanged = false;
			while (getChildCount() > 0) {
				recycleChild(0);
			}
			mMaxX = Integer.MAX_VALUE;
			if (mLeftPosition >= mAdapter.getCount()) {
				mLeftPosition = 0;
				mLeftEdge = 0;
				mCurrentX = 0;
			}
		}
		fill();
		if (mCurrentX > mMaxX) {
			mCurrentX = mMaxX;
			mScroller.forceFinished(true);
			fill();
		}
		int x = mLeftEdge - mCurrentX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	/**
	 * Drops the children scrolled out of sight and adds the items that came into sight.
	 */
	private void fill() {
		int width = getWidth();
		while (getChildCount() > 0 && mLeftEdge + getChildAt(0).getMeasuredWidth() <= mCurrentX) {
			mLeftEdge += getChildAt(0).getMeasuredWidth();
			mLeftPosition++;
			recycleChild(0);
		}
		int rightEdge = mLeftEdge;
		for (int i = 0; i < getChildCount(); i++) {
			rightEdge += getChildAt(i).getMeasuredWidth();
		}
		while (getChildCount() > 0) {
			int last = getChildCount() - 1;
			int lastWidth = getChildAt(last).getMeasuredWidth();
			if (rightEdge - lastWidth < mCurrentX + width) {
				break;
			}
			rightEdge -= lastWidth;
			recycleChild(last);
		}
		while (mLeftEdge > mCurrentX && mLeftPosition > 0) {
			mLeftPosition--;
			mLeftEdge -= addItem(mLeftPosition, 0).getMeasuredWidth();
		}
		int next = mLeftPosition + getChildCount();
		int count = mAdapter.getCount();
		while (rightEdge < mCurrentX + width && next < count) {
			rightEdge += addItem(next, -1).getMeasuredWidth();
			next++;
		}
		if (next >= count) {
			mMaxX = Math.max(0, rightEdge - width);
		}
	}

	private View addItem(int position, int index) {
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = generateDefaultLayoutParams();
		}
		addViewInLayout(child, index, params, true);
		int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				0, params.width);
		int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY),
				getPaddingTop() + getPaddingBottom(), params.height);
		child.measure(widthSpec, heightSpec);
		return child;
	}

	private void recycleChild(int index) {
		mRecycled.offer(getChildAt(index));
		removeViewInLayout(getChildAt(index));
	}
}
