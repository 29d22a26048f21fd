/*
 * Lets an object report whether it is currently visible to callers.
 */
package com.galdanex.fanli.base;

public interface VisibilityControl {

	boolean isVisible();
}
