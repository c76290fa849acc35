package velravo.vision.imagazine.widget;

import velravo.magazine.xiaorenshu.R;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An edit box with a clear icon at its right end, shown while it has focus and text. A tap on the
 * icon clears the text.
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.clear_normal);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
		updateClearIcon();
	}

	private void updateClearIcon() {
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = isFocused() && length() > 0 ? mClearDrawable : null;
		if (drawables[2] != right) {
			setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Also called from the super constructor, before the icon is loaded.
		if (mClearDrawable != null) {
			updateClearIcon();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth() - getPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
