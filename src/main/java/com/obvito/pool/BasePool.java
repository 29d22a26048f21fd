package com.obvito.pool;

/**
 * A pool of values kept under keys.
 */
public abstract class BasePool<K, V> {

  public abstract V acquire(K key);

  public abstract void release(V value);

  public abstract void release(K key, V value);

  public abstract void clear();

  public abstract void remove(K key);
}
