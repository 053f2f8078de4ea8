/*
 * Binds Review items to review rows, showing the name and text as given, a star rating parsed from
 * text and a reformatted review date. It claims only Review data and inflates one fixed layout per
 * holder. When a value can't be parsed it falls back to 0 stars or an empty date.
 */
package com.fennotro.ecommerce.data;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.bvmpe.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import listadapter.ItemAdapter;
import listadapter.ItemViewHolder;

public final class ReviewAdapter extends ItemAdapter {
    public final class ReviewViewHolder extends ItemViewHolder<Review> {
        public final TextView customerNameText;
        public final TextView reviewText;
        public final RatingBar ratingBar;
        public final TextView reviewDateText;

        public ReviewViewHolder(View inflate) {
            super(inflate);
            ratingBar = inflate.findViewById(R.id.ratingBar);
            customerNameText = inflate.findViewById(R.id.tvCustomerName);
            reviewText = inflate.findViewById(R.id.tvReview);
            reviewDateText = inflate.findViewById(R.id.tvReviewDate);
        }
    }

    public final int layoutId;

    public ReviewAdapter() {
        layoutId = R.layout.review_1;
    }

    @Override
    public boolean isForViewType(Object data) {
        return data instanceof Review;
    }

    @Override
    public ItemViewHolder createViewHolder(RecyclerView recyclerView) {
        View inflate = inflate(recyclerView, layoutId);
        return new ReviewViewHolder(inflate);
    }

    @Override
    public void bindViewHolder(ItemViewHolder holder, Object data) {
        // These casts rely on isForViewType having accepted only Review data.
        ReviewViewHolder reviewViewHolder = (ReviewViewHolder) holder;
        Review review = (Review) data;

        String customer_name = review.customerName;
        reviewViewHolder.customerNameText.setText(customer_name);
        String reviewStr = review.review;
        reviewViewHolder.reviewText.setText(reviewStr);

        // A rating that is null or not a valid number shows as 0 stars; no range check is applied
        // before setRating.
        BigDecimal rating;
        try {
            rating = new BigDecimal(review.rating);
        } catch (Exception e) {
            rating = BigDecimal.ZERO;
        }

        reviewViewHolder.ratingBar.setRating(rating.floatValue());
        String review_date = review.reviewDate;

        // Parses a timestamp written as year-month-day hours:minutes:seconds and shows it as day,
        // short month name and year in the default locale. A null date makes parse throw
        // NullPointerException, which, like a bad format, is logged and leaves the label empty.
        try {
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = dateFormat.parse(review_date);

            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat dataFormat2 = new SimpleDateFormat("dd MMM yyyy");
            reviewViewHolder.reviewDateText.setText(dataFormat2.format(date));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            reviewViewHolder.reviewDateText.setText("");
        }
    }
}
