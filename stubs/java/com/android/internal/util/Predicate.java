/*
 * Stand-in for the hidden Android framework interface com.android.internal.util.Predicate, which
 * Fresco 0.x refers to and android-all does not hold (shared/BUILD.md).
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
