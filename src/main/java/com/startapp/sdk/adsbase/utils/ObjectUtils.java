/*
 * Compares by identity first, then by a's own equals when a is non-null; hash returns
 * Arrays.hashCode, 0 for null.
 */
package com.startapp.sdk.adsbase.utils;

import java.util.Arrays;

/**
 * Null-safe equality and hashing.
 */
public class ObjectUtils {
	public static boolean areEqual(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}

	public static int hash(Object[] values) {
		return Arrays.hashCode(values);
	}
}
