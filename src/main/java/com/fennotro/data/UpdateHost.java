package com.fennotro.data;

/**
 * The screen that starts an UpdateChecker and shows its update prompt (HomeActivity).
 */
public interface UpdateHost {
}
