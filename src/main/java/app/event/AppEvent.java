package app.event;

/**
 * Marker for anything carried by the {@link EventBus}; listeners check the concrete type.
 */
public interface AppEvent {
}
