package com.telbelix.reverse.listener;

/**
 * A callback that hands on three values at once.
 */
public interface SingleCallback<T, U, V> {
    void onSingleCallback(T t, U u, V v);
}
