/*
 * Runs after the services grid of a HomeFragment1 is laid out, splitting the grid's measured width
 * and height evenly among its columns and rows and giving each child that share as a fixed size.
 * It expects a child in every cell, in row-major order.
 */
package com.fennotro.ui;

import android.view.ViewTreeObserver;
import android.widget.GridLayout;

public final class ServiceGridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final HomeFragment1.ServiceItemsHolder owner;

    public ServiceGridLayoutListener(HomeFragment1.ServiceItemsHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout() {
        // Get grid dimensions
        int gridWidth = this.owner.fragment.services.getWidth();
        int gridHeight = this.owner.fragment.services.getHeight();
        int numColumns = this.owner.fragment.services.getColumnCount();
        int numRows = this.owner.fragment.services.getRowCount();

        // Calculate child size
        int childWidth = gridWidth / numColumns;
        // Integer division drops the remainder: a 1000-pixel width over 3 columns gives 333 per
        // cell.
        int childHeight = gridHeight / numRows;

        // Set child size programmatically
        for (int row = 0; row < numRows; row++) {
            for (int col = 0; col < numColumns; col++) {
                int index = row * numColumns + col;
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) this.owner.fragment.services.getChildAt(index).getLayoutParams();
                // Subtracting 10 leaves room for the 5-pixel margin on each side, so a 300-pixel
                // share becomes a 290-pixel cell plus 10 of margin.
                params.width = childWidth - 10;
                params.height = childHeight - 10;
                params.setMargins(5, 5, 5, 5);
                this.owner.fragment.services.getChildAt(index).setLayoutParams(params);
            }
        }
        // once sized, stop listening: setting the cells' sizes lays the grid out again
        this.owner.fragment.services.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
