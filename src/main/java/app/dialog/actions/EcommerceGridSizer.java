/*
 * Once the fragment's top products grid has been laid out, sizes its cells to fill the grid
 * evenly. It then unregisters itself, so the sizing runs once.
 */
package app.dialog.actions;

import android.view.ViewTreeObserver;
import android.widget.GridLayout;

import com.fennotro.ui.EcommerceFragmentNew;

public final class EcommerceGridSizer
  implements ViewTreeObserver.OnGlobalLayoutListener {
  public final EcommerceFragmentNew fragment;

  public EcommerceGridSizer(EcommerceFragmentNew ecommerceFragmentNew) {
    fragment = ecommerceFragmentNew;
  }

  // Gives every cell an equal share of the grid's width and height.
  @Override
  public final void onGlobalLayout() {
    EcommerceFragmentNew ecommerceFragment = fragment;
    GridLayout gridLayout = ecommerceFragment.topProductsGrid;
    int width = gridLayout.getWidth();
    int height = ecommerceFragment.topProductsGrid.getHeight();
    int columnCount = ecommerceFragment.topProductsGrid.getColumnCount();
    int rowCount = ecommerceFragment.topProductsGrid.getRowCount();
    // Integer division drops the remainder: a 1000-pixel-wide grid with 3 columns gives 333-pixel
    // cells and leaves 1 pixel unused. The column and row counts must be above zero.
    int cellWidth = width / columnCount;
    int cellHeight = height / rowCount;
    for (int i = 0; i < rowCount; ++i) {
      for (int j = 0; j < columnCount; ++j) {
        // Children are taken in row-major order. In 3 columns, row 1 column 2 is child 1*3+2 = 5,
        // so the grid needs at least rowCount times columnCount children.
        GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) ecommerceFragment.topProductsGrid.getChildAt((i * columnCount) + j).getLayoutParams();
        layoutParams.width = cellWidth - 0;
        layoutParams.height = cellHeight - 0;
        // Margins are cleared so that the cell sizes alone add up to the grid's size.
        layoutParams.setMargins(0, 0, 0, 0);
        ecommerceFragment.topProductsGrid.getChildAt((i * columnCount) + j).setLayoutParams(layoutParams);
      }
    }
    // once sized, stop listening: setting the cells' sizes lays the grid out again
    gridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
  }
}
