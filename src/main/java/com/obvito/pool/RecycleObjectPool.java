/*
 * Keeps released objects in one ArrayDeque per pool name, capped at 16 each, and hands them back
 * newest first. The keyed methods are synchronized, and the single-argument release reaches the
 * lock through them.
 */
package com.obvito.pool;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Released objects kept per pool name (the object's class name) until taken again.
 */
public class RecycleObjectPool extends BasePool<String, RecycleObject> {
  private static final int MAX_POOL_SIZE = 16;

  private final Map<String, ArrayDeque<RecycleObject>> mPools = new HashMap<>();

  @Override
  public synchronized RecycleObject acquire(String poolName) {
    ArrayDeque<RecycleObject> pool = mPools.get(poolName);
    // Returns null both for an unknown name and for an empty pool.
    return pool == null ? null : pool.poll();
  }

  @Override
  public void release(RecycleObject object) {
    // The key is the runtime class name, so subclasses get separate pools.
    release(object.getClass().getName(), object);
  }

  @Override
  public synchronized void release(String poolName, RecycleObject object) {
    ArrayDeque<RecycleObject> pool = mPools.get(poolName);
    if (pool == null) {
      pool = new ArrayDeque<>();
      mPools.put(poolName, pool);
    }
    // Once a pool holds 16 objects, further releases are dropped.
    if (pool.size() < MAX_POOL_SIZE) {
      pool.push(object);
    }
  }

  @Override
  public synchronized void clear() {
    mPools.clear();
  }

  @Override
  public synchronized void remove(String poolName) {
    mPools.remove(poolName);
  }
}
