package app.core

/**
 * Posted on the event bus when new car services are available while nobody watches the services
 * list, so that the services tab can show its badge.
 */
class AutoServiceChangedEvent
