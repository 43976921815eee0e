package com.android.internal.util;

/**
 * Stand-in for the hidden framework interface that ACRA 4.9.2 uses and that the android-all
 * jar of this build lacks; without it ACRA.init fails with NoClassDefFoundError.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
