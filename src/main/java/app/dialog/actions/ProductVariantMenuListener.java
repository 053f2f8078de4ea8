/*
 * When a variant is picked from a popup menu, shows that variant's size with its unit, its price
 * and its discount state. The menu item's order is used as the index into the variant list, so
 * items must be added with an order equal to their variant's position.
 */
package app.dialog.actions;

import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fennotro.ecommerce.data.ProductDetails;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import text.TextFormatter;

public final class ProductVariantMenuListener
  implements PopupMenu.OnMenuItemClickListener {
  public final LinearLayout discountLayout;
  public final TextView discountText;
  public final TextView priceText;
  public final TextView sizeText;
  public final ArrayList variants;

  public ProductVariantMenuListener(ArrayList arrayList, TextView textView, LinearLayout linearLayout, TextView textView2, TextView textView3) {
    variants = arrayList;
    sizeText = textView;
    discountLayout = linearLayout;
    discountText = textView2;
    priceText = textView3;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem menuItem) {
    ProductDetails productDetails = (ProductDetails) variants.get(menuItem.getOrder());
    TextView textView = sizeText;
    String unit_name = productDetails.getSize() + " " + TextFormatter.formatUnit(productDetails.getUnit_name());
    textView.setText(unit_name);

    BigDecimal bigDecimal;
    try {
      // A unit price or discount that cannot be parsed becomes zero instead of failing the click.
      bigDecimal = new BigDecimal(productDetails.getUnit_price());
    } catch (Exception exception) {
      bigDecimal = BigDecimal.ZERO;
    }

    BigDecimal bigDecimal2;
    try {
      bigDecimal2 = new BigDecimal(productDetails.getDiscount());
    } catch (Exception exception) {
      bigDecimal2 = BigDecimal.ZERO;
    }

    // compareTo returns 1 only when the discount is strictly above zero.
    if (bigDecimal2.compareTo(BigDecimal.ZERO) == 1) {
      discountLayout.setVisibility(View.VISIBLE);
      // The discount text shows the price before the discount is taken off.
      discountText.setText(bigDecimal.stripTrailingZeros().toPlainString());
      // The discount is a percentage of the unit price
      bigDecimal = bigDecimal.subtract(bigDecimal2.multiply(bigDecimal).divide(new BigDecimal(100)));
      // Example: a price of 199.99 with a discount of 15 gives 199.99 - 29.9985 = 169.9915, which
      // rounds half up to 170.
      bigDecimal = bigDecimal.setScale(0, RoundingMode.HALF_UP);
    } else {
      // INVISIBLE hides the discount row but keeps its space. With no discount, the price only
      // loses trailing zeros, so "120.50" shows as "120.5".
      discountLayout.setVisibility(View.INVISIBLE);
      discountText.setText("0");
      bigDecimal = bigDecimal.stripTrailingZeros();
    }

    priceText.setText(bigDecimal.toPlainString());

    // Returning true marks the menu click as handled.
    return true;
  }
}
