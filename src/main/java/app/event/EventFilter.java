/*
 * Decides whether a given AppEvent passes, returning true to accept it.
 */
package app.event;

public interface EventFilter {
    boolean accept(AppEvent event);
}
