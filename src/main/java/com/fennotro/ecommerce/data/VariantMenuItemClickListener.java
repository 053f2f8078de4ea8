/*
 * Fills a product row from one details entry whenever a variant menu item fires, whether the user
 * tapped it or bindViewHolder triggered it. It reads the entry by the item's order and records the
 * pick in shownVariants, keyed by the row's product id text. It then derives the shown price from
 * the unit price and discount, and sets the cart controls from the stored quantity.
 */
package com.fennotro.ecommerce.data;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import text.TextFormatter;

/**
 * Applies the tapped variant to the row: label, details id, price, discount and cart count, and
 * keeps it as the variant the product's row shows.
 */
public final class VariantMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final ArrayList<ProductDetails> detailsList;
    public final ProductAdapter2.ProductViewHolder holder;
    public final HashMap<String, String> shownVariants;

    public VariantMenuItemClickListener(ArrayList<ProductDetails> detailsList, ProductAdapter2.ProductViewHolder holder, HashMap<String, String> shownVariants) {
        this.detailsList = detailsList;
        this.holder = holder;
        this.shownVariants = shownVariants;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The item's order is the index it was added at, so it selects the entry directly without
        // searching by id.
        ProductDetails details = detailsList.get(item.getOrder());

        holder.productDetailsIdText.setText(details.getProduct_details_id());
        shownVariants.put(holder.productIdText.getText().toString(), details.getProduct_details_id());
        holder.variantText.setText(details.getSize() + " " + TextFormatter.formatUnit(details.getUnit_name()));

        BigDecimal amount;
        try {
            amount = new BigDecimal(details.getUnit_price());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        BigDecimal discount;
        try {
            discount = new BigDecimal(details.getDiscount());
        } catch (Exception e) {
            discount = BigDecimal.ZERO;
        }

        // A positive discount is a percentage off. Unit price 199 at 15 gives 29.85 off and
        // 169.15, rounded half up to 169, with 199 shown struck through beside -15%.
        if (discount.compareTo(BigDecimal.ZERO) == 1) {
            holder.discountView.setVisibility(View.VISIBLE);
            holder.previousAmountLayout.setVisibility(View.VISIBLE);
            holder.previousAmountText.setText(amount.stripTrailingZeros().toPlainString());
            holder.discountText.setText("-" + discount.stripTrailingZeros().toPlainString() + "%");

            BigDecimal discountedAmount = discount.multiply(amount);
            discountedAmount = discountedAmount.divide(new BigDecimal(100));
            amount = amount.subtract(discountedAmount).setScale(0, RoundingMode.HALF_UP);
        } else {
            // With no discount the old price and badge are hidden and reset, and the price keeps
            // its decimals minus trailing zeros, so 250.00 shows as 250.
            holder.discountView.setVisibility(View.INVISIBLE);
            holder.previousAmountLayout.setVisibility(View.INVISIBLE);
            holder.previousAmountText.setText("0");
            holder.discountText.setText("-0%");

            amount = amount.stripTrailingZeros();
        }

        holder.amountText.setText(amount.toPlainString());

        Integer cart_quantity;
        try {
            cart_quantity = Integer.parseInt(details.getCart_quantity());
        } catch (Exception e) {
            cart_quantity = 0;
        }

        // A stored quantity above 0 shows the counter. Otherwise the add icon returns and the
        // hidden counter is reset to 1, the value add-to-cart sends.
        if (cart_quantity > 0) {
            holder.addToCartIcon.setVisibility(View.INVISIBLE);
            holder.countLayout.setVisibility(View.VISIBLE);
            holder.countText.setText(cart_quantity.toString());
        } else {
            holder.addToCartIcon.setVisibility(View.VISIBLE);
            holder.countLayout.setVisibility(View.INVISIBLE);
            holder.countText.setText("1");
        }

        return true;
    }
}
