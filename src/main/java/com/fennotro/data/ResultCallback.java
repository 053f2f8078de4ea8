/*
 * Callback interface that hands back a single Boolean result.
 */
package com.fennotro.data;

public interface ResultCallback { void onResult(Boolean s); }
