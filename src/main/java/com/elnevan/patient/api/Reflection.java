package com.elnevan.patient.api;

import java.lang.reflect.Constructor;

/**
 * Creates objects by class name, choosing the constructor whose parameters accept the given
 * arguments (used to build the ECG views named in a configuration).
 */
public class Reflection {

	public static Object newInstance(String className, Object[] args) throws Exception {
		Class<?> clazz = Class.forName(className);
		// The first declared constructor whose parameters accept args is used. The array has no
		// set order, so when several constructors fit, which one runs is not fixed.
		for (Constructor<?> c : clazz.getDeclaredConstructors()) {
			if (accepts(c.getParameterTypes(), args)) {
				// Lets private and package-private constructors be called as well.
				c.setAccessible(true);
				return c.newInstance(args);
			}
		}
		throw new NoSuchMethodException(className + ": no constructor for the given arguments");
	}

	/**
	 * True when each argument can be passed to the parameter of the same position; primitive
	 * parameters take their wrapper types, and null fits any reference parameter.
	 */
	static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			Class<?> type = types[i];
			if (args[i] == null) {
				if (type.isPrimitive()) {
					return false;
				}
			} else if (!wrap(type).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == boolean.class) return Boolean.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		if (type == char.class) return Character.class;
		if (type == float.class) return Float.class;
		if (type == double.class) return Double.class;
		// Only void.class reaches this line. No argument is a Void instance, so such a parameter
		// never matches.
		return Void.class;
	}
}
