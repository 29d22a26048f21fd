/*
 * All subclasses share one static pool: obtain takes an instance from it by pool name, and the
 * static recycle hands one back.
 */
package com.obvito.pool;

public abstract class RecycleObject {

  static private final RecycleObjectPool sRecycleObjectPool = new RecycleObjectPool();

  public abstract void recycle();

  protected static void recycle(RecycleObject recycleObject) {
    sRecycleObjectPool.release(recycleObject);
  }

  protected static RecycleObject obtain(String poolName) {
    return sRecycleObjectPool.acquire(poolName);
  }
}
