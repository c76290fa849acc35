/*
 * Gives a RelativeLayout a height worked out from its width and two float weights read from its
 * layout attributes, each defaulting to 1 so that an unset layout comes out square.
 */
package velravo.vision.imagazine.widget;

import velravo.magazine.xiaorenshu.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height follows its width: height = width * height_weight / width_weight
 * (both 1, a square, unless set in the layout).
 */
public class SquareLayout extends RelativeLayout {
	private float mHeightWeight;
	private float mWidthWeight;

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The weights are read once here, and the TypedArray is recycled right after, so any
		// change to them needs a new view.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareElement);
		mHeightWeight = a.getFloat(R.styleable.SquareElement_height_weight, 1);
		mWidthWeight = a.getFloat(R.styleable.SquareElement_width_weight, 1);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height comes only from the given width, whatever height the parent offered; width
		// 300 with weights 1 and 1 gives 300, and with height_weight 3 and width_weight 4 gives
		// 300 * 3 / 4 = 225.
		int height = (int) (width * mHeightWeight / mWidthWeight);
		// Both sizes go on as EXACTLY, so the RelativeLayout lays out its children in the derived
		// box.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
