/*
 * Shows one product with its variants, price, cart counter, wishlist toggle and reviews. onCreate
 * reads the ProductID extra and sends three requests: the product itself, the first page of
 * reviews, and the customer's own review. Each result comes back through one of the callback
 * methods below. onProductsLoaded stores the product in `product`, which showVariants, the cart
 * and wishlist callbacks and updateWishlistIcons all read. The selected variant's details id and
 * its quantity live in productDetailsIdText and countText. The chip listeners write them, and the
 * cart buttons read them back.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.TextFormat;
import com.fennotro.data.FormFields;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.data.TypedRequestTask;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseProcessor;
import app.orders.ReviewDialog;
import com.fennotro.ecommerce.data.CartUpdateCallback;
import com.fennotro.ecommerce.data.CartUpdateListener;
import com.fennotro.ecommerce.data.CartUpdateRequest;
import com.fennotro.ecommerce.data.CategoryListCallback2;
import com.fennotro.ecommerce.data.HtmlImageGetter;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.ecommerce.data.ProductListCallback;
import com.fennotro.ecommerce.data.ProductType;
import com.fennotro.ecommerce.data.Review;
import com.fennotro.ecommerce.data.WishlistRequest;
import com.fennotro.ecommerce.data.WishlistResultCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import text.TextFormatter;

/**
 * Implements five callback interfaces so that every request object created here can be handed
 * `this` as the target that receives its result.
 */
public class ProductDetailsActivity extends AppCompatActivity
        implements ProductListCallback, CartUpdateListener,
        WishlistResultCallback, CategoryListCallback2,
        CartUpdateCallback {

    public ImageView addWishlistIcon, removeWishlistIcon, productImage;
    /**
     * productIdText, productDetailsIdText and countText are state as well as display: the cart and
     * wishlist requests read the ids back through FormFields.trimmedText, and the counter buttons
     * parse countText.
     */
    public TextView productNameText, amountText, previousRupeeText, previousAmountText, ratingText, descriptionText, brandNameText,
            productIdText, productDetailsIdText, discountText, countText, reviewText;
    /**
     * Stays empty when the intent has no ProductID extra, and then no request is sent.
     */
    public String productId = "";
    /**
     * Null until onProductsLoaded receives a non-empty list; the cart and wishlist callbacks and
     * updateWishlistIcons dereference it.
     */
    public Product product;
    public ChipGroup variantGroup;
    public RoundRectView removeButton, addButton, addToCartButton, discountView, viewAllButton, editReviewButton;
    public RatingBar ratingBar, customerRatingBar;
    public LinearLayout previousAmountLayout, countLayout, reviewLayout, reviewContainer,
            yourReviewContainer;
    /**
     * Holds the id of the customer's own review, filled by onCartUpdate and passed to ReviewDialog
     * when the review is edited.
     */
    public TextView ratingIdText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        getSupportActionBar().setTitle(R.string.product_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        addWishlistIcon = findViewById(R.id.ivAddWishlist);
        removeWishlistIcon = findViewById(R.id.ivRemoveWishlist);
        productNameText = findViewById(R.id.tvProductName);
        amountText = findViewById(R.id.tvAmount);
        previousAmountLayout = findViewById(R.id.llPreviousAmount);
        previousRupeeText = findViewById(R.id.tvPreviousRupee);
        previousAmountText = findViewById(R.id.tvPreviousAmount);
        ratingBar = findViewById(R.id.ratingBar);
        productImage = findViewById(R.id.ivProductImage);
        variantGroup = findViewById(R.id.chipGroup);
        removeButton = findViewById(R.id.removeView);
        addButton = findViewById(R.id.addView);
        countLayout = findViewById(R.id.countLayout);
        addToCartButton = findViewById(R.id.addToCartView);
        descriptionText = findViewById(R.id.tvDescription);
        ratingText = findViewById(R.id.tvRating);
        brandNameText = findViewById(R.id.tvBrandName);
        productIdText = findViewById(R.id.tvProductID);
        productDetailsIdText = findViewById(R.id.tvProductDetailsID);
        discountView = findViewById(R.id.discountView);
        discountText = findViewById(R.id.tvDiscount);
        countText = findViewById(R.id.tvCount);

        reviewLayout = findViewById(R.id.reviewLayout);
        reviewContainer = findViewById(R.id.reviewView);
        viewAllButton = findViewById(R.id.viewAll);

        yourReviewContainer = findViewById(R.id.yourReviewView);
        editReviewButton = findViewById(R.id.editReview);
        customerRatingBar = findViewById(R.id.ratingBarCust);
        reviewText = findViewById(R.id.tvReview);
        ratingIdText = findViewById(R.id.tvRatingID);

        // Strikes through both the currency sign and the number, so the pre-discount price reads
        // as crossed out.
        previousRupeeText.setPaintFlags(previousRupeeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        previousAmountText.setPaintFlags(previousAmountText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        Intent intent = getIntent();
        // Without this extra nothing is loaded, but the review buttons below are still wired with
        // an empty productId.
        if (intent.hasExtra("ProductID")) {
            productId = intent.getStringExtra("ProductID");

            // Get product details
            HashMap<String, String> params = new HashMap<>();
            // Every value is passed through AppUtils.encrypt before it is sent, and offset 0 asks
            // for the first page.
            params.put("id", AppUtils.encrypt(productId));
            params.put("type", AppUtils.encrypt(ProductType.SINGLE_PRODUCT.toString()));
            params.put("offset", AppUtils.encrypt(String.valueOf(0)));
            // The product list comes back through ProductListCallback's onProductsLoaded.
            new TypedRequestTask(this, this, ApiUrls.GET_PRODUCTS, params,
                    this, true, 5).send();

            // Get product reviews
            HashMap<String, String> data = new HashMap<>();
            data.put("product_id", AppUtils.encrypt(productId));
            data.put("offset", AppUtils.encrypt("0"));
            // The reviews come back through onCategoriesLoaded, which shows at most three of them.
            new ResponseProcessor(this, this, ApiUrls.GET_PRODUCT_REVIEWS, data, this, false,
                    3).execute();

            // Get the customer's own review of this product
            new ResponseProcessor(this, this, ApiUrls.GET_CUSTOMER_REVIEW, productId,
                    this, true, 2).execute();
        }

        viewAllButton.setOnClickListener(v -> {
            // Uses the same "ProductID" extra key that ReviewActivity reads.
            Intent i = new Intent(ProductDetailsActivity.this, ReviewActivity.class);
            i.putExtra("ProductID", productId);
            startActivity(i);
        });

        // Prefills the dialog from the views that onCartUpdate filled; the rating goes as a float
        // string, so a rating of 4 is sent as "4.0".
        editReviewButton.setOnClickListener(v -> new ReviewDialog(ProductDetailsActivity.this, ProductDetailsActivity.this,
                true, String.valueOf(customerRatingBar.getRating()),
                FormFields.trimmedText(reviewText), productId, FormFields.trimmedText(ratingIdText)).showReviewDialog());
    }

    @Override
    public final void onProductsLoaded(ArrayList<Product> products) {
        // An empty list means the product could not be loaded, so the activity closes (see the
        // else branch).
        if (products.size() > 0) {
            // Get product details
            product = products.get(0);

            // Show product details
            productIdText.setText(product.getProduct_id());
            productNameText.setText(product.getProduct_name());
            // Both an empty name and the literal text "null" count as having no brand.
            if (product.getBrand_name().equals("") || product.getBrand_name().equals("null")) {
                brandNameText.setVisibility(View.GONE);
            } else {
                brandNameText.setText(product.getBrand_name());
            }
            AppUtils.loadThumbnailImage(this, productImage, product.getImage());
            BigDecimal averageRating;
            // Unparseable ratings become zero, which hides the bar. For example, "4.50" shows 4.5
            // stars and the text "4.5 " followed by the ratings string.
            try {
                averageRating = new BigDecimal(product.getAverage_rating());
            } catch (Exception e) {
                averageRating = BigDecimal.ZERO;
            }
            // compareTo is used because BigDecimal.equals also compares scale, so "0.0" would not
            // equal ZERO.
            if (averageRating.compareTo(BigDecimal.ZERO) == 0) {
                ratingBar.setVisibility(View.GONE);
                ratingText.setVisibility(View.GONE);
            } else {
                ratingBar.setVisibility(View.VISIBLE);
                ratingText.setVisibility(View.VISIBLE);
                ratingBar.setRating(averageRating.floatValue());
                ratingText.setText(averageRating.stripTrailingZeros().toPlainString() + " " + getResources().getString(R.string.ratings));
            }

            // Show/hide wish list buttons
            updateWishlistIcons();

            // Show product description
            HtmlImageGetter imageGetter = new HtmlImageGetter(this, descriptionText);
            // On API 24 and above TextFormat.fromHtml is used; older versions fall back to
            // Html.fromHtml with no tag handler. HtmlImageGetter loads images embedded in the
            // description into descriptionText.
            descriptionText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    TextFormat.fromHtml(product.getDescription(), imageGetter) :
                    Html.fromHtml(product.getDescription(), imageGetter, null));

            // Show product variants
            showVariants(product.getDetails_list(), 0);

            // Swaps the button for the counter before the server answers and sends quantity "1".
            // If the request fails, onCartUpdated rebuilds the chips and the stored quantity
            // restores the button.
            addToCartButton.setOnClickListener(view -> {
                addToCartButton.setVisibility(View.INVISIBLE);
                countLayout.setVisibility(View.VISIBLE);

                new CartUpdateRequest(ProductDetailsActivity.this, ProductDetailsActivity.this,
                        ApiUrls.UPDATE_CART, FormFields.trimmedText(productIdText),
                        FormFields.trimmedText(productDetailsIdText), "1", ProductDetailsActivity.this,
                        true, CartUpdateRequest.ADD_TO_CART_CODE).submitCartRequest();
            });

            addButton.setOnClickListener(view -> {
                Integer count;
                try {
                    // A counter that does not parse counts as 0, so the add button would then send
                    // 1.
                    count = Integer.parseInt(countText.getText().toString().trim());
                } catch (Exception e) {
                    count = 0;
                }

                // The request carries the new total, not a step: a counter showing 2 sends "3".
                count += 1;

                new CartUpdateRequest(ProductDetailsActivity.this, ProductDetailsActivity.this,
                        ApiUrls.UPDATE_CART, FormFields.trimmedText(productIdText),
                        FormFields.trimmedText(productDetailsIdText), count.toString(), ProductDetailsActivity.this,
                        true, CartUpdateRequest.ADD_TO_CART_CODE).submitCartRequest();
            });

            removeButton.setOnClickListener(view -> {
                Integer count;
                try {
                    count = Integer.parseInt(countText.getText().toString().trim());
                } catch (Exception e) {
                    count = 0;
                }

                // Decrements only from 2 upward, so at 1 no request is sent and this button never
                // sends 0. For example, 3 sends "2" with REMOVE_FROM_CART_CODE.
                if (count > 1) {
                    count -= 1;

                    new CartUpdateRequest(ProductDetailsActivity.this, ProductDetailsActivity.this,
                            ApiUrls.UPDATE_CART, FormFields.trimmedText(productIdText),
                            FormFields.trimmedText(productDetailsIdText), count.toString(), ProductDetailsActivity.this,
                            true, CartUpdateRequest.REMOVE_FROM_CART_CODE).submitCartRequest();
                }
            });

            // The icons change only after onWishlistResult reports success for this product.
            addWishlistIcon.setOnClickListener(view -> new WishlistRequest(ProductDetailsActivity.this,
                    ProductDetailsActivity.this, ApiUrls.UPDATE_WISHLIST,
                    FormFields.trimmedText(productIdText), ProductDetailsActivity.this,
                    true, WishlistRequest.ADD_TO_WISHLIST).sendRequest());

            removeWishlistIcon.setOnClickListener(view -> new WishlistRequest(ProductDetailsActivity.this,
                    ProductDetailsActivity.this, ApiUrls.UPDATE_WISHLIST,
                    FormFields.trimmedText(productIdText), ProductDetailsActivity.this,
                    true, WishlistRequest.REMOVE_FROM_WISHLIST).sendRequest());
        } else {
            finish();
        }
    }

    /**
     * Rebuilds every chip from productVariants and checks the one at index `selected`. Checking it
     * triggers the listener, which writes that variant's details id, price, discount and cart
     * quantity into the shared views. If `selected` is out of range, or the list is empty, no chip
     * is checked and the views keep their previous values.
     */
    public final void showVariants(ArrayList<ProductDetails> productVariants, int selected) {
        variantGroup.removeAllViews();

        for (int i = 0; i < productVariants.size(); i++) {
            // The inflated layout must have a Chip as its root, or this cast fails.
            Chip chip = (Chip) LayoutInflater.from(ProductDetailsActivity.this).inflate(R.layout.variant_view, null);
            ProductDetails variant = productVariants.get(i);
            // A size of "500" with unit name u gives the label "500 " plus
            // TextFormatter.formatUnit(u).
            chip.setText(variant.getSize() + " " + TextFormatter.formatUnit(variant.getUnit_name()));
            chip.setOnCheckedChangeListener((compoundButton, checked) -> {
                // Only the newly checked chip updates the views; unchecked events are ignored.
                if (checked) {
                    productDetailsIdText.setText(variant.getProduct_details_id());

                    BigDecimal amount;
                    try {
                        amount = new BigDecimal(variant.getUnit_price());
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }

                    BigDecimal discountPercent;
                    try {
                        discountPercent = new BigDecimal(variant.getDiscount());
                    } catch (Exception e) {
                        discountPercent = BigDecimal.ZERO;
                    }

                    String discountedAmount;
                    // compareTo returns 1 only for a strictly positive discount, so zero or
                    // negative discounts show the plain price.
                    if (discountPercent.compareTo(BigDecimal.ZERO) == 1) {
                        BigDecimal originalAmount = amount;
                        // Dividing by 100 always terminates, so divide needs no rounding mode. For
                        // example, 199.99 at 15% gives 199.99 − 29.9985 = 169.9915, which shows as
                        // "170".
                        amount = amount.subtract(amount.multiply(discountPercent).divide(BigDecimal.valueOf(100)));

                        discountView.setVisibility(View.VISIBLE);
                        previousAmountLayout.setVisibility(View.VISIBLE);
                        // Unlike the discounted price, the old price is not rounded: "199.990"
                        // shows as "199.99".
                        previousAmountText.setText(originalAmount.stripTrailingZeros().toPlainString());
                        discountText.setText("-" + discountPercent.stripTrailingZeros().toPlainString() + "%");
                        discountedAmount = amount.setScale(0, RoundingMode.HALF_UP).toPlainString();
                    } else {
                        discountView.setVisibility(View.GONE);
                        previousAmountLayout.setVisibility(View.GONE);
                        previousAmountText.setText("0");
                        discountText.setText("-0%");
                        // Without a discount the price is not rounded, only trimmed: "120.50"
                        // shows as "120.5".
                        discountedAmount = amount.stripTrailingZeros().toPlainString();
                    }
                    amountText.setText(discountedAmount);

                    Integer count;
                    try {
                        // A missing or non-numeric cart quantity counts as 0 and shows the
                        // add-to-cart button.
                        count = Integer.parseInt(variant.getCart_quantity());
                    } catch (Exception e) {
                        count = 0;
                    }

                    if (count > 0) {
                        addToCartButton.setVisibility(View.GONE);
                        countLayout.setVisibility(View.VISIBLE);
                        countText.setText(count.toString());
                    } else {
                        addToCartButton.setVisibility(View.VISIBLE);
                        countLayout.setVisibility(View.GONE);
                        // Resets the counter to 1 so the next add starts from a sensible value.
                        countText.setText("1");
                    }
                }
            });
            if (i == selected) {
                chip.setChecked(true);
            }
            variantGroup.addView(chip);
        }
    }

    /**
     * Requires `product` to be set. The add icon is only made INVISIBLE and keeps its space, while
     * the remove icon is collapsed with GONE.
     */
    public final void updateWishlistIcons() {
        if (product.getInWishlist()) {
            addWishlistIcon.setVisibility(View.INVISIBLE);
            removeWishlistIcon.setVisibility(View.VISIBLE);
        } else {
            addWishlistIcon.setVisibility(View.VISIBLE);
            removeWishlistIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onCartUpdated(Boolean isSuccessful, String productId, String productDetailsId, String count) {
        // Successful responses for another product are ignored. The matching variant's
        // quantity is stored and the chips are rebuilt with that variant checked, so the counter
        // shows the server's count. A failed response rebuilds the chips with the shown variant
        // checked, so the controls match its stored quantity again.
        if (isSuccessful && product.getProduct_id().equals(productId)) {
            ArrayList<ProductDetails> productVariants = product.getDetails_list();
            for (int i = 0; i < productVariants.size(); i++) {
                ProductDetails variant = productVariants.get(i);

                if (variant.getProduct_details_id().equals(productDetailsId)) {
                    // Stores the quantity string exactly as the callback delivered it; the
                    // listener parses it again when the chip is rechecked.
                    variant.setCart_quantity(count);
                    productVariants.set(i, variant);
                    product.setDetails_list(productVariants);

                    // Rechecking index i reruns the chip listener, so the counter or the add
                    // button reflects the new quantity. If no variant id matches, nothing is
                    // redrawn.
                    showVariants(product.getDetails_list(), i);
                    return;
                }
            }
        } else if (!isSuccessful) {
            // Reads the variant id that is shown at the time of the failure, so the chip the user
            // was on stays selected.
            String shownDetailsId = productDetailsIdText.getText().toString();
            ArrayList<ProductDetails> productVariants = product.getDetails_list();
            for (int i = 0; i < productVariants.size(); i++) {
                if (productVariants.get(i).getProduct_details_id().equals(shownDetailsId)) {
                    showVariants(productVariants, i);
                    return;
                }
            }
        }
    }

    @Override
    public final void onWishlistResult(Boolean isSuccessful, String productId, Integer type) {
        if (isSuccessful && product.getProduct_id().equals(productId)) {
            // ADD_TO_WISHLIST sets the flag to true, and any other type sets it to false.
            product.setInWishlist(type.equals(WishlistRequest.ADD_TO_WISHLIST));
            updateWishlistIcons();
        }
    }

    @Override
    public final void onCategoriesLoaded(ArrayList<Review> reviews) {
        // An empty list hides the whole review section.
        if (reviews.size() <= 0) {
            reviewLayout.setVisibility(View.GONE);
        } else {
            // Shows at most three reviews: with 5 reviews itemCount is 3, with 2 reviews it is 2.
            int itemCount = reviews.size() < 3 ? reviews.size() : 3;
            reviewContainer.removeAllViews();
            for (int i = 0; i < itemCount; i++) {
                View v = LayoutInflater.from(ProductDetailsActivity.this).inflate(R.layout.review_view, null);

                RatingBar ratingBar = v.findViewById(R.id.ratingBar);
                TextView customerNameText = v.findViewById(R.id.tvCustomerName);
                TextView reviewText = v.findViewById(R.id.tvReview);
                TextView reviewDateText = v.findViewById(R.id.tvReviewDate);
                View divider = v.findViewById(R.id.divider);

                Review review = reviews.get(i);

                customerNameText.setText(review.customerName);
                reviewText.setText(review.reviewText);

                BigDecimal ratingPoint;
                try {
                    ratingPoint = new BigDecimal(review.rating);
                } catch (Exception e) {
                    ratingPoint = BigDecimal.ZERO;
                }
                ratingBar.setRating(ratingPoint.floatValue());

                String reviewDate = "";
                try {
                    // Both SimpleDateFormat instances use the default locale, so month names
                    // follow the device language. If parsing fails, the date text stays empty.
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(review.reviewDate);
                    reviewDate = new SimpleDateFormat("dd MMM yyyy").format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                reviewDateText.setText(reviewDate);

                // Hides the divider under the last shown review only.
                if (i == itemCount - 1) {
                    divider.setVisibility(View.GONE);
                }

                reviewContainer.addView(v);
            }
        }
    }

    @Override
    public final void onCartUpdate(String ratingId, String rating, String review, String productId) {
        // An empty rating id means the customer has not reviewed this product, so their review
        // block is hidden and the other views keep their defaults.
        if (ratingId.equals("")) {
            yourReviewContainer.setVisibility(View.GONE);
        } else {
            ratingIdText.setText(ratingId);

            BigDecimal ratingPoint;
            try {
                // A rating that does not parse shows as zero stars.
                ratingPoint = new BigDecimal(rating);
            } catch (Exception e) {
                ratingPoint = BigDecimal.ZERO;
            }
            customerRatingBar.setRating(ratingPoint.floatValue());

            reviewText.setText(review);
        }
    }
}
