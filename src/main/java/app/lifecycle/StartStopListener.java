/*
 * Callback contract with paired start and stop hooks that take no arguments.
 */
package app.lifecycle;

public interface StartStopListener {
    public void start();
    public void stop();
}
