/*
 * Shows a list of mobile recharge plans passed in through the fragment arguments and returns the
 * tapped plan to the host activity as its result. onCreateView reads "plansList" and
 * "IsDynamicService", inflates the layout and binds the list to the inner adapter. Each row's
 * click builds an Intent carrying the plan amount, plus a description when the dynamic flag is
 * set. It sets that Intent as the host's RESULT_OK result and finishes the host, so the host must
 * have been started for a result. The Intent's target class is never launched here; only its
 * extras reach the caller.
 */
package app.paymentmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fennotro.bvmpe.R;
import com.fennotro.data.MobilePlanDetails;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.FormFields;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.services.Service;

import java.util.ArrayList;

public class MobilePlansFragment extends Fragment {

    /* ================= DATA ================= */

    public ArrayList<MobilePlanDetails> plansList;
    /**
     * This is a boxed Boolean filled from getBoolean, which yields false for a missing key, so it
     * is non-null once onCreateView has run and can be unboxed in row clicks.
     */
    public Boolean isDynamicService;

    /* ================= VIEW ================= */

    public ListView lvPlans;

    /* ================= ADAPTER ================= */

    public final class MobilePlanAdapter
            extends ArrayAdapter<MobilePlanDetails> {

        public final Context context;
        public final ArrayList<MobilePlanDetails> plans;
        /**
         * This is the same row layout given to super. getView inflates it itself rather than
         * relying on ArrayAdapter's default text binding.
         */
        public final int resource;

        /**
         * Passing the list to super lets ArrayAdapter report the row count from it, while getView
         * reads rows from the same list by position.
         */
        public MobilePlanAdapter(
                Context context,
                ArrayList<MobilePlanDetails> plans
        ) {
            super(
                    context,
                    R.layout.plan_view_1,
                    plans
            );
            this.context = context;
            this.plans = plans;
            this.resource = R.layout.plan_view_1;
        }

        /**
         * A fresh row is inflated on every call and convertView is ignored, so every row gets its
         * own views and its own click listener capturing them. Inflating with a null parent means
         * the row root's layout parameters from XML are not applied.
         */
        @NonNull
        @Override
        public final View getView(
                int position,
                @Nullable View convertView,
                @NonNull ViewGroup parent
        ) {

            // --------- View inflation ---------
            View view = LayoutInflater.from(context)
                    .inflate(resource, null);

            TextView tvAmount =
                    view.findViewById(R.id.tvPlanAmount);
            TextView tvDescription =
                    view.findViewById(R.id.tvDescription);
            TextView tvValidity =
                    view.findViewById(R.id.tvValidity);

            // ListView only asks for positions from 0 to getCount() minus 1, and that count comes
            // from this same list, so the index stays in range.
            MobilePlanDetails plan = plans.get(position);

            tvDescription.setText(
                    plan.getDescription()
            );

            tvAmount.setText(
                    plan.getRechargeAmount()
            );

            // The validity is prefixed on screen, so a plan validity of "28 days" shows as
            // "Validity: 28 days".
            tvValidity.setText(
                    "Validity: " + plan.getValidity()
            );

            // --------- Click behaviour ---------
            view.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent;

                            // The flag read from the arguments chooses what the result carries: an
                            // amount with a description, or the amount alone.
                            if (isDynamicService) {

                                intent = new Intent(
                                        context,
                                        Service.class
                                );

                                // The description is rebuilt from the on-screen text rather than
                                // the plan object, so it keeps the prefix. For example, a
                                // description of "Unlimited calls" gives "Unlimited
                                // calls\nValidity: 28 days".
                                String description =
                                        tvDescription.getText()
                                                .toString()
                                                .trim()
                                                + "\n"
                                                + tvValidity.getText()
                                                .toString()
                                                .trim();

                                intent.putExtra(
                                        "Description",
                                        description
                                );

                            } else {

                                // For the non-dynamic case the result carries only the amount
                                // added below.
                                intent = new Intent(
                                        context,
                                        MobileActivity.class
                                );
                            }

                            // The amount goes into the Intent in both branches, taken from the
                            // row's amount text view under the key "Amount".
                            FormFields.putTrimmedExtra(tvAmount, intent, "Amount");

                            // The result is set before finish because Android delivers it to the
                            // caller when the activity finishes.
                            requireActivity().setResult(
                                    Activity.RESULT_OK,
                                    intent
                            );

                            // This finishes the whole host activity, not just the fragment, so one
                            // tap ends plan selection.
                            requireActivity().finish();
                        }
                    }
            );

            // Styling is applied per row after the listener is set, because each row is a newly
            // inflated view.
            ViewUtils.styleView(view);

            return view;
        }
    }

    /* ================= LIFECYCLE ================= */

    @SuppressWarnings("unchecked")
    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        // --------- Arguments ---------
        plansList = (ArrayList<MobilePlanDetails>) getArguments().getSerializable("plansList");
        // Arguments must be present. A fragment created without them throws in the getArguments
        // calls here and above, while a missing "IsDynamicService" key only reads as false.
        isDynamicService = getArguments().getBoolean("IsDynamicService");

        // attachToRoot is false because the returned view is added to the container by the
        // fragment manager, not by this inflate.
        View view =
                inflater.inflate(
                        R.layout.fragment_mobile_plans,
                        container,
                        false
                );

        lvPlans = view.findViewById(R.id.lvPlans);

        // The adapter uses the list exactly as it came from the arguments, so its row order is the
        // order of the passed list.
        MobilePlanAdapter adapter =
                new MobilePlanAdapter(
                        requireContext(),
                        plansList
                );

        lvPlans.setAdapter(adapter);


        return view;
    }
}
