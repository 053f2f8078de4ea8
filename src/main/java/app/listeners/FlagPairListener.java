/*
 * Single-method callback that hands the implementer two Boolean flags at once.
 */
package app.listeners;

public interface FlagPairListener {
    void onFlagPair(Boolean forgotOrLogin, Boolean showMobile);
}
