/*
 * Shows mobile recharge plans grouped under headings and lets the user pick one. The plan list and
 * a dynamic-service flag come from the fragment's arguments. Each heading and each plan row is
 * inflated and added in list order, and every row gets a click handler. That handler hands the
 * chosen amount back to the calling screen as an activity result and finishes the host activity.
 */
package app.paymentmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennotro.bvmpe.R;
import com.fennotro.data.MobilePlanDetails;
import com.fennotro.data.MobilePlanHeading;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.services.Service;

import java.util.ArrayList;

public class MobilePlansFragment2 extends Fragment {

    public ArrayList<MobilePlanHeading> plans;
    public LinearLayout plansLayout;
    public Boolean dynamicService;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a serialized ArrayList under "plansList", because the loops
        // below read it straight away.
        plans = (ArrayList<MobilePlanHeading>) getArguments().getSerializable("plansList");
        // Bundle.getBoolean returns false when the key is absent, so a missing flag picks the
        // MobileActivity branch.
        dynamicService = getArguments().getBoolean("IsDynamicService");
        View plansView = inflater.inflate(R.layout.fragment_mobile_plans1, container, false);
        plansLayout = plansView.findViewById(R.id.plansLayout);
        // The views are emptied before filling so that only the inflated plan views appear, even
        // if the layout declares children of its own.
        plansLayout.removeAllViews();
        for (int i = 0; i < plans.size(); i++){
            MobilePlanHeading mobilePlanHeading = plans.get(i);
            View headingView = getLayoutInflater().inflate(R.layout.plan_heading_view, null);
            TextView tvHeading = headingView.findViewById(R.id.tvHeading);
            LinearLayout planView = headingView.findViewById(R.id.planView);
            tvHeading.setText(mobilePlanHeading.getHeading());
            planView.removeAllViews();
            for (int j = 0; j < mobilePlanHeading.getDetailsList().size(); j++){
                MobilePlanDetails details = mobilePlanHeading.getDetailsList().get(j);
                View planDetails = getLayoutInflater().inflate(R.layout.plan_view_1, null);
                TextView tvPlanAmount = planDetails.findViewById(R.id.tvPlanAmount);
                TextView tvDescription = planDetails.findViewById(R.id.tvDescription);
                TextView tvValidity = planDetails.findViewById(R.id.tvValidity);
                tvDescription.setText(details.getDescription());
                tvPlanAmount.setText(details.getRechargeAmount());
                // The validity text gets a fixed prefix. A value of "28 days" shows as "Validity:
                // 28 days".
                String validity = "Validity: " + details.getValidity();
                tvValidity.setText(validity);
                planDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Returns the chosen plan to the calling screen
                        Intent intent;
                        // dynamicService is read from the field when the row is clicked, not when
                        // it is built.
                        if (dynamicService) {
                            intent = new Intent(requireContext(), Service.class);
                            // For dynamic services the description and validity are joined with a
                            // newline, for example "Unlimited calls\nValidity: 28 days".
                            intent.putExtra("Description", (tvDescription.getText().toString().trim() + "\n" + tvValidity.getText().toString().trim()));
                        } else {
                            intent = new Intent(requireContext(), MobileActivity.class);
                        }
                        intent.putExtra("Amount", tvPlanAmount.getText().toString().trim());
                        // The intent serves only as result data for the caller's activity result.
                        // The Service or MobileActivity class named in it is not started here.
                        requireActivity().setResult(Activity.RESULT_OK, intent);
                        // The host activity closes right after setting the result, so a single tap
                        // both selects the plan and leaves the plans screen.
                        requireActivity().finish();
                    }
                });
                ViewUtils.prepareView(planDetails);
                planView.addView(planDetails);
            }
            plansLayout.addView(headingView);
        }
        return plansView;
    }
}
