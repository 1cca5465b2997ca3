// Stand-in for the plug-in framework's PluginEventManager: delivers plug-in events to the
// registered objects' @PluginEventListener methods.
package com.atlassian.plugin.event;

import com.atlassian.event.api.EventPublisher;

public class PluginEventManager {
    private final EventPublisher delivery = new EventPublisher(PluginEventListener.class);

    public void register(Object listener) {
        delivery.register(listener);
    }

    public void unregister(Object listener) {
        delivery.unregister(listener);
    }

    public void broadcast(Object event) {
        delivery.publish(event);
    }
}
