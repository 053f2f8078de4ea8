/*
 * Shows product categories in one list and the selected category's subcategories in another.
 * Categories come from the "CategoryList" intent extra when present, otherwise from the server
 * through onCategoriesLoaded, and both paths render through showCategories. Clicking a category
 * highlights it, seeds subCategories with a local "All" entry (ID "-1") and requests that
 * category's subcategories. onSubCategoriesLoaded reads that entry from index 0, so a category
 * click must come first; showCategories guarantees this by clicking the first row itself.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.TypedRequestTask;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ecommerce.data.CategoryListCallback;
import com.fennotro.ecommerce.data.EcommerceApiCallback;
import com.fennotro.ecommerce.data.SubCategory;
import com.fennotro.ecommerce.data.SubCategoryCallback;

import app.orders.CategoryClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoriesActivity extends AppCompatActivity implements CategoryListCallback, SubCategoryCallback {

    public LinearLayout categoriesLayout, subCategoriesLayout;
    /**
     * Index 0 holds the "All" entry made at click time, and onSubCategoriesLoaded depends on it
     * being there.
     */
    public ArrayList<SubCategory> subCategories = new ArrayList<>();
    public ShimmerFrameLayout categoriesShimmer, subCategoriesShimmer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        getSupportActionBar().setTitle(R.string.categories);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        categoriesLayout = findViewById(R.id.llCategories);
        subCategoriesLayout = findViewById(R.id.llSubCategories);
        categoriesShimmer = findViewById(R.id.shimmer_categories_layout);
        subCategoriesShimmer = findViewById(R.id.shimmer_sub_category_view);

        // The subcategory shimmer is shown from the start because showCategories auto-clicks the
        // first category, which requests subcategories at once.
        subCategoriesShimmer.setVisibility(View.VISIBLE);
        subCategoriesLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if(intent.hasExtra("CategoryList")) {
            categoriesShimmer.setVisibility(View.VISIBLE);
            categoriesLayout.setVisibility(View.GONE);

            // With the extra present, no request is sent and showCategories runs synchronously, so
            // the shimmer shown just above is hidden again within onCreate.
            ArrayList<Category> categoryList = (ArrayList<Category>) intent.getSerializableExtra("CategoryList");
            showCategories(categoryList);
        } else {
            categoriesShimmer.setVisibility(View.VISIBLE);
            categoriesLayout.setVisibility(View.GONE);

            HashMap<String, String> params = new HashMap<>();
            new TypedRequestTask(this, CategoriesActivity.this, ApiUrls.CATEGORIES, params, this, false, 4).send();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onCategoriesLoaded(ArrayList<Category> categories) {
        showCategories(categories);
    }

    /**
     * Rebuilds the category rows from scratch. Each row's click listener captures that row's index
     * and Category, and the rows are appended in list order.
     */
    public final void showCategories(ArrayList<Category> categoryList) {
        categoriesLayout.removeAllViews();

        for (int i = 0; i < categoryList.size(); i++) {
            // A copy of i that the click listener can capture, used to pick which row to
            // highlight.
            int position = i;
            LayoutInflater inflater = LayoutInflater.from(this);
            View categoryView = inflater.inflate(R.layout.category_view_1, null);

            ImageView ivCategoryImage = categoryView.findViewById(R.id.ivCategoryImage);
            TextView tvCategoryName = categoryView.findViewById(R.id.tvCategoryName);

            Category category = categoryList.get(i);

            tvCategoryName.setText(category.getCategoryName());
            AppUtils.loadThumbnailImage(CategoriesActivity.this, ivCategoryImage, category.getCategoryImage());

            categoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Highlight the selected category and reset the others
                    for (int i = 0; i < categoriesLayout.getChildCount(); i++) {
                        View categoryView = categoriesLayout.getChildAt(i);
                        TextView tvCategoryName = categoryView.findViewById(R.id.tvCategoryName);
                        CardView cvCategory = categoryView.findViewById(R.id.cvCategory);

                        if (position == i) {
                            tvCategoryName.setTextColor(Color.WHITE);
                            cvCategory.setCardBackgroundColor(ContextCompat.getColor(CategoriesActivity.this, R.color.color_1));
                        } else {
                            tvCategoryName.setTextColor(Color.GRAY);
                            cvCategory.setCardBackgroundColor(Color.WHITE);
                        }
                    }
                    subCategories = new ArrayList<>();
                    // The "All" entry has ID "-1", its name from a string resource, an empty
                    // image, and the parent category's ID and name. It is rebuilt on each click so
                    // it always belongs to the category last clicked.
                    subCategories.add(0, new SubCategory("-1", getResources().getString(R.string.all), "", category.getCategoryID(), category.getCategoryName()));

                    subCategoriesShimmer.setVisibility(View.VISIBLE);
                    subCategoriesLayout.setVisibility(View.GONE);

                    HashMap<String, String> params = new HashMap<>();
                    // The category ID is passed through AppUtils.encrypt before sending. The
                    // result arrives through onSubCategoriesLoaded because this activity is the
                    // callback.
                    params.put("category_id", AppUtils.encrypt(category.getCategoryID()));
                    new EcommerceApiCallback(CategoriesActivity.this, CategoriesActivity.this, ApiUrls.SUB_CATEGORIES, params, CategoriesActivity.this, false, 1).execute();
                }
            });

            categoriesLayout.addView(categoryView);
        }

        // Clicking the first row selects it and loads its subcategories without user action. With
        // an empty list no click happens, and the subcategory shimmer stays visible.
        if(categoriesLayout.getChildCount() > 0) {
            View firstChild = categoriesLayout.getChildAt(0);
            firstChild.performClick();
        }

        categoriesShimmer.setVisibility(View.GONE);
        categoriesLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onSubCategoriesLoaded(ArrayList<SubCategory> subCategories) {
        // Starts from the "All" entry built at click time, so "All" stays first, ahead of the
        // server's subcategories.
        ArrayList<SubCategory> subCategoryList = new ArrayList<>();
        subCategoryList.add(this.subCategories.get(0));
        subCategoryList.addAll(subCategories);
        this.subCategories = subCategoryList;

        subCategoriesLayout.removeAllViews();
        for (int i = 0; i < subCategoryList.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View subCategoryView = inflater.inflate(R.layout.sub_category_view, null);

            ImageView ivSubCategoryImage = subCategoryView.findViewById(R.id.ivSubCategoryImage);
            TextView tvSubCategoryName = subCategoryView.findViewById(R.id.tvSubCategoryName);
            View divider = subCategoryView.findViewById(R.id.divider);

            SubCategory subCategory = subCategoryList.get(i);

            tvSubCategoryName.setText(subCategory.getSubCategoryName());
            // "-1" is the "All" entry added when a category is selected
            if (subCategory.getSubCategoryID().equals("-1")) {
                ivSubCategoryImage.setImageResource(R.drawable.ic_baseline_done_all_24);
                ivSubCategoryImage.setColorFilter(ContextCompat.getColor(CategoriesActivity.this, R.color.color_2));
            } else {
                AppUtils.loadThumbnailImage(CategoriesActivity.this, ivSubCategoryImage, subCategory.getSubCategoryImage());
            }

            // The last row hides its divider.
            if(i == (subCategoryList.size() - 1)) {
                divider.setVisibility(View.GONE);
            }

            // Each row, including "All", opens through a CategoryClickListener holding its own
            // SubCategory.
            subCategoryView.setOnClickListener(new CategoryClickListener(CategoriesActivity.this, subCategory));

            subCategoriesLayout.addView(subCategoryView);
        }

        subCategoriesShimmer.setVisibility(View.GONE);
        subCategoriesLayout.setVisibility(View.VISIBLE);
    }
}
