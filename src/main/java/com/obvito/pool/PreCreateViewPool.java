/*
 * Keeps one prepared view per int id in a SparseArray; acquire returns it without removing it, so
 * the same view comes back until remove or clear.
 */
package com.obvito.pool;

import android.util.SparseArray;
import android.view.View;

public class PreCreateViewPool extends BasePool<Integer, View> {
  private static final int DEFAULT_PRE_CREATE_POOL_SIZE = 32;

  private final SparseArray<View> mPools;

  public PreCreateViewPool() {
    mPools = new SparseArray<>(DEFAULT_PRE_CREATE_POOL_SIZE);
  }

  public PreCreateViewPool(int poolSize) {
    // Capacity is at least 32: 10 gives 32, while 64 gives 64.
    mPools = new SparseArray<>(Math.max(DEFAULT_PRE_CREATE_POOL_SIZE, poolSize));
  }

  @Override
  public View acquire(Integer id) {
    return mPools.get(id);
  }

  @Override
  public void release(View view) {
    // Keyed by the view's own id, so views without an id all share the View.NO_ID slot.
    release(view.getId(), view);
  }

  @Override
  public void release(Integer id, View view) {
    // put replaces any view already held under this id.
    mPools.put(id, view);
  }

  @Override
  public void clear() {
    mPools.clear();
  }

  @Override
  public void remove(Integer id) {
    mPools.remove(id);
  }
}
