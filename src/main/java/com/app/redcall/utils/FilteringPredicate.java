package com.app.redcall.utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Keeps the items of a collection that a predicate accepts.
 */
public class FilteringPredicate {

	public interface IPredicate<T> {
		public boolean apply(T type);
	}

	/**
	 * Returns a new ArrayList with the accepted items, in their order.
	 */
	public static <T> Collection<T> filter(Collection<T> target, IPredicate<T> predicate) {
		Collection<T> result = new ArrayList<T>();
		for (T element : target) {
			if (predicate.apply(element)) {
				result.add(element);
			}
		}
		return result;
	}
}
