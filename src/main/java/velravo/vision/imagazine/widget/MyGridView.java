package velravo.vision.imagazine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView that tells its listener about a tap on the blank area, where no item is.
 */
public class MyGridView extends GridView {
	private OnTouchBlankPositionListener mTouchBlankPosListener;
	/** Whether the current touch went down on the blank area. */
	private boolean mDownOnBlank;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
		mTouchBlankPosListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTouchBlankPosListener != null) {
			boolean blank = pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION;
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mDownOnBlank = blank;
				break;
			case MotionEvent.ACTION_UP:
				if (mDownOnBlank && blank && mTouchBlankPosListener.onTouchBlankPosition()) {
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	public interface OnTouchBlankPositionListener {
		/**
		 * @return true if the touch is used up, false to let the grid handle it as usual
		 */
		boolean onTouchBlankPosition();
	}
}
