/*
 * Shows a fixed number of product cards, each with one chosen variant, and sends cart and wishlist
 * changes for them. Nothing is drawn until refreshList is called. It builds each card from
 * products and fills a PopupMenu with the product's variants. It then selects one, which runs
 * ProductMenuItemClickListener to fill the price and cart fields. Card buttons send
 * CartUpdateRequest or WishlistRequest with this adapter as listener. onCartUpdated and
 * onWishlistResult write the outcome into products and call refreshList again. Each card's
 * tvProductID and tvProductDetailsID texts are what the click handlers and the next refresh read.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.fragment.app.FragmentActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiUrls;
import com.fennotro.ecommerce.ProductDetailsActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import text.TextFormatter;

/**
 * Inflates product cards straight into container instead of using a RecyclerView. Each successful
 * cart or wishlist change rebuilds every card from products, so products holds the state and the
 * views hold only the variant each card shows.
 */
public final class ProductAdapter implements CartUpdateListener, WishlistResultCallback {
    public final Context context;
    public final Activity activity;
    /**
     * Held by reference and changed in place by the callbacks. Entries may be null.
     */
    public final ArrayList<Product> products;
    public final ViewGroup container;
    public final int itemLayoutResId;
    /**
     * Number of cards drawn. refreshList reads indexes 0 to itemCount-1 of products, so a shorter
     * list throws IndexOutOfBoundsException.
     */
    public final int itemCount;

    /**
     * The FragmentActivity is stored as a plain Activity and passed to each request.
     */
    public ProductAdapter(Context context, FragmentActivity activity, ViewGroup container, int itemLayoutResId, int itemCount, ArrayList<Product> products) {
        this.context = context;
        this.activity = activity;
        this.container = container;
        this.itemLayoutResId = itemLayoutResId;
        this.itemCount = itemCount;
        this.products = products;
    }

    @Override
    public void onCartUpdated(Boolean result, String productID, String productDetailsID, String quantity) {
        // A failed response leaves products untouched and redraws the cards from it.
        if (result) {
            // On success the matching variant's cart quantity is set to the quantity that was
            // sent. The outer loop does not stop at a match, so every entry with this product ID
            // is updated, and each one triggers a full refresh.
            for (int p = 0; p < products.size(); p++) {
                Product product = products.get(p);
                if (product != null && product.getProduct_id().equals(productID)) {
                    ArrayList<ProductDetails> detailsList = product.getDetails_list();
                    for (int d = 0; d < detailsList.size(); d++) {
                        ProductDetails details = detailsList.get(d);
                        if (details.getProduct_details_id().equals(productDetailsID)) {
                            // The details object is changed in place. The set calls below put the
                            // same objects back.
                            details.setCart_quantity(quantity);
                            detailsList.set(d, details);
                            product.setDetails_list(detailsList);
                            products.set(p, product);
                            refreshList();
                            // Stops after the first variant with this ID within one product.
                            break;
                        }
                    }
                }
            }
        } else {
            // Redrawing on failure undoes the add-to-cart icon switch that the click handler made
            // before sending.
            refreshList();
        }
    }

    @Override
    public void onWishlistResult(Boolean result, String productID, Integer requestCode) {
        // A failed result changes nothing and does not redraw, since the wishlist buttons alter no
        // view before their request.
        if (result) {
            for (int p = 0; p < products.size(); p++) {
                Product product = products.get(p);
                if (product != null && product.getProduct_id().equals(productID)) {
                    // Any code other than ADD_TO_WISHLIST marks the product as not in the
                    // wishlist.
                    product.setInWishlist(requestCode == WishlistRequest.ADD_TO_WISHLIST);
                    products.set(p, product);
                    // No break, so duplicate product entries each trigger a refresh.
                    refreshList();
                }
            }
        }
    }

    /**
     * Static, so it holds only the menu and not the adapter. refreshList sets it on the variant
     * text so a tap opens the variant menu.
     */
    public final static class PopupShowClickListener implements View.OnClickListener {
        private final PopupMenu menu;

        public PopupShowClickListener(PopupMenu menu) {
            this.menu = menu;
        }

        @Override
        public void onClick(View v) {
            menu.show();
        }
    }

    /**
     * Fills one card's variant, price and cart fields from the chosen ProductDetails. It keeps
     * references to that card's views only, so it works only on the card it was built for.
     */
    public static final class ProductMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        private final ArrayList detailsList;
        private final TextView productDetailsIDText;
        private final TextView variantText;
        private final RoundRectView discountView;
        private final LinearLayout previousAmountLayout;
        private final TextView previousAmountText;
        private final TextView discountText;
        private final TextView amountText;
        private final ImageView addToCartIcon;
        private final LinearLayout countLayout;
        private final TextView countText;

        public ProductMenuItemClickListener(ArrayList detailsList,
                                            TextView productDetailsIDText,
                                            TextView variantText,
                                            RoundRectView discountView,
                                            LinearLayout previousAmountLayout,
                                            TextView previousAmountText,
                                            TextView discountText,
                                            TextView amountText,
                                            ImageView addToCartIcon,
                                            LinearLayout countLayout,
                                            TextView countText) {
            this.detailsList = detailsList;
            this.productDetailsIDText = productDetailsIDText;
            this.variantText = variantText;
            this.discountView = discountView;
            this.previousAmountLayout = previousAmountLayout;
            this.previousAmountText = previousAmountText;
            this.discountText = discountText;
            this.amountText = amountText;
            this.addToCartIcon = addToCartIcon;
            this.countLayout = countLayout;
            this.countText = countText;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // item.getOrder() is the variant's index in detailsList, because refreshList adds each
            // item with order j. The item ID holds the parsed variant ID instead.
            ProductDetails productDetails = (ProductDetails) detailsList.get(item.getOrder());
            String productDetailsID = productDetails.getProduct_details_id();
            // This text is what the cart buttons send and what the next refresh keeps, so it must
            // change along with the variant.
            productDetailsIDText.setText(productDetailsID);

            String variant = productDetails.getSize() + " " + TextFormatter.formatUnit(productDetails.getUnit_name());
            variantText.setText(variant);

            BigDecimal actualPrice;
            try {
                // A null or unparseable price counts as 0, and so does an unparseable discount
                // below.
                actualPrice = new BigDecimal(productDetails.getUnit_price());
            } catch (Exception e) {
                actualPrice = BigDecimal.ZERO;
            }

            BigDecimal discountPercentage;
            try {
                discountPercentage = new BigDecimal(productDetails.getDiscount());
            } catch (Exception e) {
                discountPercentage = BigDecimal.ZERO;
            }

            BigDecimal discountedPrice;
            // compareTo returns 1 only when the discount is above zero, so zero and negative
            // discounts take the plain-price branch.
            if (discountPercentage.compareTo(BigDecimal.ZERO) == 1) {
                discountView.setVisibility(View.VISIBLE);
                previousAmountLayout.setVisibility(View.VISIBLE);

                previousAmountText.setText(actualPrice.stripTrailingZeros().toPlainString());
                discountText.setText("-" + discountPercentage.stripTrailingZeros().toPlainString() + "%");

                // Dividing by 100 always gives an exact decimal, so divide without a rounding mode
                // does not throw here.
                BigDecimal discount = actualPrice.multiply(discountPercentage)
                        .divide(new BigDecimal(100));
                // Rounded to a whole number, half up. For example, price 250 with discount 15
                // takes 37.5 off, giving 212.5, which is shown as 213.
                discountedPrice = actualPrice.subtract(discount).setScale(0, RoundingMode.HALF_UP);
            } else {
                // INVISIBLE rather than GONE keeps the card's layout the same with or without a
                // discount.
                discountView.setVisibility(View.INVISIBLE);
                previousAmountLayout.setVisibility(View.INVISIBLE);

                previousAmountText.setText("0");
                discountText.setText("-0%");

                // No rounding on this path, so 99.50 shows as 99.5. toPlainString keeps 250.00 as
                // 250 instead of 2.5E+2.
                discountedPrice = actualPrice.stripTrailingZeros();
            }
            amountText.setText(discountedPrice.toPlainString());

            Integer cartQuantity;
            try {
                // A null or unparseable cart quantity counts as 0, which shows the add icon.
                cartQuantity = Integer.parseInt(productDetails.getCart_quantity());
            } catch (Exception e) {
                cartQuantity = 0;
            }
            if (cartQuantity > 0) {
                addToCartIcon.setVisibility(View.INVISIBLE);
                countLayout.setVisibility(View.VISIBLE);
                countText.setText(cartQuantity.toString());
            } else {
                addToCartIcon.setVisibility(View.VISIBLE);
                countLayout.setVisibility(View.INVISIBLE);
                // Preset to 1 so the count matches the quantity the add icon sends when its click
                // shows this layout early.
                countText.setText("1");
            }

            // Returning true marks the menu click as handled.
            return true;
        }
    }

    /**
     * Every card is discarded and re-inflated. Each card keeps the variant its old card showed,
     * else shows its first variant.
     */
    public void refreshList() {
        // Old cards are read before removal, as product ID mapped to shown variant ID. Every child
        // of container must be a card holding both text views. When a product ID repeats, the last
        // card's variant is kept.
        HashMap<String, String> shownVariants = new HashMap<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View card = container.getChildAt(i);
            shownVariants.put(((TextView) card.findViewById(R.id.tvProductID)).getText().toString(), ((TextView) card.findViewById(R.id.tvProductDetailsID)).getText().toString());
        }
        container.removeAllViews();

        for (int i = 0; i < itemCount; i++) {
            // Inflated with no parent, so the card's root layout attributes are not applied.
            // addView at the end gives it the container's default layout params.
            View view = LayoutInflater.from(context).inflate(itemLayoutResId, null);

            RoundRectView discountView = view.findViewById(R.id.discountView);
            ImageView addWishlistIcon = view.findViewById(R.id.ivAddWishlist);
            ImageView removeWishlistIcon = view.findViewById(R.id.ivRemoveWishlist);
            ImageView productImage = view.findViewById(R.id.ivProductImage);
            TextView productName = view.findViewById(R.id.tvProductName);
            TextView amountText = view.findViewById(R.id.tvAmount);
            LinearLayout previousAmountLayout = view.findViewById(R.id.llPreviousAmount);
            TextView rupeeText = view.findViewById(R.id.tvPreviousRupee);
            TextView previousAmountText = view.findViewById(R.id.tvPreviousAmount);
            ImageView addToCartIcon = view.findViewById(R.id.ivAddToCart);
            LinearLayout countLayout = view.findViewById(R.id.countLayout);
            ImageView removeIcon = view.findViewById(R.id.ivRemove);
            TextView countText = view.findViewById(R.id.tvCount);
            ImageView addIcon = view.findViewById(R.id.ivAdd);
            RatingBar ratingBar = view.findViewById(R.id.ratingBar);
            TextView variantText = view.findViewById(R.id.tvProductVariant);
            TextView productIDText = view.findViewById(R.id.tvProductID);
            TextView productDetailsIDText = view.findViewById(R.id.tvProductDetailsID);
            TextView discountText = view.findViewById(R.id.tvDiscount);

            // Strike-through is added to the existing flags, keeping flags such as anti-aliasing.
            rupeeText.setPaintFlags(rupeeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            previousAmountText.setPaintFlags(previousAmountText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            Product product = products.get(i);
            if (product == null) {
                // A null entry still gets a card, made invisible so it keeps its slot in the
                // container.
                view.setVisibility(View.INVISIBLE);
            } else {
                // Stored in a text view so the click handlers and the next refresh can read it
                // back.
                productIDText.setText(product.getProduct_id());
                productName.setText(product.getProduct_name());
                AppUtils.loadThumbnailImage(context, productImage, product.getImage());

                BigDecimal ratingValue;
                try {
                    ratingValue = new BigDecimal(product.getAverage_rating());
                } catch (Exception e) {
                    ratingValue = BigDecimal.ZERO;
                }
                // A zero or unparseable rating hides the bar.
                if (ratingValue.compareTo(BigDecimal.ZERO) == 0) {
                    ratingBar.setVisibility(View.INVISIBLE);
                } else {
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingBar.setRating(ratingValue.floatValue());
                }

                // Only one of the two wishlist icons shows. The unused remove icon is GONE, while
                // the unused add icon is only INVISIBLE.
                if (product.getInWishlist()) {
                    addWishlistIcon.setVisibility(View.INVISIBLE);
                    removeWishlistIcon.setVisibility(View.VISIBLE);
                } else {
                    addWishlistIcon.setVisibility(View.VISIBLE);
                    removeWishlistIcon.setVisibility(View.GONE);
                }

                // The same list is handed to the menu listener, which indexes it by menu item
                // order.
                ArrayList<ProductDetails> detailsList = product.getDetails_list();
                PopupMenu popupMenu = new PopupMenu(context, variantText);

                for (int j = 0; j < detailsList.size(); j++) {
                    ProductDetails details = detailsList.get(j);
                    String variant = details.getSize() + " " + TextFormatter.formatUnit(details.getUnit_name());
                    Integer itemID;
                    try {
                        // The menu item ID is the variant ID as a number, so
                        // performIdentifierAction below can find it. An unparseable ID becomes 0.
                        itemID = Integer.parseInt(details.getProduct_details_id());
                    } catch (Exception e) {
                        itemID = 0;
                    }
                    // The title is the size plus the formatted unit, the same text the listener
                    // writes into variantText.
                    popupMenu.getMenu().add(0, itemID, j, variant);
                }

                // A new listener for each card binds the menu to this card's views.
                popupMenu.setOnMenuItemClickListener(new ProductMenuItemClickListener(
                        detailsList,
                        productDetailsIDText,
                        variantText,
                        discountView,
                        previousAmountLayout,
                        previousAmountText,
                        discountText,
                        amountText,
                        addToCartIcon,
                        countLayout,
                        countText
                ));

                Integer productDetailsID;
                try {
                    // The variant the old card showed, else the first. An empty detailsList throws
                    // here and is caught, which leaves ID 0. In that case no menu item matches and
                    // the variant fields stay as inflated.
                    productDetailsID = Integer.parseInt(shownVariants.containsKey(product.getProduct_id()) ? shownVariants.get(product.getProduct_id()) : detailsList.get(0).getProduct_details_id());
                } catch (Exception e) {
                    productDetailsID = 0;
                }
                // Selecting the variant through the menu runs ProductMenuItemClickListener, so the
                // card's price and cart state come from that variant. If several items share this
                // ID, the first one added is chosen.
                popupMenu.getMenu().performIdentifierAction(productDetailsID, 0);

                // Tapping the variant text opens the menu to switch variants.
                variantText.setOnClickListener(new PopupShowClickListener(popupMenu));
            }

            // The whole card opens ProductDetailsActivity with the product ID read back from its
            // text and trimmed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                    FormFields.putTrimmedExtra(productIDText, intent, "ProductID");
                    context.startActivity(intent);
                }
            });

            addToCartIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icons switch before the reply arrives. onCartUpdated redraws after a
                    // failure or a matched success, replacing this with the stored state.
                    addToCartIcon.setVisibility(View.INVISIBLE);
                    countLayout.setVisibility(View.VISIBLE);

                    // Adding from the icon always sends quantity 1 for the variant the card shows.
                    new CartUpdateRequest(
                            context,
                            activity,
                            ApiUrls.UPDATE_CART,
                            FormFields.trimmedText(productIDText),
                            FormFields.trimmedText(productDetailsIDText),
                            "1",
                            ProductAdapter.this,
                            true,
                            CartUpdateRequest.ADD_TO_CART_CODE
                    ).submitCartRequest();

                }
            });

            addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer quantity;
                    try {
                        // The shown count is the base. An unparseable count counts as 0, so the
                        // request then asks for 1.
                        quantity = Integer.parseInt(countText.getText().toString().trim());
                    } catch (Exception e) {
                        quantity = 0;
                    }
                    // The new total is sent, not the change, so a count of 2 sends 3. The count
                    // text is not changed here; it follows the redraw after the reply.
                    quantity++;

                    new CartUpdateRequest(
                            context,
                            activity,
                            ApiUrls.UPDATE_CART,
                            FormFields.trimmedText(productIDText),
                            FormFields.trimmedText(productDetailsIDText),
                            quantity.toString(),
                            ProductAdapter.this,
                            true,
                            CartUpdateRequest.ADD_TO_CART_CODE
                    ).submitCartRequest();
                }
            });

            removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer quantity;
                    try {
                        quantity = Integer.parseInt(countText.getText().toString().trim());
                    } catch (Exception e) {
                        quantity = 0;
                    }

                    // Only counts above 1 are decreased, so this button never sends 0. A count of
                    // 3 sends 2, and a count of 1 sends nothing.
                    if (quantity > 1) {
                        quantity--;
                        new CartUpdateRequest(
                                context,
                                activity,
                                ApiUrls.UPDATE_CART,
                                FormFields.trimmedText(productIDText),
                                FormFields.trimmedText(productDetailsIDText),
                                quantity.toString(),
                                ProductAdapter.this,
                                true,
                                CartUpdateRequest.REMOVE_FROM_CART_CODE
                        ).submitCartRequest();
                    }
                }
            });

            addWishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No view changes here. The icons only switch when onWishlistResult updates
                    // products and redraws.
                    new WishlistRequest(context,
                            activity,
                            ApiUrls.UPDATE_WISHLIST,
                            FormFields.trimmedText(productIDText),
                            ProductAdapter.this,
                            true,
                            WishlistRequest.ADD_TO_WISHLIST).sendRequest();
                }
            });

            removeWishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new WishlistRequest(context,
                            activity,
                            ApiUrls.UPDATE_WISHLIST,
                            FormFields.trimmedText(productIDText),
                            ProductAdapter.this,
                            true,
                            WishlistRequest.REMOVE_FROM_WISHLIST).sendRequest();
                }
            });

            // Cards are added in the index order of products.
            container.addView(view);
        }
    }
}
