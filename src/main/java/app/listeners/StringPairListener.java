/*
 * Callback that receives two strings at once, a value and a type.
 */
package app.listeners;

public interface StringPairListener {
    void onStringPair(String value, String type);
}
