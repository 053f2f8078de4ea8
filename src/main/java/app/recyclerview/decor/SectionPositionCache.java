/*
 * Wraps one SparseIntArray of int-to-int positions, created empty and never replaced.
 */
package app.recyclerview.decor;

import android.util.SparseIntArray;

public final class SectionPositionCache {

  public final SparseIntArray positions;

  public SectionPositionCache() {
    positions = new SparseIntArray();
  }
}
