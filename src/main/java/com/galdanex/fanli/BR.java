/*
 * Holds the binding-resource id table, whose only constant, _all, is zero.
 */
package com.galdanex.fanli;

public class BR {
  public static final int _all = 0;
}
