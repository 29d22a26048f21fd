/*
 * Empty EventBus event that BaseLifecycleListener posts when an observed owner starts.
 */
package com.galdanex.fanli.eventbus;

public class OnMoveToForegroundEvent {
}
