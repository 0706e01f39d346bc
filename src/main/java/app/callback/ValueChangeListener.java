/*
 * Callback contract that receives a value's previous and new states together.
 */
package app.callback;

public interface ValueChangeListener<T> {
    public void onValueChanged(T oldValue, T newValue);
}
