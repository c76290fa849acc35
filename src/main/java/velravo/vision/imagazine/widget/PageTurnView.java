package velravo.vision.imagazine.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.widget.Scroller;

/**
 * Turns from one page picture to another: the top page is peeled off from the right edge to the
 * left, with a shadow along the edge, uncovering the page under it. The view shows itself while
 * the turn runs and hides itself when it ends.
 */
public class PageTurnView extends View {
	private static final int DURATION = 500;
	private static final int FRAME_DELAY = 16;
	private static final int SHADOW_WIDTH = 30;

	private int mWidth;
	private int mHeight;
	private Scroller mScroller;
	private Paint mShadowPaint = new Paint();
	private Bitmap mTop;
	private Bitmap mUnder;
	/** x of the top page's turning edge. */
	private int mEdge;

	/** Moves the edge one step; hides the view at the end. */
	private Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			mScroller.computeScrollOffset();
			mEdge = mScroller.getCurrX();
			if (mScroller.isFinished()) {
				setVisibility(GONE);
				mTop = null;
				mUnder = null;
			} else {
				invalidate();
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public PageTurnView(Context context, int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
		mScroller = new Scroller(context);
		mShadowPaint.setShader(new LinearGradient(0, 0, SHADOW_WIDTH, 0, 0x66000000, 0x00000000,
				Shader.TileMode.CLAMP));
	}

	/**
	 * @param top the page shown at the start of a next-page turn
	 * @param under the page it uncovers
	 */
	public void setBitmaps(Bitmap top, Bitmap under) {
		mTop = top;
		mUnder = under;
	}

	/** Peels the top page away to the left. */
	public void startNextPageAnim() {
		start(mWidth, -mWidth);
	}

	/** Lays the top page back over the under page from the left. */
	public void startPrePageAnim() {
		start(0, mWidth);
	}

	private void start(int fromEdge, int dx) {
		removeCallbacks(mFrame);
		mScroller.startScroll(fromEdge, 0, dx, 0, DURATION);
		mEdge = fromEdge;
		setVisibility(VISIBLE);
		invalidate();
		postDelayed(mFrame, FRAME_DELAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mUnder != null && !mUnder.isRecycled()) {
			canvas.drawBitmap(mUnder, 0, 0, null);
		}
		if (mTop != null && !mTop.isRecycled()) {
			canvas.save();
			canvas.clipRect(0, 0, mEdge, mHeight);
			canvas.drawBitmap(mTop, 0, 0, null);
			canvas.restore();
		}
		canvas.save();
		canvas.translate(mEdge, 0);
		canvas.drawRect(0, 0, SHADOW_WIDTH, mHeight, mShadowPaint);
		canvas.restore();
	}
}
