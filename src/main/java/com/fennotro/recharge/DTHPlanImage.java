/*
 * Shows a zoomable DTH plan image, loaded with Picasso from a URL made by joining the image base
 * URL and an image path. When the intent carries OperatorID, the path is fetched from the server
 * and arrives in onResult. Otherwise a PlanImage path in the intent is used directly.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.TextFormat;

import com.github.chrisbanes.photoview.PhotoView;
import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class DTHPlanImage extends AppCompatActivity implements ResponseListener {

    public RelativeLayout emptyView;
    public PhotoView planImageView;

    @Override
    public void onResult(String response, boolean status) {
        // The image is loaded only when status is false. A non-empty response is used as the image
        // path, while an empty one shows the empty view instead.
        if (!status) {
            if (!response.equals("")) {
                String imageUrl = TextFormat.appendBoth(new StringBuilder(), AppConstants.IMAGE_BASE_URL, response);
                Picasso.get().load(imageUrl).into(planImageView);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_plan_image);

        planImageView = (PhotoView) findViewById(R.id.imageView);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);

        Intent intent = getIntent();
        // OperatorID takes precedence over PlanImage; with neither extra, nothing is loaded.
        if (intent.hasExtra("OperatorID")) {
            String operatorID = intent.getStringExtra("OperatorID");

            HashMap<String, String> params = new HashMap<>();
            params.put("operator_id", AppUtils.encrypt(operatorID));
            new ApiRequestTask(this, this, ApiUrls.DTH_PLAN_IMAGE, params, this, true).send();
        } else if (intent.hasExtra("PlanImage")) {
            String planImage = intent.getStringExtra("PlanImage");
            String imageUrl = TextFormat.appendBoth(new StringBuilder(), AppConstants.IMAGE_BASE_URL, planImage);
            Picasso.get().load(imageUrl).into(planImageView);
        }
    }
}
