// Stand-in for the Hippy engine SDK (not served): native events sent to the page's script.
// No script runs here, so each event is recorded for the host or a test to read.
package com.tencent.mtt.hippy.modules.javascriptmodules;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {
    public static class Event {
        public final String name;
        public final Object params;

        Event(String name, Object params) {
            this.name = name;
            this.params = params;
        }
    }

    private final List<Event> events = new ArrayList<>();

    public synchronized void receiveNativeEvent(String eventName, Object params) {
        events.add(new Event(eventName, params));
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
