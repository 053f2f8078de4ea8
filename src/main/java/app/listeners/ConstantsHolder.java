/*
 * Holds one shared constant, defaultFlag, a boxed Integer set to 1.
 */
package app.listeners;

public final class ConstantsHolder {
    public static final Integer defaultFlag = 1;
}
