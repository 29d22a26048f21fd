// Stand-in for the Hippy engine SDK (not served): native events sent to the page's script.
// No script runs here, so each event is recorded, as sent at that moment (a map is copied, as
// the real channel serialises it), for the host or a test to read.
package com.tencent.mtt.hippy.modules.javascriptmodules;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
        events.add(new Event(eventName, params instanceof Map ? new LinkedHashMap<>((Map<?, ?>) params) : params));
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
