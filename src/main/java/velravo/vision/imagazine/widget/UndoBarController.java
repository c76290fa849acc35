package velravo.vision.imagazine.widget;

import velravo.magazine.xiaorenshu.R;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a message bar with an undo button at the bottom of an activity's content. The bar hides on
 * a tap on the button or after a few seconds.
 */
public final class UndoBarController {
	private static final int HIDE_DELAY = 5000;

	private UndoBarController() {
	}

	public static void show(Activity activity, CharSequence message) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// A bar from an earlier call is reused, so the content holds at most one bar.
		View bar = content.findViewById(R.id._undobar);
		if (bar == null) {
			// Passing content with false takes its layout params without attaching; addView
			// attaches the bar.
			bar = LayoutInflater.from(activity).inflate(R.layout.undobar, content, false);
			content.addView(bar);
		}
		final View undoBar = bar;
		final Runnable hide = new Runnable() {
			@Override
			public void run() {
				undoBar.setVisibility(View.GONE);
			}
		};
		((TextView) bar.findViewById(R.id.undobar_message)).setText(message);
		// Replaced on each call, so the button hides through this call's runnable.
		bar.findViewById(R.id.undobar_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps this call's timer from running after the bar is already hidden.
				undoBar.removeCallbacks(hide);
				hide.run();
			}
		});
		bar.setVisibility(View.VISIBLE);
		bar.postDelayed(hide, HIDE_DELAY);
	}
}
