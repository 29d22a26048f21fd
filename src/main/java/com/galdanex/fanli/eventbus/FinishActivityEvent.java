/*
 * EventBus event carrying an anchor string that is fixed when the event is constructed.
 */
package com.galdanex.fanli.eventbus;

public class FinishActivityEvent {
    public final String anchor;

    public FinishActivityEvent(String anchor) {
        this.anchor = anchor;
    }
}
