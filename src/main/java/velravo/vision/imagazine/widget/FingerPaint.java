/*
 * Records finger strokes as point lists and draws them as smoothed red lines. Session strokes live
 * in lists, while lastDate holds strokes from setData, loadData or moved over by saveData; onDraw
 * paints lastDate first, then lists. Touch events grow the newest stroke, and on lift it may be
 * dropped before the listener receives lists. Files hold the text that the list and point toString
 * methods produce, which loadData parses back.
 */
package velravo.vision.imagazine.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FingerPaint extends View {
	/**
	 * Minimum change in x or y, in pixels, for a point to extend a drawn path or for a finished
	 * stroke to be kept.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private OnFingerPaintListener listener;
	private Path mPath;
	private Paint mPaint;
	/**
	 * End point of the last path built by drawPointList; checkPoints compares the finished stroke
	 * against it.
	 */
	private float mX, mY;
	private LinkedList<List<DrawPoint>> lists = new LinkedList<List<FingerPaint.DrawPoint>>();
	private LinkedList<List<DrawPoint>> lastDate = new LinkedList<List<FingerPaint.DrawPoint>>();
	private List<DrawPoint> points;

	public FingerPaint(Context context) {
		super(context);
		initData();
	}

	public FingerPaint(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
	}

	public FingerPaint(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData();
	}

	private void initData() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(5);
		mPath = new Path();
	}

	/**
	 * Replaces the earlier strokes without invalidating, so the change shows on the next redraw.
	 */
	public void setData(List<List<DrawPoint>> data) {
		lastDate.clear();
		lastDate.addAll(data);
	}

	/**
	 * @return whether the strokes were written to the file
	 */
	public boolean saveData(File file) {
		// Session strokes move into lastDate even when the file is null or missing, so they stay
		// visible but reverse can no longer undo them.
		lastDate.addAll(lists);
		lists.clear();
		boolean saved = false;
		// Only an already existing file is written, and its old contents are replaced, not
		// appended to.
		if (null != file && file.exists()) {
			try {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					// LinkedList.toString joins the strokes as "[a, b]" and each DrawPoint prints
					// as {"x":1.0, "y":2.0}, giving a JSON array of arrays of objects.
					fos.write(lastDate.toString().getBytes("utf8"));
				} finally {
					fos.close();
				}
				saved = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		postInvalidate();
		return saved;
	}

	public void loadData(File file) {
		// lastDate is cleared only when the file exists, so a missing file keeps the current
		// strokes; a parse failure part way keeps the strokes read before it.
		if (null != file && file.exists()) {
			lastDate.clear();
			try {
				FileInputStream fis = new FileInputStream(file);
				StringBuilder stringBuilder = new StringBuilder();
				byte[] buf = new byte[1024];
				int length = 0;
				try {
					while ((length = fis.read(buf)) != -1) {
						stringBuilder.append(new String(buf, 0, length, "utf8"));
					}
				} finally {
					fis.close();
				}
				JSONArray jsonArray = new JSONArray(stringBuilder.toString());
				for (int i = 0; i < jsonArray.length(); i++) {
					List<DrawPoint> list = new ArrayList<DrawPoint>();
					JSONArray arr = jsonArray.getJSONArray(i);
					for (int j = 0; j < arr.length(); j++) {
						JSONObject obj = arr.getJSONObject(j);
						double x = obj.getDouble("x");
						double y = obj.getDouble("y");

						list.add(new DrawPoint((float) x, (float) y));
					}
					lastDate.add(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the live session list, not lastDate; changing it changes what is drawn.
	 */
	public List<List<DrawPoint>> getData() {
		return lists;
	}

	public void clear() {
		lastDate.clear();
		lists.clear();
		postInvalidate();
	}

	/**
	 * Undoes the newest session stroke only; strokes in lastDate cannot be removed this way.
	 */
	public boolean reverse() {
		if (lists.size() != 0) {
			lists.removeLast();
			postInvalidate();
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xaaaaaa);
		drawPointList(canvas);
	}

	private void drawPointList(Canvas canvas) {
		for (List<DrawPoint> points : lastDate) {
			mPath.reset();
			// A point counts only after moving at least TOUCH_TOLERANCE from the last kept point,
			// and the path curves to the midpoint using the last kept point as control. For
			// (0,0),(2,1),(10,0), the point (2,1) is skipped, (10,0) adds quadTo((0,0),(5,0)), and
			// lineTo then reaches (10,0).
			mPath.moveTo(points.get(0).x, points.get(0).y);
			mX = points.get(0).x;
			mY = points.get(0).y;
			for (DrawPoint point : points) {
				float dx = Math.abs(point.x - mX);
				float dy = Math.abs(point.y - mY);
				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
					mPath.quadTo(mX, mY, (point.x + mX) / 2, (point.y + mY) / 2);
					mX = point.x;
					mY = point.y;
				}
			}
			mPath.lineTo(mX, mY);
			canvas.drawPath(mPath, mPaint);
			mPath.reset();
		}


		// Same smoothing for session strokes, drawn after lastDate so they lie on top; this loop
		// leaves mX, mY at the end of the newest stroke drawn.
		for (List<DrawPoint> points : lists) {
			mPath.reset();
			mPath.moveTo(points.get(0).x, points.get(0).y);
			mX = points.get(0).x;
			mY = points.get(0).y;
			for (DrawPoint point : points) {
				float dx = Math.abs(point.x - mX);
				float dy = Math.abs(point.y - mY);
				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
					mPath.quadTo(mX, mY, (point.x + mX) / 2, (point.y + mY) / 2);
					mX = point.x;
					mY = point.y;
				}
			}
			mPath.lineTo(mX, mY);
			canvas.drawPath(mPath, mPaint);
			mPath.reset();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new stroke joins lists on down, so it is drawn while the finger is still moving.
			points = new ArrayList<FingerPaint.DrawPoint>();
			points.add(new DrawPoint(x, y));
			lists.add(points);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			points.add(new DrawPoint(x, y));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			points.add(new DrawPoint(x, y));
			// checkPoints runs before this invalidate, so mX, mY still come from the last draw
			// during the gesture.
			checkPoints();
			invalidate();
			if (null != listener) {
				listener.OnFingerPaint(lists);
			}
			break;
		default:
			break;
		}
		return true;
	}

	// Drops the current stroke if none of its points lies past the tolerance from the last drawn point
	private void checkPoints() {
		boolean outRefresh = true;
		for (DrawPoint point : points) {
			float dx = Math.abs(point.x - mX);
			float dy = Math.abs(point.y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				outRefresh = false;
			}
		}

		if (outRefresh) {
			lists.remove(points);
		}
	}

	public void setOnFingerPaintListener(OnFingerPaintListener listener) {
		this.listener = listener;
	}

	public interface OnFingerPaintListener {
		void OnFingerPaint(List<List<DrawPoint>> lists);
	}

	public class DrawPoint {
		public float x, y;

		public DrawPoint(float downx, float downy) {
			x = downx;
			y = downy;
		}

		@Override
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("{");
			buffer.append("\"x\"").append(":").append(x);
			buffer.append(", ");
			buffer.append("\"y\"").append(":").append(y);
			buffer.append("}");
			return buffer.toString();
		}
	}
}
