package com.galdanex.base;

/**
 * Adapter of the older grids; the same row handling as the list adapter, one cell per item.
 */
public abstract class GridBaseAdapter<T> extends ListBaseAdapter<T> {
}
