/*
 * Declares a single method, dispose, which takes no arguments and returns nothing.
 */
package core;

public interface Disposable {
    void dispose();
}
