/*
 * Binds Product items to product rows and turns taps on a row into cart, wishlist or detail-screen
 * actions. Each bind fills the text, image, rating and wishlist icons. It then builds a popup menu
 * of the product's details entries and fires the remembered or first entry through
 * VariantMenuItemClickListener, which sets the price, discount and cart fields. Cart and wishlist
 * taps read the ids back from the row's text views and send a CartUpdateRequest or
 * WishlistRequest. The holder's callbacks receive each outcome, edit the shared ObservableList and
 * ask the AdapterManager to redraw. The shownVariants map is shared by all rows and their menu
 * listeners.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ecommerce.WishlistActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import listadapter.AdapterManager;
import listadapter.ItemAdapter;
import listadapter.ItemViewHolder;
import listadapter.ObservableList;
import text.TextFormatter;

/**
 * The holder is an inner class so its listeners can reach context, activity, productList, callback
 * and shownVariants directly.
 */
public final class ProductAdapter2 extends ItemAdapter {

    /**
     * A holder is the listener for its own cart and wishlist requests. Its callbacks search
     * productList by product id rather than using the holder's position, so a reused holder still
     * updates the right product.
     */
    public final class ProductViewHolder extends ItemViewHolder<Product> implements CartUpdateListener, WishlistResultCallback {
        public final TextView productIdText;
        public final TextView productNameText;
        public final ImageView productImage;
        public final TextView amountText;
        public final TextView previousAmountText;
        public final TextView discountText;
        public final TextView countText;
        public final ImageView removeWishlistIcon;
        public final RoundRectView discountView;
        public final LinearLayout countLayout;
        public final LinearLayout previousAmountLayout;
        public final TextView previousRupeeText;
        public final ImageView addToCartIcon;
        public final ImageView addWishlistIcon;
        public final RatingBar ratingBar;
        public final TextView variantText;
        public final TextView productDetailsIdText;

        /**
         * Looks up every view once. The remove and add buttons stay local because only their click
         * listeners need them.
         */
        public ProductViewHolder(View inflate) {
            super(inflate);
            discountView = inflate.findViewById(R.id.discountView);
            discountText = inflate.findViewById(R.id.tvDiscount);
            addWishlistIcon = inflate.findViewById(R.id.ivAddWishlist);
            removeWishlistIcon = inflate.findViewById(R.id.ivRemoveWishlist);
            productImage = inflate.findViewById(R.id.ivProductImage);
            productNameText = inflate.findViewById(R.id.tvProductName);
            amountText = inflate.findViewById(R.id.tvAmount);
            previousAmountLayout = inflate.findViewById(R.id.llPreviousAmount);
            previousRupeeText = inflate.findViewById(R.id.tvPreviousRupee);
            previousAmountText = inflate.findViewById(R.id.tvPreviousAmount);
            addToCartIcon = inflate.findViewById(R.id.ivAddToCart);
            countLayout = inflate.findViewById(R.id.countLayout);
            ImageView removeIcon = inflate.findViewById(R.id.ivRemove);
            countText = inflate.findViewById(R.id.tvCount);
            ImageView addIcon = inflate.findViewById(R.id.ivAdd);
            ratingBar = inflate.findViewById(R.id.ratingBar);
            variantText = inflate.findViewById(R.id.tvProductVariant);
            productIdText = inflate.findViewById(R.id.tvProductID);
            productDetailsIdText = inflate.findViewById(R.id.tvProductDetailsID);

            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the detail screen passes the product id shown in this row under the
                    // extra key ProductID.
                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                    FormFields.putTrimmedExtra(productIdText, intent, "ProductID");
                    context.startActivity(intent);
                }
            });

            addToCartIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon is swapped for the counter before the reply arrives. The counter
                    // already reads 1, because binding sets it so for a variant with no cart
                    // quantity.
                    addToCartIcon.setVisibility(View.INVISIBLE);
                    countLayout.setVisibility(View.VISIBLE);

                    // Sends a quantity of 1 for the product and for the details id now shown in
                    // the row, which the variant menu wrote during binding. This holder receives
                    // the outcome.
                    CartUpdateRequest cartUpdateRequest = new CartUpdateRequest(context, activity, ApiUrls.UPDATE_CART_URL,
                            FormFields.trimmedText(productIdText), FormFields.trimmedText(productDetailsIdText), "1", ProductViewHolder.this, true,
                            CartUpdateRequest.ADD_TO_CART_CODE);
                    cartUpdateRequest.submitCartRequest();
                }
            });

            addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer cart_quantity;
                    try {
                        // The counter text is the source of the new quantity: 3 becomes a request
                        // for 4, and unreadable text counts as 0, which sends 1.
                        cart_quantity = Integer.parseInt(countText.getText().toString().trim());
                    } catch (Exception e) {
                        cart_quantity = 0;
                    }
                    cart_quantity++;

                    CartUpdateRequest cartUpdateRequest = new CartUpdateRequest(context, activity, ApiUrls.UPDATE_CART_URL,
                            FormFields.trimmedText(productIdText), FormFields.trimmedText(productDetailsIdText), cart_quantity.toString(),
                            ProductViewHolder.this, true, CartUpdateRequest.ADD_TO_CART_CODE);
                    cartUpdateRequest.submitCartRequest();
                }
            });

            removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer cart_quantity;
                    try {
                        cart_quantity = Integer.parseInt(countText.getText().toString().trim());
                    } catch (Exception e) {
                        cart_quantity = 0;
                    }

                    // Only counts above 1 are lowered: from 2 a request for 1 is sent, and at 1
                    // nothing happens, so the count cannot reach zero here.
                    if (cart_quantity > 1) {
                        cart_quantity--;

                        CartUpdateRequest cartUpdateRequest = new CartUpdateRequest(context, activity, ApiUrls.UPDATE_CART_URL,
                                FormFields.trimmedText(productIdText), FormFields.trimmedText(productDetailsIdText), cart_quantity.toString(),
                                ProductViewHolder.this, true, CartUpdateRequest.REMOVE_FROM_CART_CODE);
                        cartUpdateRequest.submitCartRequest();
                    }
                }
            });

            addWishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both wishlist buttons send the same product id and differ only in the action
                    // code, which comes back in onWishlistResult.
                    WishlistRequest wishlistRequest = new WishlistRequest(context, activity, ApiUrls.WISHLIST_URL, FormFields.trimmedText(productIdText),
                            ProductViewHolder.this, true, WishlistRequest.ADD_TO_WISHLIST);
                    wishlistRequest.sendRequest();
                }
            });

            removeWishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WishlistRequest wishlistRequest = new WishlistRequest(context, activity, ApiUrls.WISHLIST_URL, FormFields.trimmedText(productIdText),
                            ProductViewHolder.this, true, WishlistRequest.REMOVE_FROM_WISHLIST);
                    wishlistRequest.sendRequest();
                }
            });
        }

        /**
         * On success, stores the new quantity on the matching variant and redraws that row. Only
         * the first variant with a matching details id is updated per product. A failed update
         * redraws the rows from the stored quantities.
         */
        @Override
        public void onCartUpdated(Boolean success, String product_id, String product_details_id, String cart_quantity) {
            if (success) {
                // The outer loop keeps going after a match, so every row with this product id gets
                // the new quantity.
                for (int i = 0; i < productList.size(); i++) {
                    Product product = productList.items.get(i);

                    if (product.getProduct_id().equals(product_id)) {
                        ArrayList<ProductDetails> detailsList = product.getDetails_list();

                        for (int j = 0; j < detailsList.size(); j++) {
                            ProductDetails details = detailsList.get(j);

                            if (details.getProduct_details_id().equals(product_details_id)) {
                                details.setCart_quantity(cart_quantity);
                                detailsList.set(j, details);
                                product.setDetails_list(detailsList);

                                productList.items.get(i);
                                productList.items.set(i, product);
                                // Both the list's own change signal and a full redraw are raised.
                                // Rebinding refires the remembered variant through the menu, and
                                // that is what puts the new count on screen.
                                productList.notifyItemChanged(i);

                                callback.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            } else {
                callback.notifyDataSetChanged();
            }
        }

        /**
         * Acts only on success. A false result, including the already-listed and invalid-type
         * replies, leaves the rows unchanged.
         */
        @Override
        public void onWishlistResult(Boolean success, String product_id, Integer type) {
            if (success) {
                for (int i = 0; i < productList.size(); i++) {
                    Product product = productList.items.get(i);

                    if (product.getProduct_id().equals(product_id)) {
                        Boolean isInWishlist = false;

                        // Any code other than the add code, including the remove code, is treated
                        // as not in the wishlist.
                        if (type == WishlistRequest.ADD_TO_WISHLIST) {
                            isInWishlist = true;
                        }

                        // Removing a product while the activity is the wishlist screen takes its
                        // row out. On any other screen the product stays and only its wishlist
                        // icons flip.
                        if (!isInWishlist && (activity instanceof WishlistActivity)) {
                            // The product is removed from both items and entries at the same
                            // index. One removed position is signalled unless the list's
                            // notifications are paused.
                            productList.items.remove(i);
                            productList.entries.remove(i);
                            if (!productList.notificationsPaused) {
                                productList.notifyItemRangeRemoved(i, 1);
                            }
                        } else {
                            product.setInWishlist(isInWishlist);

                            productList.items.get(i);
                            productList.items.set(i, product);
                            productList.notifyItemChanged(i);
                        }

                        // The full redraw runs once per matched row, after either the removal or
                        // the flag change.
                        callback.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Used to start the detail screen, load images, build menus and create the requests.
     */
    public final Context context;
    /**
     * Passed to every request, and checked to decide whether a product removed from the wishlist
     * also leaves the list.
     */
    public final Activity activity;
    public final int layoutId;
    /**
     * Asked to redraw the whole list after each successful cart or wishlist reply.
     */
    public final AdapterManager callback;
    /**
     * Shared product list that the holder callbacks search by id and edit in place.
     */
    public final ObservableList<Product> productList;
    /** The variant last picked on each product's row, by product id, so a redrawn row shows it again. */
    public final HashMap<String, String> shownVariants = new HashMap<>();

    public ProductAdapter2(Context context, Activity activity, AdapterManager callback, ObservableList<Product> productList) {
        this.context = context;
        this.activity = activity;
        layoutId = R.layout.product_view_2;
        this.callback = callback;
        this.productList = productList;
    }

    /**
     * Claims an item only when it is a Product, which the cast in bindViewHolder relies on.
     */
    @Override
    public boolean isForViewType(Object data) {
        return data instanceof Product;
    }

    @Override
    public ItemViewHolder createViewHolder(RecyclerView recyclerView) {
        View inflate = inflate(recyclerView, layoutId);
        return new ProductViewHolder(inflate);
    }

    @Override
    public void bindViewHolder(ItemViewHolder holder, Object data) {
        ProductViewHolder productViewHolder = (ProductViewHolder) holder;
        Product product = (Product) data;

        // Strike-through is added to the existing paint flags. It is set on every bind
        // because holders are reused.
        productViewHolder.previousRupeeText.setPaintFlags(productViewHolder.previousRupeeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        productViewHolder.previousAmountText.setPaintFlags(productViewHolder.previousAmountText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        String product_id = product.getProduct_id();
        productViewHolder.productIdText.setText(product_id);
        productViewHolder.productNameText.setText(product.getProduct_name());
        String photo = product.getImage();
        AppUtils.loadThumbnailImage(context, productViewHolder.productImage, photo);

        // An average rating that is missing or not a number counts as 0. A rating of 0 hides the
        // bar but keeps its space; a rating of 4.5 shows as 4.5 stars.
        BigDecimal rating;
        try {
            rating = new BigDecimal(product.getAverage_rating());
        } catch (Exception e) {
            rating = BigDecimal.ZERO;
        }

        if (rating.compareTo(BigDecimal.ZERO) == 0) {
            productViewHolder.ratingBar.setVisibility(View.INVISIBLE);
        } else {
            productViewHolder.ratingBar.setVisibility(View.VISIBLE);
            productViewHolder.ratingBar.setRating(rating.floatValue());
        }

        // Only one of the add and remove wishlist icons is visible at a time. When the product is
        // not wished, the remove icon is GONE rather than INVISIBLE.
        Boolean isInWishlist = product.getInWishlist();
        if (isInWishlist) {
            productViewHolder.addWishlistIcon.setVisibility(View.INVISIBLE);
            productViewHolder.removeWishlistIcon.setVisibility(View.VISIBLE);
        } else {
            productViewHolder.addWishlistIcon.setVisibility(View.VISIBLE);
            productViewHolder.removeWishlistIcon.setVisibility(View.GONE);
        }

        PopupMenu menu;

        ArrayList<ProductDetails> detailsList = product.getDetails_list();
        // A fresh menu is built on every bind and anchored to the variant label, so a reused
        // holder never keeps the previous product's entries.
        menu = new PopupMenu(context, productViewHolder.variantText);

        for (int i = 0; i < detailsList.size(); i++) {
            ProductDetails detail = detailsList.get(i);
            // The menu label is the size, a space and the formatted unit, the same text the click
            // listener writes into the variant label.
            String label = detail.getSize() + " " + TextFormatter.formatUnit(detail.getUnit_name());
            Integer product_details_id;
            try {
                product_details_id = Integer.parseInt(detail.getProduct_details_id());
            } catch (Exception e) {
                product_details_id = 0;
            }
            // Each item's id is its numeric details id, or 0 if that can't be parsed. Its order is
            // its index i, which VariantMenuItemClickListener uses to pick the entry from
            // detailsList.
            menu.getMenu().add(Menu.NONE, product_details_id, i, label);
        }
        // The listener shares shownVariants with the adapter, so a pick is found again the next
        // time this product is bound.
        menu.setOnMenuItemClickListener(new VariantMenuItemClickListener(detailsList, productViewHolder, shownVariants));

        Integer product_details_id;
        try {
            // The variant last picked on this product's row, else the first. An empty details list
            // also lands in the catch, since get(0) throws, and falls back to id 0.
            product_details_id = Integer.parseInt(shownVariants.containsKey(product_id) ? shownVariants.get(product_id) : detailsList.get(0).getProduct_details_id());
        } catch (Exception e) {
            product_details_id = 0;
        }
        // Fires that variant's item through the menu so price, discount and cart fields are
        // filled on every bind. With non-numeric ids every item has id 0, and the lookup
        // resolves to index 0.
        menu.getMenu().performIdentifierAction(product_details_id, 0);

        // Tapping the variant label opens this bind's menu, replacing the listener set by any
        // earlier bind of this holder.
        productViewHolder.variantText.setOnClickListener(new VariantMenuOpenListener(menu));
    }
}
