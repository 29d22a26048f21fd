/*
 * EventBus event carrying a keywords string that is fixed when the event is constructed.
 */
package com.galdanex.fanli.eventbus;

public class RestoreSceneEvent {
    public final String keywords;

    public RestoreSceneEvent(String keywords) {
        this.keywords = keywords;
    }
}
