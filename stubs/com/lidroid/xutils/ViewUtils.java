// Stand-in for xUtils 2 (not served): ViewUtils.inject, by reflection on @ViewInject fields and @OnClick methods.
package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
	private ViewUtils() {
	}

	/** Sets target's @ViewInject fields from view.findViewById and wires its @OnClick methods (no argument or one View). */
	public static void inject(final Object target, View view) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			if (c.getName().startsWith("android."))
				break;
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null)
					continue;
				try {
					f.setAccessible(true);
					f.set(target, view.findViewById(vi.value()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			for (final Method m : c.getDeclaredMethods()) {
				OnClick oc = m.getAnnotation(OnClick.class);
				if (oc == null)
					continue;
				m.setAccessible(true);
				for (int id : oc.value()) {
					View v = view.findViewById(id);
					if (v == null)
						continue;
					v.setOnClickListener(new View.OnClickListener() {
						public void onClick(View clicked) {
							try {
								// A method with no parameters is called without the View here;
								// xUtils passes the listener's arguments straight to the method,
								// so its @OnClick methods take the View.
								if (m.getParameterTypes().length == 0)
									m.invoke(target);
								else
									m.invoke(target, clicked);
							} catch (InvocationTargetException e) {
								Throwable t = e.getCause();
								throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
							} catch (IllegalAccessException e) {
								throw new RuntimeException(e);
							}
						}
					});
				}
			}
		}
	}
}
