/*
 * Lists the DTH plans passed in through the fragment arguments and lets the user either pick a
 * price or browse a plan's channels. Each row shows the plan's name, language and description,
 * plus one tile per price period. Tapping a tile returns that amount to the hosting activity as
 * its result and finishes it. Tapping "view channels" sends the plan's encrypted id to the
 * DTH_PLANS endpoint with this fragment as listener. onResult then groups the returned channels by
 * category and opens AdisDTHChannelsActivity. packageName carries the chosen plan's name from the
 * click to the response.
 */
package app.recharge.ui;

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
import com.fennotro.data.FormFields;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.adisrecharge.AdisDTHChannelsActivity;
import com.fennotro.recharge.adisrecharge.AdisDTHPlansActivity;
import com.fennotro.recharge.adisrecharge.DTHChannel;
import com.fennotro.recharge.adisrecharge.DTHChannelDetails;
import com.fennotro.recharge.adisrecharge.DTHPlanDetails;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DthPlansFragment extends Fragment implements ResponseListener {

    /**
     * Read from the arguments in onCreateView and handed to the adapter, which shows exactly these
     * items.
     */
    public ArrayList<DTHPlanDetails> plans;
    public ListView plansListView;
    /**
     * The empty-state view lives in the activity's content rather than in this fragment's view, so
     * a reference is kept for onDestroyView to detach it.
     */
    private View addedEmptyView;
    /**
     * Set by the view-channels click just before the request goes out, and read in onResult for
     * the PackageName extra; it stays empty until the first click.
     */
    public String packageName = "";

    /**
     * Builds each plan row, including its price tiles and click handlers, on every getView call.
     */
    public final class DthPlanAdapter extends ArrayAdapter<DTHPlanDetails> {

        public final Context context;
        public final int itemLayoutId;
        public final ArrayList<DTHPlanDetails> planItems;

        public DthPlanAdapter(Context context, ArrayList<DTHPlanDetails> planItems) {
            super(context, R.layout.dth_plan_view_1, planItems);
            this.context = context;
            itemLayoutId = R.layout.dth_plan_view_1;
            this.planItems = planItems;
        }

        @NonNull
        @Override
        public final View getView(final int position, View convertView, @NonNull ViewGroup parent) {

            // Each call inflates a new row instead of reusing convertView, so tiles from an
            // earlier binding never carry over.
            View view = LayoutInflater.from(context).inflate(itemLayoutId, null);
            TextView tvDescription = view.findViewById(R.id.tvDescription);
            TextView tvPlanName = view.findViewById(R.id.tvPlanName);
            TextView tvLanguage = view.findViewById(R.id.tvLanguage);
            TextView tvViewChannels = view.findViewById(R.id.tvViewChannels);
            FlexboxLayout amountLayout = view.findViewById(R.id.amountLayout);

            final DTHPlanDetails details = planItems.get(position);
            tvDescription.setText(details.getDescription());

            tvPlanName.setText(details.getPackagename());
            tvLanguage.setText(details.getPackage_language());
            // Clears amountLayout so that it holds only the tiles added below.
            amountLayout.removeAllViews();

            BigDecimal oneMonth, threeMonth, sixMonth, oneYear;

            // A missing amount (trim on null) or non-numeric text makes the constructor throw, and
            // the value falls back to zero.
            try {
                oneMonth = new BigDecimal(details.getAmount().trim());
            } catch (Exception e) {
                oneMonth = BigDecimal.ZERO;
            }
            // The one-month tile is always added, even when its amount parsed to zero; the longer
            // periods below appear only when positive.
            View oneMonthLayout = LayoutInflater.from(context).inflate(R.layout.amount_view, null);
            TextView tvAmount = oneMonthLayout.findViewById(R.id.tvAmount);
            TextView tvMonths = oneMonthLayout.findViewById(R.id.tvMonths);
            // stripTrailingZeros then toPlainString gives compact plain text: "199.50" becomes
            // "199.5", and "200.00" becomes 2E+2 internally but prints as "200".
            tvAmount.setText(oneMonth.stripTrailingZeros().toPlainString());
            tvMonths.setText("1 Month");
            amountLayout.addView(oneMonthLayout);

            // Choosing a tile makes the host activity finish with RESULT_OK and an intent carrying
            // the amount.
            oneMonthLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AdisDTHPlansActivity.class);
                    // The amount is taken from the tile's TextView, so the caller receives the
                    // displayed form, for example "200" rather than "200.00".
                    FormFields.putTrimmedExtra(tvAmount, intent, "Amount");
                    requireActivity().setResult(Activity.RESULT_OK, intent);
                    requireActivity().finish();
                }
            });
            ViewUtils.setClickEffect(oneMonthLayout);

            try {
                threeMonth = new BigDecimal(details.getAmount_3().trim());
            } catch (Exception e) {
                threeMonth = BigDecimal.ZERO;
            }
            int threeMonthValue = threeMonth.compareTo(BigDecimal.ZERO);
            // BigDecimal.compareTo returns -1, 0 or 1, so 1 means strictly positive. "0", a
            // negative value or unparseable text gives no three-month tile.
            if (threeMonthValue == 1) {
                View threeMonthLayout = LayoutInflater.from(context).inflate(R.layout.amount_view, null);
                TextView tvThreeMonthAmount = threeMonthLayout.findViewById(R.id.tvAmount);
                TextView tvThreeMonths = threeMonthLayout.findViewById(R.id.tvMonths);
                tvThreeMonthAmount.setText(threeMonth.stripTrailingZeros().toPlainString());
                tvThreeMonths.setText("3 Months");
                amountLayout.addView(threeMonthLayout);

                threeMonthLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AdisDTHPlansActivity.class);
                        FormFields.putTrimmedExtra(tvThreeMonthAmount, intent, "Amount");
                        requireActivity().setResult(Activity.RESULT_OK, intent);
                        requireActivity().finish();
                    }
                });
                ViewUtils.setClickEffect(threeMonthLayout);
            }

            try {
                sixMonth = new BigDecimal(details.getAmount_6().trim());
            } catch (Exception e) {
                sixMonth = BigDecimal.ZERO;
            }
            int sixMonthValue = sixMonth.compareTo(BigDecimal.ZERO);
            // Same rule for six months: the tile is added only when the parsed amount is above
            // zero.
            if (sixMonthValue == 1) {
                View sixMonthLayout = LayoutInflater.from(context).inflate(R.layout.amount_view, null);
                TextView tvSixMonthAmount = sixMonthLayout.findViewById(R.id.tvAmount);
                TextView tvSixMonths = sixMonthLayout.findViewById(R.id.tvMonths);
                tvSixMonthAmount.setText(sixMonth.stripTrailingZeros().toPlainString());
                tvSixMonths.setText("6 Months");
                amountLayout.addView(sixMonthLayout);

                sixMonthLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AdisDTHPlansActivity.class);
                        FormFields.putTrimmedExtra(tvSixMonthAmount, intent, "Amount");
                        requireActivity().setResult(Activity.RESULT_OK, intent);
                        requireActivity().finish();
                    }
                });
                ViewUtils.setClickEffect(sixMonthLayout);
            }


            try {
                oneYear = new BigDecimal(details.getAmount_12().trim());
            } catch (Exception e) {
                oneYear = BigDecimal.ZERO;
            }
            int oneYearValue = oneYear.compareTo(BigDecimal.ZERO);
            // Same rule for one year. The tiles therefore appear in the order 1, 3, 6 and 12
            // months, skipping any period whose amount is not positive.
            if (oneYearValue == 1) {
                View oneYearLayout = LayoutInflater.from(context).inflate(R.layout.amount_view, null);
                TextView tvOneYearAmount = oneYearLayout.findViewById(R.id.tvAmount);
                TextView tvOneYear = oneYearLayout.findViewById(R.id.tvMonths);
                tvOneYearAmount.setText(oneYear.stripTrailingZeros().toPlainString());
                tvOneYear.setText("1 Year");
                amountLayout.addView(oneYearLayout);

                oneYearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AdisDTHPlansActivity.class);
                        FormFields.putTrimmedExtra(tvOneYearAmount, intent, "Amount");
                        requireActivity().setResult(Activity.RESULT_OK, intent);
                        requireActivity().finish();
                    }
                });
                ViewUtils.setClickEffect(oneYearLayout);
            }
            tvViewChannels.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the request because the response handler has no other link to
                    // the plan that was tapped.
                    packageName = details.getPackagename();
                    HashMap<String, String> params = new HashMap<>();
                    // The plan id is sent only in its AppUtils.encrypt form, under the key
                    // package_id.
                    params.put("package_id", AppUtils.encrypt(details.getPackageid()));
                    // The response comes back through this fragment's onResult.
                    new ApiRequestTask(context, requireActivity(), ApiUrls.DTH_PLANS, params, DthPlansFragment.this, true).send();
                }
            });
            ViewUtils.setClickEffect(tvViewChannels);
            return view;
        }
    }

    /**
     * Handles the channel-list response. When isError is true, nothing happens: there is no toast
     * and no navigation.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Status "1" means success. Any other status shows the server's message field as a
                // toast.
                if (jsonObject.getString("status").equals("1")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    ArrayList<DTHChannel> channels = new ArrayList<>();
                    // Groups channels by category in order of first appearance, using a linear
                    // search per entry. For example, (A, News), (B, Movies), (C, News) becomes
                    // [News: A, C] and [Movies: B].
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String channelName = object.getString("channelname");
                        String category = object.getString("category");
                        String logo = object.getString("logo");

                        DTHChannelDetails details = new DTHChannelDetails(channelName, logo);
                        int index = -1;
                        for(int j = 0; j < channels.size(); j++) {
                            DTHChannel channel = channels.get(j);
                            if(channel.getCategory().equals(category)) {
                                index = j;
                                break;
                            }
                        }

                        // index stays -1 only when no earlier entry had this category, and a new
                        // group is then started.
                        if(index > -1) {
                            DTHChannel channel = channels.get(index);
                            ArrayList<DTHChannelDetails> details1 = channel.getDetailsList();
                            details1.add(details);
                            channel.setDetailsList(details1);
                            channels.set(index, channel);
                        } else {
                            ArrayList<DTHChannelDetails> details2 = new ArrayList<>();
                            details2.add(details);
                            channels.add(new DTHChannel(category, details2));
                        }
                    }
                    Intent intent = new Intent(requireContext(), AdisDTHChannelsActivity.class);
                    intent.putExtra("PackageName", packageName);
                    // The list resolves to the Serializable putExtra overload, so DTHChannel and
                    // its details must be serializable or starting the activity fails.
                    intent.putExtra("channelList", channels);
                    startActivity(intent);
                } else {
                    String message = jsonObject.getString("message");
                    Context context = requireContext();
                    AppUtils.showToast(context, message);
                }
            } catch (Exception e) {
                // Malformed JSON or a missing key ends up here. The exception is printed, and the
                // user sees neither a toast nor the channel screen.
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The fragment must be created with arguments holding an ArrayList of DTHPlanDetails under
        // "plansList"; null arguments throw here.
        plans = (ArrayList<DTHPlanDetails>) getArguments().getSerializable("plansList");

        View view = inflater.inflate(R.layout.fragment_adis_d_t_h_plan, container, false);
        plansListView = view.findViewById(R.id.lvPlans);

        DthPlanAdapter adapter = new DthPlanAdapter(requireContext(), plans);
        plansListView.setAdapter(adapter);

        View emptyLayout = getLayoutInflater().inflate(R.layout.empty_layout, null);
        // The empty layout is attached to the activity's content frame with the list's layout
        // params. ListView then shows it in place of the list whenever the adapter has no items.
        requireActivity().addContentView(emptyLayout, plansListView.getLayoutParams());
        plansListView.setEmptyView(emptyLayout);
        // Kept so the layout can be removed later. Otherwise each recreation of this view would
        // add another empty layout to the activity.
        addedEmptyView = emptyLayout;

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The parent check makes removal a no-op when the view is already detached or was never
        // added.
        if (addedEmptyView != null && addedEmptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) addedEmptyView.getParent()).removeView(addedEmptyView);
        }
        addedEmptyView = null;
    }
}
