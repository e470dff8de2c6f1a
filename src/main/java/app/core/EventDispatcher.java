/*
 * A stateless singleton over the default EventBus: dispatch posts to EventBus.getDefault(), and
 * the static getDefault returns that same bus, so posting and registering always meet one
 * instance.
 */
package app.core;

import de.greenrobot.event.EventBus;

/**
 * Posts events on the app's one event bus, EventBus.getDefault(). Subscribers register there and
 * receive them in their onEvent methods.
 */
public final class EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    private EventDispatcher() {
    }

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }

    public static EventDispatcher instance() {
        return INSTANCE;
    }

    public void dispatch(Object event) {
        EventBus.getDefault().post(event);
    }
}
