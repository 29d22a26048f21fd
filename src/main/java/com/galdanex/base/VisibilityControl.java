/*
 * Lets a component report whether it is currently visible.
 */
package com.galdanex.base;

public interface VisibilityControl {
    boolean isVisible();
}
