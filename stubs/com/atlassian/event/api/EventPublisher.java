// Stand-in for the event API's EventPublisher: delivers each published event to every
// registered object's listener methods that take it.
package com.atlassian.event.api;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventPublisher {
    private final Class<? extends Annotation> listenerAnnotation;
    private final List<Object> listeners = new ArrayList<>();

    public EventPublisher() {
        this(EventListener.class);
    }

    public EventPublisher(Class<? extends Annotation> listenerAnnotation) {
        this.listenerAnnotation = listenerAnnotation;
    }

    public void register(Object listener) {
        listeners.add(listener);
    }

    public void unregister(Object listener) {
        listeners.remove(listener);
    }

    public void publish(Object event) {
        for (Object listener : new ArrayList<>(listeners)) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(listenerAnnotation) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        // A listener's exception stops delivery to the rest and reaches the
                        // publisher's caller, unlike the event API, which logs it and goes on.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
