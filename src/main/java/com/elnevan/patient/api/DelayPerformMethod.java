package com.elnevan.patient.api;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * Calls a method by name on an object after a delay, on the main thread. The method may be
 * private and declared in a superclass; it is chosen by name and by the arguments it accepts.
 */
public class DelayPerformMethod {

	private static DelayPerformMethod method;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized DelayPerformMethod getMethod() {
		if (method == null) {
			method = new DelayPerformMethod();
		}
		return method;
	}

	public void performMethodDelayTime(long delayMs, final Object target, final String methodName,
			final Object... args) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// target and args stay strongly reachable until the delay has passed.
				invoke(target, methodName, args);
			}
		}, delayMs);
	}

	private void invoke(Object target, String methodName, Object[] args) {
		// The search starts at the runtime class, so a subclass's method is found before the
		// superclass one; the first match by name and arguments wins.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(methodName) && Reflection.accepts(m.getParameterTypes(), args)) {
					try {
						// setAccessible is needed to call private methods.
						m.setAccessible(true);
						m.invoke(target, args);
					} catch (Exception e) {
						// Errors are printed, not rethrown, because this runs in a main-thread
						// Handler message.
						e.printStackTrace();
					}
					return;
				}
			}
		}
		new NoSuchMethodException(target.getClass().getName() + "." + methodName).printStackTrace();
	}
}
