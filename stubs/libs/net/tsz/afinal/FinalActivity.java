/*
 * Stand-in for afinal: FinalActivity, an Activity that injects its @ViewInject fields.
 */
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Every setContentView form injects the views after setting the content.
 */
public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		initInjectedView(this);
	}

	/**
	 * Fills every @ViewInject field of the activity's class and its superclasses by
	 * findViewById, and binds the named click, itemClick and itemLongClick methods. Ids not in
	 * the current layout are skipped: the field keeps its value and gets no listener.
	 */
	public void initInjectedView(Activity activity) {
		for (Class<?> c = activity.getClass(); c != null && c != FinalActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = activity.findViewById(inject.id());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(activity, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				bind(activity, view, inject);
			}
		}
	}

	private static void bind(final Activity activity, View view, ViewInject inject) {
		if (inject.click().length() > 0) {
			final Method m = findMethod(activity, inject.click(), View.class);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					invoke(m, activity, v);
				}
			});
		}
		if (view instanceof AdapterView && inject.itemClick().length() > 0) {
			final Method m = findMethod(activity, inject.itemClick(), AdapterView.class, View.class,
					int.class, long.class);
			((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					invoke(m, activity, parent, v, position, id);
				}
			});
		}
		if (view instanceof AdapterView && inject.itemLongClick().length() > 0) {
			final Method m = findMethod(activity, inject.itemLongClick(), AdapterView.class,
					View.class, int.class, long.class);
			((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
					Object r = invoke(m, activity, parent, v, position, id);
					return r instanceof Boolean ? (Boolean) r : true;
				}
			});
		}
	}

	/**
	 * The named method with these parameters, looked up from the runtime class upwards.
	 */
	private static Method findMethod(Object target, String name, Class<?>... types) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, types);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new IllegalStateException("no method " + name + " in " + target.getClass().getName());
	}

	private static Object invoke(Method m, Object target, Object... args) {
		try {
			return m.invoke(target, args);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new IllegalStateException(cause);
		}
	}
}
