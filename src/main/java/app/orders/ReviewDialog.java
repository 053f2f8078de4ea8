/*
 * Shows a bottom sheet for rating and reviewing a product, then posts the result. A caller builds
 * it with the product id, the rating id and, in edit mode, the existing rating and review, then
 * calls showReviewDialog. That method inflates the layout, prefills the fields when editing, shows
 * the sheet and wires the save view. The save handler validates the input and passes each field
 * through AppUtils.encrypt into a post map. It sends the map with ApiRequestTask, with this object
 * as listener, so onResult closes the same sheet.
 */
package app.orders;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.fennotro.data.FormFields;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DefaultCode2;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ResponseListener;

import java.math.BigDecimal;
import java.util.HashMap;

public final class ReviewDialog implements ResponseListener {
    public final Context context;
    public final Activity activity;
    /**
     * isEditMode is a boxed Boolean that is unboxed in the if test of showReviewDialog, so it must
     * not be null there.
     */
    public final Boolean isEditMode;
    public final String rating, review, productId, ratingId;

    public RatingBar ratingBar;
    public EditText reviewEditText;
    public RoundRectView saveView;
    public BottomSheetDialog bottomSheet;

    public ReviewDialog(Context context, Activity activity, Boolean isEditMode, String rating, String review, String productId, String ratingId) {
        this.context = context;
        this.activity = activity;
        this.isEditMode = isEditMode;
        this.rating = rating;
        this.review = review;
        this.productId = productId;
        this.ratingId = ratingId;
    }

    public final void showReviewDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.review_layout, null);

        ratingBar = view.findViewById(R.id.ratingBar);
        reviewEditText = view.findViewById(R.id.txtReview);
        saveView = view.findViewById(R.id.saveView);

        if (isEditMode) {
            BigDecimal userRating;
            try {
                // A rating that cannot be parsed, such as "abc" or null, lands in the catch and
                // becomes zero, leaving the bar empty. "4.5" reaches setRating as 4.5f.
                userRating = new BigDecimal(rating);
            } catch (Exception ex) {
                userRating = BigDecimal.ZERO;
            }

            ratingBar.setRating(userRating.floatValue());
            reviewEditText.setText(review);
        }

        // Each call creates a new sheet and overwrites bottomSheet, so onResult dismisses only the
        // sheet from the latest call.
        bottomSheet = new BottomSheetDialog(context);
        bottomSheet.setContentView(view);
        bottomSheet.show();

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Boolean ok = true;
                // A rating of exactly 0 blocks saving. This check runs first, so when both fields
                // are missing only the rating toast appears and the rating bar gets focus.
                if (ratingBar.getRating() == 0) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.please_give_rating));
                    ok = false;
                    ratingBar.requestFocus();
                } else if (FormFields.trimmedTextEquals(reviewEditText, "")) {
                    int defaultValue = DefaultCode2.DEFAULT_VALUE;
                    AppUtils.showToast(context, context.getResources().getString(R.string.please_write_a_review));
                    ok = false;
                    reviewEditText.requestFocus();
                }

                if (ok) {
                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("product_id", AppUtils.encrypt(productId));
                    // rating_id is sent in both modes, so in add mode the post carries whatever
                    // ratingId the caller supplied.
                    postData.put("rating_id", AppUtils.encrypt(ratingId));
                    // The rating is sent as String.valueOf of a float, so four stars goes as
                    // "4.0", not "4".
                    postData.put("rating", AppUtils.encrypt(String.valueOf(ratingBar.getRating())));
                    postData.put("review", AppUtils.encrypt(reviewEditText.getText().toString().trim()));

                    // Each valid tap sends a new request. The sheet stays open until a success
                    // reply arrives, so repeated taps can post more than once.
                    ApiRequestTask apiRequestTask = new ApiRequestTask(context, activity, ApiUrls.SUBMIT_REVIEW_URL, postData, ReviewDialog.this, true);
                    apiRequestTask.send();
                }
            }
        });
    }

    @Override
    public final void onResult(String result, boolean flag) {
        // With flag true the reply is ignored. Otherwise success closes the sheet, and any other
        // result shows the failure toast and keeps the sheet open for another try.
        if (!flag) {
            if (result.equals(ResultCodes.RESULT_SUCCESS.toString())) {
                AppUtils.showToast(context, context.getResources().getString(R.string.submitted));
                bottomSheet.dismiss();
            } else {
                AppUtils.showToast(context, context.getResources().getString(R.string.failed_to_submit));
            }
        }
    }
}
