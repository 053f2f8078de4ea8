/*
 * Builds the settings screen: a grid of other-service tiles and a list of settings rows, each
 * starting an activity when tapped. For users whose id starts with DT or MD, onCreateView sends a
 * MemberFlagsRequest with this fragment as callback, and the grid is built only when
 * onFlagsChanged stores the credit, debit and package flags and calls loadServices; other users
 * get the grid at once with all flags false. loadServices pads the tiles to a multiple of three,
 * adds them to servicesGrid and sizes them after layout. Clicks are routed by comparing each
 * item's label with string resources.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fennotro.AppConstants;
import com.fennotro.HomeActivity;
import com.fennotro.WebViewActivity;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FlagsCallback;
import com.fennotro.data.MemberFlagsRequest;
import com.fennotro.data.ServiceItem;
import com.fennotro.data.ViewUtils;
import com.fennotro.other_services.BankDetails;
import com.fennotro.other_services.CustomerBanks;
import com.fennotro.other_services.DTHCustomerCare;
import com.fennotro.other_services.DisputeSummary;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.other_services.MobileVerification;
import com.fennotro.other_services.MyCommission;
import com.fennotro.other_services.RTToRTTransfer;
import com.fennotro.other_services.Rewards;
import com.fennotro.other_services.create_package.Packages;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.settings.AppSettings;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.HelpNew;
import com.fennotro.settings.Support;

import java.util.ArrayList;

public class SettingsFragment extends Fragment implements FlagsCallback {

    /**
     * Set in onAttach and cleared in onDetach, so non-null means the fragment is attached;
     * onFlagsChanged relies on this.
     */
    public Context context;
    public GridLayout servicesGrid;
    /**
     * Permission flags from the member-flags callback. They start false, so users who never send
     * the request get none of the gated tiles, and Packages and FundTransfer receive these values
     * as extras.
     */
    public Boolean creditEnabled = false, debitEnabled = false, createPackageEnabled = false, editPackageEnabled = false;
    public LinearLayout settingsLayout;

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // After the superclass call the host is cast to HomeActivity to lock its drawer, so this
        // fragment may only be hosted by a HomeActivity; any other host throws ClassCastException.
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Clearing context makes any later onFlagsChanged a no-op.
        context = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onFlagsChanged(Boolean isCreditEnabled, Boolean isDebitEnabled, Boolean isCreatePackageEnabled, Boolean isEditPackageEnabled,Boolean isPointEnabled, Boolean is_point_conversion_enabled, Boolean is_point_for_recharge) {
        // A callback that arrives after onDetach is dropped, because loadServices calls
        // getResources and requireContext, which throw IllegalStateException once the fragment is
        // detached.
        if (context != null) {
            creditEnabled = isCreditEnabled;
            debitEnabled = isDebitEnabled;
            createPackageEnabled = isCreatePackageEnabled;
            editPackageEnabled = isEditPackageEnabled;

            loadServices();
        }
    }

    /**
     * Rebuilds the services grid from scratch: the add order below is the tile order, users whose
     * id starts with DT or MD get the debit-fund, registration, edit-member and create-package
     * tiles, and the debit and package tiles also need one of their two flags set.
     */
    public final void loadServices() {
        ArrayList<ServiceItem> otherServices = new ArrayList<>();
        if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
            // Either flag alone shows the tile; FundTransfer is given both flags as extras.
            if (creditEnabled || debitEnabled) {
                otherServices.add(new ServiceItem(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));
            }
        }
        otherServices.add(new ServiceItem(R.drawable.ic_my_commission, getResources().getString(R.string.my_commission)));
        otherServices.add(new ServiceItem(R.drawable.ic_bank_details, getResources().getString(R.string.bank_details)));
        if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
            otherServices.add(new ServiceItem(R.drawable.ic_register, getResources().getString(R.string.member_registration)));
            otherServices.add(new ServiceItem(R.drawable.ic_baseline_edit_24, getResources().getString(R.string.edit_member)));
        }
        otherServices.add(new ServiceItem(R.drawable.ic_complaint, getResources().getString(R.string.dispute_settlement)));
        otherServices.add(new ServiceItem(R.drawable.ic_customer_care, getResources().getString(R.string.customer_care)));
        otherServices.add(new ServiceItem(R.drawable.ic_add_bank, getResources().getString(R.string.add_bank)));
        if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
            if (createPackageEnabled || editPackageEnabled) {
                otherServices.add(new ServiceItem(R.drawable.ic_create_package, getResources().getString(R.string.create_package)));
            }
        }
        otherServices.add(new ServiceItem(R.drawable.ic_gift, getResources().getString(R.string.rewards)));

        // Pads with blank items to a multiple of three. For a DT user with credit and package
        // flags on there are 10 tiles: 10 % 3 is 1, so 2 blanks are added for 12. The 6 tiles of
        // other users need none.
        if (otherServices.size() % 3 != 0) {
            int remaining = 3 - otherServices.size() % 3;
            for (int i = 0; i < remaining; i++) {
                otherServices.add(new ServiceItem(0, ""));
            }
        }

        // Clearing first lets a second call, such as a repeated flags callback, replace the tiles
        // instead of appending to them.
        servicesGrid.removeAllViews();
        for (int i = 0; i < otherServices.size(); i++) {
            // Inflated without a parent; the GridLayout params are supplied when the view is added
            // below.
            View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridview_item_1, null);

            ImageView imageView = view.findViewById(R.id.imageView);
            TextView textView = view.findViewById(R.id.textView);

            ServiceItem item = otherServices.get(i);
            imageView.setImageResource(item.iconResId);
            textView.setText(item.label);

            // Blank padding items have icon id 0. INVISIBLE, unlike GONE, keeps their cell, so the
            // last row stays aligned.
            if(item.iconResId == 0)
                view.setVisibility(View.INVISIBLE);

            // Each listener captures its own item and matches its label against string resources;
            // a label with no branch leaves intent null and the tap does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    if (item.label.equals(getResources().getString(R.string.add_debit_fund))) {
                        intent = new Intent(requireContext(), FundTransfer.class);
                        intent.putExtra("is_credit", creditEnabled);
                        intent.putExtra("is_debit", debitEnabled);
                        intent.putExtra("is_dmt_wallet", false);
                    } else if (item.label.equals(getResources().getString(R.string.my_commission))) {
                        intent = new Intent(requireContext(), MyCommission.class);
                    }else if (item.label.equals(getResources().getString(R.string.bank_details))) {
                        intent = new Intent(requireContext(), BankDetails.class);
                    }else if (item.label.equals(getResources().getString(R.string.member_registration))) {
                        intent = new Intent(requireContext(), MobileVerification.class);
                    }else if (item.label.equals(getResources().getString(R.string.dispute_settlement))) {
                        intent = new Intent(requireContext(), DisputeSummary.class);
                    }else if (item.label.equals(getResources().getString(R.string.customer_care))) {
                        intent = new Intent(requireContext(), DTHCustomerCare.class);
                    }else if (item.label.equals(getResources().getString(R.string.add_bank))) {
                        intent = new Intent(requireContext(), CustomerBanks.class);
                    }else if (item.label.equals(getResources().getString(R.string.create_package))) {
                        intent = new Intent(requireContext(), Packages.class);
                        // Packages receives both package flags, since the tile appears when either
                        // one is set.
                        intent.putExtra("is_create_package", createPackageEnabled);
                        intent.putExtra("is_edit_package", editPackageEnabled);
                    }else if (item.label.equals(getResources().getString(R.string.rewards))) {
                        intent = new Intent(requireContext(), Rewards.class);
                    }else if (item.label.equals(getResources().getString(R.string.edit_member))) {
                        // Edit member reuses MemberTransactionHistory, switched by the
                        // isEditMember extra.
                        intent = new Intent(requireContext(), MemberTransactionHistory.class);
                        intent.putExtra("isEditMember", true);
                    }else if (item.label.equals(getResources().getString(R.string.internal_payment_transfer))) {
                        intent = new Intent(requireContext(), RTToRTTransfer.class);
                    }
                    if (intent != null)
                        startActivity(intent);
                }
            });

            ViewUtils.applyStyle(view);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // UNDEFINED lets GridLayout place each child in the next free cell, and weight 1 makes
            // the columns share spare width equally.
            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            servicesGrid.addView(view, layoutParams);
        }

        // Added on every call; each listener removes itself after its first layout pass. Cell
        // width is the grid width split by column count minus 10 for margins: a 900-pixel grid
        // with 3 columns gives 300, so 290 plus 5 on each side.
        servicesGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int gridWidth = servicesGrid.getWidth();
                int gridHeight = servicesGrid.getHeight();
                int numColumns = servicesGrid.getColumnCount();
                int numRows = servicesGrid.getRowCount();
                int childWidth = gridWidth / numColumns;
                int childHeight = gridHeight / numRows;

                for (int row = 0; row < numRows; row++) {
                    for (int col = 0; col < numColumns; col++) {
                        int index = row * numColumns + col;
                        GridLayout.LayoutParams params = (GridLayout.LayoutParams) servicesGrid.getChildAt(index).getLayoutParams();
                        params.width = childWidth - 10;
                        // Unlike width, height is left to the content, so each row takes the
                        // height of its tallest tile.
                        params.height = GridLayout.LayoutParams.WRAP_CONTENT;
                        params.setMargins(5, 5, 5, 5);
                        servicesGrid.getChildAt(index).setLayoutParams(params);
                    }
                }
                // once sized, stop listening: setting the cells' sizes lays the grid out again
                servicesGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflates the layout, finds the grid and settings list, fills the services grid either
        // through the flags request or directly, then builds the settings rows.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        servicesGrid = view.findViewById(R.id.glOtherServices);
        settingsLayout = view.findViewById(R.id.llSettings);

        // DT and MD users get the grid only after the flags callback; others get it at once with
        // all flags false.
        if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
            new MemberFlagsRequest(requireContext(), 4, requireActivity(), this).send();
        } else {
            loadServices();
        }

        // The order here is fixed: the subheading chain below picks text by index, so adding or
        // moving an item means updating it too.
        ArrayList<ServiceItem> settings = new ArrayList<>();
        settings.add(new ServiceItem(R.drawable.ic_outline_live_help_24, getResources().getString(R.string.help)));
        settings.add(new ServiceItem(R.drawable.ic_outline_call_24, getResources().getString(R.string.support)));
        settings.add(new ServiceItem(R.drawable.ic_baseline_help_outline_24, getResources().getString(R.string.faq)));
        settings.add(new ServiceItem(R.drawable.ic_baseline_security_24, getResources().getString(R.string.privacy_policy)));
        settings.add(new ServiceItem(R.drawable.ic_outline_book_24, getResources().getString(R.string.terms_and_conditions)));
        settings.add(new ServiceItem(R.drawable.ic_outline_rate_review_24, getResources().getString(R.string.rate_app)));
        settings.add(new ServiceItem(R.drawable.ic_outline_settings_24, getResources().getString(R.string.app_settings)));

        settingsLayout.removeAllViews();
        for (int i = 0; i < settings.size(); i++) {
            View settingsView = LayoutInflater.from(requireContext()).inflate(R.layout.settings_view, null);

            ImageView ivSettingsIcon = settingsView.findViewById(R.id.imageView);
            TextView tvHeading = settingsView.findViewById(R.id.textView);
            TextView tvHelp = settingsView.findViewById(R.id.tvHelp);

            // Index i, not the label, chooses the subheading; index 1 is support and gets
            // support_subheading.
            if (i == 0) {
                tvHelp.setText(R.string.help_subheading);
            } else if (i == 1) {
                tvHelp.setText(R.string.support_subheading);
            } else if (i == 2) {
                tvHelp.setText(R.string.faq_subheading);
            } else if (i == 3) {
                tvHelp.setText(R.string.privacy_policy_subheading);
            } else if (i == 4) {
                tvHelp.setText(R.string.terms_and_conditions_subheading);
            } else if (i == 5) {
                tvHelp.setText(R.string.rate_app_subheading);
            } else if (i == 6) {
                tvHelp.setText(R.string.app_settings_subheading);
            }

            ServiceItem item = settings.get(i);
            ivSettingsIcon.setImageResource(item.iconResId);
            tvHeading.setText(item.label);


            settingsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    if (item.label.equals(getResources().getString(R.string.help))) {
                        intent = new Intent(requireContext(), HelpNew.class);
                    } else if (item.label.equals(getResources().getString(R.string.support))) {
                        intent = new Intent(requireContext(), Support.class);
                    } else if (item.label.equals(getResources().getString(R.string.faq))) {
                        intent = new Intent(requireContext(), FAQ.class);
                    } else if (item.label.equals(getResources().getString(R.string.privacy_policy))) {
                        // Privacy policy and terms both open WebViewActivity, passing the page
                        // title and the URL from AppConstants as Title and Url extras.
                        intent = new Intent(requireContext(), WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.privacy_policy));
                        intent.putExtra("Url", AppConstants.privacyPolicyUrl);
                    } else if (item.label.equals(getResources().getString(R.string.rate_app))) {
                        // Rate app opens the store through AppUtils and leaves intent null, so
                        // startActivity below is skipped; requireActivity only throws if the
                        // fragment has no activity.
                        Context fragmentContext = requireContext();
                        requireActivity();
                        AppUtils.openPlayStore(fragmentContext);
                    } else if (item.label.equals(getResources().getString(R.string.app_settings))) {
                        intent = new Intent(requireContext(), AppSettings.class);
                    } else if (item.label.equals(getResources().getString(R.string.terms_and_conditions))) {
                        intent = new Intent(requireContext(), WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                        intent.putExtra("Url", AppConstants.termsAndConditionsUrl);
                    }
                    if (intent != null)
                        startActivity(intent);
                }
            });
            ViewUtils.applyStyle(settingsView);
            // Added without explicit params, so the LinearLayout supplies its defaults.
            settingsLayout.addView(settingsView);
        }
        return view;
    }


}
