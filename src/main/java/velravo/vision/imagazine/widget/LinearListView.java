/*
 * Lays out one child view per adapter item in a LinearLayout, without recycling, and reports taps
 * on them through an AdapterView.OnItemClickListener. It takes the gesture from its children once
 * the finger moves more than 10 pixels, so a drag does not end as an item click.
 */
package velravo.vision.imagazine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class LinearListView extends LinearLayout {
	private float rawX = 0;
	private float rawY = 0;
	private BaseAdapter adapter;
	private AdapterView.OnItemClickListener listener;

	public LinearListView(Context context) {
		super(context);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Needs setAdapter first; rebuilds every child from the adapter with no convertView, so it
	 * must be called after each data change.
	 */
	public void notifyDataSetChange() {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View view = adapter.getView(i, null, this);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The parent argument is null because no AdapterView is involved.
						listener.onItemClick(null, view, position, adapter.getItemId(position));
					}
				}
			});
			addView(view);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isIntercept = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			rawX = ev.getRawX();
			rawY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Squared distance, so the limit of 100 means 10 pixels: a move of (6,8) gives exactly
			// 100 and is not yet intercepted.
			float distance = (ev.getRawX() - rawX) * (ev.getRawX() - rawX) + (ev.getRawY() - rawY) * (ev.getRawY() - rawY);
			if (distance > 100) {
				isIntercept = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			isIntercept = super.onInterceptTouchEvent(ev);
			break;
		}
		return isIntercept;
	}

}
