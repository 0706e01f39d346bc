/*
 * Callback contract whose single method hands a MenuHandler listener to the implementer.
 */
package com.torveno.dailypodcast.callbacks;

public interface RepositoryCallback {
    void handle(MenuHandler listener);
}
