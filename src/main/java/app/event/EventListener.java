/*
 * Callback interface that receives one AppEvent per onEvent call.
 */
package app.event;

public interface EventListener {
    void onEvent(AppEvent event);
}
