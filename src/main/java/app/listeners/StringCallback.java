/*
 * Single-method callback that passes one string of text to the implementer.
 */
package app.listeners;

public interface StringCallback {
    void onText(String text);
}
