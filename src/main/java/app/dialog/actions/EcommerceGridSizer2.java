/*
 * After the fragment's featured products grid is laid out, resizes every cell to an equal part of
 * it. It then removes itself from the view tree observer, so this happens once.
 */
package app.dialog.actions;

import android.view.ViewTreeObserver;
import android.widget.GridLayout;

import com.fennotro.ui.EcommerceFragmentNew;

public final class EcommerceGridSizer2
  implements ViewTreeObserver.OnGlobalLayoutListener {
  public final EcommerceFragmentNew fragment;

  public EcommerceGridSizer2(EcommerceFragmentNew ecommerceFragmentNew) {
    fragment = ecommerceFragmentNew;
  }

  // Gives every cell an equal share of the grid's width and height.
  @Override
  public final void onGlobalLayout() {
    EcommerceFragmentNew ecommerceFragment = fragment;
    GridLayout gridLayout = ecommerceFragment.featuredProductsGrid;
    int width = gridLayout.getWidth();
    int height = ecommerceFragment.featuredProductsGrid.getHeight();
    int columnCount = ecommerceFragment.featuredProductsGrid.getColumnCount();
    int rowCount = ecommerceFragment.featuredProductsGrid.getRowCount();
    // The remainder of the integer division is lost: 1080 pixels over 4 columns gives 270 exactly,
    // but 1081 pixels would leave 1 pixel unused. The row and column counts must be nonzero.
    int cellWidth = width / columnCount;
    int cellHeight = height / rowCount;
    for (int i = 0; i < rowCount; ++i) {
      for (int j = 0; j < columnCount; ++j) {
        // Child index i*columnCount+j walks the grid row by row. With 2 columns, row 2 column 1 is
        // child 5, so there must be rowCount times columnCount children.
        GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) ecommerceFragment.featuredProductsGrid.getChildAt((i * columnCount) + j).getLayoutParams();
        layoutParams.width = cellWidth - 0;
        layoutParams.height = cellHeight - 0;
        // Zero margins let the cells fill the grid with no gaps between them.
        layoutParams.setMargins(0, 0, 0, 0);
        ecommerceFragment.featuredProductsGrid.getChildAt((i * columnCount) + j).setLayoutParams(layoutParams);
      }
    }
    // once sized, stop listening: setting the cells' sizes lays the grid out again
    gridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
  }
}
