/*
 * Sizes the cells of the fragment's categories grid to equal shares once the grid has a measured
 * size. It then detaches itself, so later layout passes leave the cells alone.
 */
package app.dialog.actions;

import android.view.ViewTreeObserver;
import android.widget.GridLayout;

import com.fennotro.ui.EcommerceFragmentNew;

public final class EcommerceGridSizer3
  implements ViewTreeObserver.OnGlobalLayoutListener {
  public final EcommerceFragmentNew fragment;

  public EcommerceGridSizer3(EcommerceFragmentNew ecommerceFragmentNew) {
    fragment = ecommerceFragmentNew;
  }

  // Gives every cell an equal share of the grid's width and height.
  @Override
  public final void onGlobalLayout() {
    EcommerceFragmentNew ecommerceFragment = fragment;
    GridLayout gridLayout = ecommerceFragment.categoriesGrid;
    int width = gridLayout.getWidth();
    int height = ecommerceFragment.categoriesGrid.getHeight();
    int columnCount = ecommerceFragment.categoriesGrid.getColumnCount();
    int rowCount = ecommerceFragment.categoriesGrid.getRowCount();
    // Integer division rounds down: an 800-pixel-high grid with 3 rows gives 266-pixel cells,
    // leaving 2 pixels unused. Both counts must be greater than zero.
    int cellWidth = width / columnCount;
    int cellHeight = height / rowCount;
    for (int i = 0; i < rowCount; ++i) {
      for (int j = 0; j < columnCount; ++j) {
        // Cells are reached row by row. In 4 columns, row 1 column 3 is child 1*4+3 = 7, so the
        // grid must contain every row-by-column child.
        GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) ecommerceFragment.categoriesGrid.getChildAt((i * columnCount) + j).getLayoutParams();
        layoutParams.width = cellWidth - 0;
        layoutParams.height = cellHeight - 0;
        // Margins are set to zero so nothing is added around each computed cell size.
        layoutParams.setMargins(0, 0, 0, 0);
        ecommerceFragment.categoriesGrid.getChildAt((i * columnCount) + j).setLayoutParams(layoutParams);
      }
    }
    // once sized, stop listening: setting the cells' sizes lays the grid out again
    gridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
  }
}
