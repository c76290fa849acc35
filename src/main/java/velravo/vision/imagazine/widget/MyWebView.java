/*
 * A WebView that can draw its page through its own Matrix, so the user can pan and pinch-zoom
 * between 1x and MaxScale and double-tap to zoom, with taps detected by timers. dispatchTouchEvent
 * routes each event: with custom handling off it defers to WebView; with zoom off it forwards
 * events but drops a press within one second of the last accepted one; with zoom on it consumes
 * events and updates the matrix and tap flags. After each matrix change, checkMatrix clamps the
 * matrix and refreshes the cached values array that getScale and the clamps read. onDraw then
 * applies the matrix and cuts the optional rectangle out of drawing.
 */
package velravo.vision.imagazine.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

public class MyWebView extends WebView {

	/**
	 * Per-axis pixel limit, also used on up and move: beyond it a press is no longer a tap.
	 */
	private static final int MAX_DISTANCE_FOR_CLICK = 100;// 如果双击之间超过100，则忽略
	/**
	 * Longest hold, in milliseconds, that still counts as a tap; enforced by mTimerForUpEvent.
	 */
	private static final int MAX_INTERVAL_FOR_CLICK = 250;
	/**
	 * Window in milliseconds after a tap in which the next tap becomes a double click.
	 */
	private static final int MAX_DOUBLE_CLICK_INTERVAL = 500;
	private int width;
	private int height;
	private PointF downPoint;// 按下的坐标，用来计算双击允许移动的距离
	private PointF lastPoint;// 上一个坐标，用来缩放偏移之类的
	private Context mContext;
	private boolean zoom;
	private Handler mHandler = new Handler();
	private Runnable mTimerForUpEvent = new Runnable() {
		public void run() {
			if (mIsWaitUpEvent)
				mIsWaitUpEvent = false;
		}
	};
	boolean mIsWaitUpEvent = false;
	boolean mIsWaitDoubleClick = false;
	private long downTime;
	/**
	 * 触屏事件交给监听器处理、绘制时排除的区域
	 */
	private Rect mRect;
	private OnRectTouchListener mOnRectTouchListener;
	private Matrix matrix = new Matrix();
	/**
	 * Finger count: 1 on down, raised on pointer down, lowered on pointer up, 0 on up; 1 pans, 2
	 * or more pinches.
	 */
	private int mode = 0;
	private PointF oldPoint;
	private float oldDist;
	private boolean canTouch = false;
	/**
	 * Cache of the matrix in android.graphics.Matrix order: 0 and 4 are x/y scale, 2 and 5 are x/y
	 * translation.
	 */
	private float[] values = new float[9];// 矩阵的9个数值
	private float MaxScale = 4.f;// 最大缩放是默认的4倍
	private boolean useCustom = true;// 是否使用自己的touch事件；是则抛出rect触屏事件

	public void canZoom(boolean zoom) {
		this.zoom = zoom;
	}

	/**
	 * 
	 * @param useCustom
	 *            true 使用自己的touch 默认
	 */
	public void useCustom(boolean useCustom) {
		this.useCustom = useCustom;
	}

	public MyWebView(Context context) {
		super(context);
		mContext = context;
		initData();
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initData();
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initData();
	}

	Runnable mTimerForSecondClick = new Runnable() {
		public void run() {
			if (mIsWaitDoubleClick)
				mIsWaitDoubleClick = false;
		}
	};

	/**
	 * Edges are excluded by the strict comparisons; with no rect nothing is inside.
	 */
	private boolean inRect(MotionEvent event) {
		if (mRect != null) {
			float x = event.getX();
			float y = event.getY();
			if (x > mRect.left && x < mRect.right && y > mRect.top
					&& y < mRect.bottom) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = true;
		if (!useCustom) {
			result = super.dispatchTouchEvent(event);
			return result;
		}
		// The listener is notified in addition to normal handling, not instead of it.
		if (inRect(event) && mOnRectTouchListener != null) {
			mOnRectTouchListener.onRectTouch(event);
		}
		if (!zoom) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downPoint = new PointF(event.getX(), event.getY());
				// 距上次有效按下不足1秒的按下被忽略
				if (System.currentTimeMillis() - downTime < 1000) {
					// canTouch stays false, so the rest of this gesture is also swallowed while
					// result stays true.
					canTouch = false;
					break;
				} else {
					canTouch = true;
					downTime = System.currentTimeMillis();
					result = super.dispatchTouchEvent(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				if (canTouch)
					result = super.dispatchTouchEvent(event);
				break;
			default:
				break;
			}
			return result;
		}
		// Masking is needed so that second-finger down and up events are recognised.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = 1;
			mIsWaitUpEvent = true;
			// downPoint still holds the previous press here, so a second press far from the first
			// cancels any pending double click.
			if (downPoint == null
					|| Math.abs(event.getX() - downPoint.x) > MAX_DISTANCE_FOR_CLICK
					|| Math.abs(event.getY() - downPoint.y) > MAX_DISTANCE_FOR_CLICK)
				mIsWaitDoubleClick = false;
			// If the finger stays down longer than 250 ms, mIsWaitUpEvent is cleared, and ACTION_UP
			// then does not count it as a click.
			mHandler.postDelayed(mTimerForUpEvent, MAX_INTERVAL_FOR_CLICK);
			lastPoint = new PointF(event.getX(), event.getY());
			downPoint = new PointF(event.getX(), event.getY());

			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode--;
			break;
		case MotionEvent.ACTION_UP:
			mode = 0;
			if (Math.abs(event.getX() - downPoint.x) > MAX_DISTANCE_FOR_CLICK
					|| Math.abs(event.getY() - downPoint.y) > MAX_DISTANCE_FOR_CLICK) {
				// 手指移动太大，不算是单击，清除抬起计时器
				mIsWaitUpEvent = false;
				mHandler.removeCallbacks(mTimerForUpEvent);
				break;
			}
			if (!mIsWaitUpEvent) {
				// 按住太久，不算是单击
				break;
			}
			mIsWaitUpEvent = false;
			mHandler.removeCallbacks(mTimerForUpEvent);
			onSingleClick();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mode++;
			// Cleared so that the first move after a pinch only records a point instead of jumping
			// the page.
			lastPoint = null;
			oldDist = spacing(event);// 两指之间的距离

			oldPoint = centerPoint(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == 1) {
				if (Math.abs(event.getX() - downPoint.x) > MAX_DISTANCE_FOR_CLICK
						|| Math.abs(event.getY() - downPoint.y) > MAX_DISTANCE_FOR_CLICK) {
					// 手指移动太大，不算是单击，清除抬起计时器
					mIsWaitUpEvent = false;
					mHandler.removeCallbacks(mTimerForUpEvent);
				}
				if (lastPoint != null) {
					matrix.postTranslate(event.getX() - lastPoint.x, event.getY()
							- lastPoint.y);
					checkMatrix();
					postInvalidate();
				}
				lastPoint = new PointF(event.getX(), event.getY());
			} else if (mode >= 2) {// 两个手指缩放
				float newDist = spacing(event);
				// A 1-pixel dead band; each step scales by a fixed 1.04, about the midpoint of the
				// old and new finger centres, so zoom speed follows the number of move events.
				if (newDist > oldDist + 1) {
					// Reads the cached scale, so one step may overshoot; checkMatrix then clamps
					// it back.
					if (values[0] >= MaxScale) {// 不能再放大了
						break;
					}
					oldDist = newDist;
					PointF newPoint = centerPoint(event);
					matrix.postScale(1.04f, 1.04f,
							(newPoint.x + oldPoint.x) / 2,
							(newPoint.y + oldPoint.y) / 2);
					oldPoint = newPoint;
					checkMatrix();
					postInvalidate();
				}
				if (newDist < oldDist - 1) {
					oldDist = newDist;
					PointF newPoint = centerPoint(event);
					// 0.9615385 is 1/1.04, so one step in and one step out cancel out.
					matrix.postScale(0.9615385f, 0.9615385f,
							(newPoint.x + oldPoint.x) / 2,
							(newPoint.y + oldPoint.y) / 2);
					oldPoint = newPoint;
					checkMatrix();
					postInvalidate();
				}
			}

			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Clamps scale to [1, MaxScale] and translation to [-(scale-1)*size, 0], so the scaled
	 * screen-sized page always covers the display. Example: scale 2 and width 1080 give x
	 * translation within [-1080, 0].
	 */
	private void checkMatrix() {
		matrix.getValues(values);
		if (values[0] < 1) {// 不能小于1。只能放大
			values[0] = 1;
			values[4] = 1;
			matrix.setValues(values);
		}
		if (values[0] > MaxScale) {// 不能比默认放大倍数大
			values[0] = MaxScale;
			values[4] = MaxScale;
			matrix.setValues(values);
		}
		if (values[2] > 0) {// 不能移出左边
			values[2] = 0;
			matrix.setValues(values);
		}
		if (values[2] < -(values[0] - 1) * width) {// 不能移出右边
			values[2] = -(values[0] - 1) * width;
			matrix.setValues(values);
		}
		if (values[5] > 0) {// 不能移出上边
			values[5] = 0;
			matrix.setValues(values);
		}
		if (values[5] < -(values[4] - 1) * height) {// 不能移出下边
			values[5] = -(values[4] - 1) * height;
			matrix.setValues(values);
		}
	}

	/**
	 * 单击
	 */
	public void onSingleClick() {
		Log.e("webview", "onSingleClick");
		if (mIsWaitDoubleClick) {
			onDoubleClick();
			mIsWaitDoubleClick = false;
			mHandler.removeCallbacks(mTimerForSecondClick);
		} else {
			mIsWaitDoubleClick = true;
			mHandler.postDelayed(mTimerForSecondClick,
					MAX_DOUBLE_CLICK_INTERVAL);
		}
	}

	/**
	 * 双击
	 */
	public void onDoubleClick() {
		Log.e("webview", "onDoubleClick");
		// A scale of exactly 1 means not zoomed: zoom 2x about the last press, otherwise return to
		// identity.
		if (getScale() == 1) {
			matrix.postScale(2, 2, downPoint.x, downPoint.y);
		} else {
			matrix.reset();
		}
		checkMatrix();
		postInvalidate();
	}

	/**
	 * Requires an Activity context because of the cast; display size, not view size, bounds
	 * panning.
	 */
	private void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		matrix.getValues(values);
	}

	@Override
	public void reload() {
		// Resets zoom before loading; checkMatrix refreshes the cached values so getScale reads 1.
		matrix.reset();
		checkMatrix();
		super.reload();
	}

	/**
	 * 重置界面
	 */
	public void resetMatrix() {
		matrix.reset();
		checkMatrix();
		postInvalidate();
	}
	
	@Override
	public float getScale() {
		// This returns the cached values[0], which is only refreshed by checkMatrix.
		return values[0];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (useCustom) {
			if (mRect != null) {
				// Clipped before setMatrix, so the rect stays in view coordinates while the page
				// is transformed beneath it.
				canvas.clipRect(mRect, Region.Op.XOR);
			}
			canvas.setMatrix(matrix);
		}
		super.onDraw(canvas);
	}

	/**
	 * The same rect drives both the hit test and the drawing cut-out.
	 */
	public void setRect(Rect r) {
		mRect = r;
		postInvalidate();
	}

	/**
	 * Uses only pointers 0 and 1; a third finger is ignored.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private PointF centerPoint(MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		return new PointF(x / 2, y / 2);
	}

	/**
	 * Receives raw events falling inside the rect, only while custom touch handling is on.
	 */
	public interface OnRectTouchListener {
		public void onRectTouch(MotionEvent event);
	}

	public void setOnRectTouchListener(OnRectTouchListener l) {
		mOnRectTouchListener = l;
	}
}
