/*
 * Offers each touch to the single child first, then still feeds it to the scroll view so scrolling
 * works over content that consumes touches.
 */
package velravo.vision.imagazine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ChildTouchFirstScrollView extends ScrollView {
	public ChildTouchFirstScrollView(Context context) {
		super(context);
	}

	public ChildTouchFirstScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChildTouchFirstScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Direct dispatch to the child skips the scroll offset, so the copy is shifted into
		// content coordinates: at scrollY 300, a touch at y 50 becomes 350.
		MotionEvent event = MotionEvent.obtain(ev);
		event.setLocation(ev.getX(), ev.getY() + getScrollY());

		if (getChildAt(0).dispatchTouchEvent(event)) {
			super.onTouchEvent(ev);
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}

}
