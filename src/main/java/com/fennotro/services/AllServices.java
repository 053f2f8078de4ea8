/*
 * Builds a screen of service tiles grouped into six cards (recharge, bill payment, booking,
 * utilities, others and financial services), each card wrapping a GridLayout that populateServices
 * fills with inflated tiles. onCreate must bind every card and grid field before it calls
 * populateServices, because that method writes straight into those views. Whether a tile appears
 * is decided by boolean lookups against the static status list in HomeActivity.serviceStatuses,
 * though some tiles are added with no check at all. Each tile's click listener matches the tile's
 * name against string resources and then either starts another activity, with extras naming the
 * service, or shows a coming-soon toast. The financial tiles read the status list again at tap
 * time to choose between alternative screens.
 */
package com.fennotro.services;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.TextFormat;
import androidx.cardview.widget.CardView;

import aeps.AEPSService;
import aepsservice.AEPSServiceType;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.HomeActivity;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DefaultCode2;
import com.fennotro.data.ServiceItem;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.fennotro.recharge.MobileActivity;

import java.util.ArrayList;


/**
 * Activity hosting the service grids. Its only state is the twelve public view references below,
 * which onCreate assigns and populateServices then reads and fills.
 */
public class AllServices extends AppCompatActivity {

    /**
     * Card containers, one per section. populateServices sets a card to GONE when its section ends
     * up with zero tiles, so an empty section takes no space instead of showing an empty frame.
     */
    public CardView cardBillPayment, cardBooking, cardRecharge, cardOthers, cardUtilities, cardFinancialServices;
    /**
     * Grids that receive the inflated tiles. Each grid is emptied with removeAllViews before it is
     * refilled, so it holds only the tiles from the most recent populateServices run.
     */
    public GridLayout gridBillPayment, gridBooking, gridRecharge, gridOthers, gridUtilities, gridFinancialServices;

    /**
     * Runs six passes that follow one pattern. Each pass builds a list of ServiceItem entries for
     * a section and clears that section's grid. For each entry it inflates a tile, sets the
     * picture and label, attaches a click handler and adds the tile with equal-weight column
     * params; if the list is empty it hides the card instead. One try block spans all six passes,
     * so an exception in any section stops every section after it from being built, and the error
     * is only printed.
     */
    public final void populateServices() {
        try {
            // Recharge tiles are added in the fixed order prepaid, DTH, postpaid, landline, each
            // only when the status lookup for its key returns true. The keys are exact strings
            // such as "Prepaid-Mobile" and must match whatever the status list holds.
            ArrayList<ServiceItem> recharge = new ArrayList<>();
            //Recharges
            if(ServiceStatus.getServiceStatus("Prepaid-Mobile", HomeActivity.serviceStatuses)) {
                ServiceStatus mobile = ServiceStatus.getService("Prepaid-Mobile", HomeActivity.serviceStatuses);
                // R.string.prepaid sets this tile's label and is also the resource the click
                // handler tests against, so the label and the dispatch must use the same resource
                // id or the tap matches no branch.
                recharge.add(new ServiceItem(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            }
            if(ServiceStatus.getServiceStatus("DTH", HomeActivity.serviceStatuses)) {
                ServiceStatus dth = ServiceStatus.getService("DTH", HomeActivity.serviceStatuses);
                recharge.add(new ServiceItem(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            }
            if(ServiceStatus.getServiceStatus("Postpaid-Mobile", HomeActivity.serviceStatuses)) {
                ServiceStatus postpaid = ServiceStatus.getService("Postpaid-Mobile", HomeActivity.serviceStatuses);
                recharge.add(new ServiceItem(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            }
            if(ServiceStatus.getServiceStatus("Landline", HomeActivity.serviceStatuses)) {
                ServiceStatus landline = ServiceStatus.getService("Landline", HomeActivity.serviceStatuses);
                recharge.add(new ServiceItem(R.drawable.ic_landline, getResources().getString(R.string.landline)));
            }
            // Clearing first keeps a repeated call from stacking duplicate tiles on top of the
            // ones already shown.
            gridRecharge.removeAllViews();
            // With zero enabled recharge services the whole card is hidden rather than left as an
            // empty frame.
            if(recharge.size() > 0) {
                for(int i = 0; i < recharge.size(); i++){
                    // Inflating with a null parent discards the layout params declared on the
                    // tile's root view. That is why explicit GridLayout params are built below and
                    // passed to addView.
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textViewName = view.findViewById(R.id.textView);
                    ServiceItem item = recharge.get(i);
                    RoundRectView tagView = view.findViewById(R.id.tagView);

                    // The shared tile layout carries a badge view. All tiles in the first five
                    // sections hide it; the financial section does not touch it.
                    tagView.setVisibility(View.GONE);

                    // A non-null image path is loaded through AppUtils by appending it to
                    // ApiUrls.IMAGE_BASE_URL, so a path "x.png" becomes IMAGE_BASE_URL + "x.png".
                    // Otherwise the drawable resource from getIconRes is set directly.
                    if (item.getImageUrl() != null) {
                        AppUtils.loadAppImage(
                                this,
                                imageView,
                                ApiUrls.IMAGE_BASE_URL + item.getImageUrl()
                        );
                    } else {
                        imageView.setImageResource(item.getIconRes());
                    }

                    // The visible label comes from getTitle, while the click branches below read
                    // item.name. Both come from the ServiceItem built for this tile.
                    textViewName.setText(item.getTitle());
                    // The listener captures this iteration's item, so each tile dispatches on its
                    // own name. Each branch tests item.name against a string resource through
                    // TextFormat.equalsStringResource, and the first match decides the target.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            // Prepaid is the only recharge tile that goes to MobileActivity, and
                            // it passes the status key "Prepaid-Mobile" as ServiceType. The other
                            // three recharge tiles open SelectOperatorNew.
                            if(TextFormat.equalsStringResource(AllServices.this, R.string.prepaid, item.name)){
                                intent = new Intent(AllServices.this, MobileActivity.class);
                                intent.putExtra("ServiceType", "Prepaid-Mobile");
                            }else if(TextFormat.equalsStringResource(AllServices.this, R.string.postpaid, item.name)){
                                // ServiceID travels as a String: String.valueOf(2) stores "2". The
                                // receiving screen therefore has to read it as a string extra, not
                                // as an int.
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(2));
                                // ServiceName carries the resource id int R.string.postpaid, not
                                // the text, so the receiver reads an int extra and resolves the
                                // string itself.
                                intent.putExtra("ServiceName", R.string.postpaid);
                            }else if(TextFormat.equalsStringResource(AllServices.this, R.string.dth, item.name)){
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(4));
                                intent.putExtra("ServiceName", R.string.dth);
                            }else if(TextFormat.equalsStringResource(AllServices.this, R.string.landline, item.name)){
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(5));
                                intent.putExtra("ServiceName", R.string.landline);
                            }

                            // intent stays null when no branch matches the tile's name, and then
                            // the tap does nothing.
                            if(intent != null) {
                                startActivity(intent);
                            }
                        }
                    });

                    ViewUtils.applyClickEffect(view);

                    GridLayout.LayoutParams param =new GridLayout.LayoutParams();
                    // An UNDEFINED start lets the grid place each tile in the next free cell, in
                    // insertion order. A weight of 1 gives every column an equal share of the
                    // spare width.
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    // GridLayout margins are in pixels, so the 5-pixel gap around each tile does
                    // not scale with screen density.
                    param.leftMargin = 5;
                    param.topMargin = 5;
                    param.rightMargin = 5;
                    param.bottomMargin = 5;
                    // A width of 0 together with the weight makes columns divide the grid width
                    // evenly instead of sizing to content. For example, a 360 px grid with three
                    // columns gives about 120 px per column, which leaves roughly 110 px for the
                    // tile after its 5 px left and right margins.
                    param.width = 0;

                    // Tiles are appended in list order, so the order of the add calls above is the
                    // order in which tiles are laid out.
                    gridRecharge.addView(view, param);
                }
            }else{
                cardRecharge.setVisibility(View.GONE);
            }

            //Bill Payment
            ArrayList<ServiceItem> billPayment = new ArrayList<>();
            // Bill-payment tiles follow the same status-gated pattern, in the order electricity,
            // gas, insurance, broadband. Keys such as "GAS" and "BroadBand" are exact,
            // case-specific strings.
            if(ServiceStatus.getServiceStatus("Electricity", HomeActivity.serviceStatuses)) {
                ServiceStatus electricity = ServiceStatus.getService("Electricity", HomeActivity.serviceStatuses);
                billPayment.add(new ServiceItem(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            }
            if(ServiceStatus.getServiceStatus("GAS", HomeActivity.serviceStatuses)) {
                ServiceStatus gas = ServiceStatus.getService("GAS", HomeActivity.serviceStatuses);
                billPayment.add(new ServiceItem(R.drawable.gas, getResources().getString(R.string.gas)));
            }
            if(ServiceStatus.getServiceStatus("Insurance", HomeActivity.serviceStatuses)) {
                ServiceStatus insurance = ServiceStatus.getService("Insurance", HomeActivity.serviceStatuses);
                billPayment.add(new ServiceItem(R.drawable.insurance, getResources().getString(R.string.insurance)));
            }
            if(ServiceStatus.getServiceStatus("BroadBand", HomeActivity.serviceStatuses)) {
                ServiceStatus brodband = ServiceStatus.getService("BroadBand", HomeActivity.serviceStatuses);
                billPayment.add(new ServiceItem(R.drawable.brodband, getResources().getString(R.string.broadband)));
            }

            gridBillPayment.removeAllViews();
            if(billPayment.size() > 0) {
                for(int i = 0; i < billPayment.size(); i++){
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textViewName = view.findViewById(R.id.textView);
                    ServiceItem item = billPayment.get(i);
                    RoundRectView tagView = view.findViewById(R.id.tagView);

                    tagView.setVisibility(View.GONE);

                    if (item.getImageUrl() != null) {
                        AppUtils.loadAppImage(
                                this,
                                imageView,
                                ApiUrls.IMAGE_BASE_URL + item.getImageUrl()
                        );
                    } else {
                        imageView.setImageResource(item.getIconRes());
                    }

                    textViewName.setText(item.getTitle());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            // Each bill tile opens SelectOperatorNew with its own ServiceID
                            // (electricity "6", gas "7", insurance "8", broadband "10") and its
                            // title's resource id as ServiceName.
                            if(TextFormat.equalsStringResource(AllServices.this, R.string.electricity, item.name)){
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(6));
                                intent.putExtra("ServiceName", R.string.electricity);
                            }else if(TextFormat.equalsStringResource(AllServices.this, R.string.gas, item.name)){
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(7));
                                intent.putExtra("ServiceName", R.string.gas);
                            }else if(TextFormat.equalsStringResource(AllServices.this, R.string.insurance, item.name)){
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(8));
                                intent.putExtra("ServiceName", R.string.insurance);
                            }else if(TextFormat.equalsStringResource(AllServices.this, R.string.broadband, item.name)){
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(10));
                                intent.putExtra("ServiceName", R.string.broadband);
                            }

                            if(intent != null) {
                                startActivity(intent);
                            }
                        }
                    });

                    ViewUtils.applyClickEffect(view);

                    GridLayout.LayoutParams param =new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.leftMargin = 5;
                    param.topMargin = 5;
                    param.rightMargin = 5;
                    param.bottomMargin = 5;
                    param.width = 0;

                    gridBillPayment.addView(view, param);
                }
            }else{
                // Hides the bill-payment card when all four of its status lookups returned false.
                cardBillPayment.setVisibility(View.GONE);
            }

            //Booking
            ArrayList<ServiceItem> booking = new ArrayList<>();
            // Booking tiles are added with no status check, so all four are shown regardless of
            // what the status list holds.
            booking.add(new ServiceItem(R.drawable.ic_baseline_directions_bus_24, getResources().getString(R.string.bus_ticket)));
            booking.add(new ServiceItem(R.drawable.ic_baseline_flight_24, getResources().getString(R.string.flights_tickets)));
            booking.add(new ServiceItem(R.drawable.ic_baseline_directions_railway_24, getResources().getString(R.string.railway_ticket)));
            booking.add(new ServiceItem(R.drawable.ic_baseline_hotel_24, getResources().getString(R.string.hotel)));

            gridBooking.removeAllViews();
            if(booking.size() > 0) {
                for(int i = 0; i < booking.size(); i++){
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textViewName = view.findViewById(R.id.textView);
                    ServiceItem item = booking.get(i);
                    RoundRectView tagView = view.findViewById(R.id.tagView);

                    tagView.setVisibility(View.GONE);

                    if (item.getImageUrl() != null) {
                        AppUtils.loadAppImage(
                                this,
                                imageView,
                                ApiUrls.IMAGE_BASE_URL + item.getImageUrl()
                        );
                    } else {
                        imageView.setImageResource(item.getIconRes());
                    }

                    textViewName.setText(item.getTitle());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap on any booking tile only shows the coming-soon toast; no
                            // activity is started.
                            AppUtils.showToast(AllServices.this, getResources().getString(R.string.coming_soon));
                        }
                    });

                    ViewUtils.applyClickEffect(view);

                    GridLayout.LayoutParams param =new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.leftMargin = 5;
                    param.topMargin = 5;
                    param.rightMargin = 5;
                    param.bottomMargin = 5;
                    param.width = 0;

                    gridBooking.addView(view, param);
                }
            }else{
                cardBooking.setVisibility(View.GONE);
            }

            //Utilities
            ArrayList<ServiceItem> utilities = new ArrayList<>();
            // Google Play and FasTag depend on their status keys. The utilities-payments and
            // gift-voucher tiles after them are always added, so this section has at least two
            // tiles.
            if(ServiceStatus.getServiceStatus("Google Play", HomeActivity.serviceStatuses)) {
                ServiceStatus google = ServiceStatus.getService("Google Play", HomeActivity.serviceStatuses);
                utilities.add(new ServiceItem(R.drawable.ic_google_play_store, getResources().getString(R.string.google_play_store)));
            }
            if(ServiceStatus.getServiceStatus("FasTag", HomeActivity.serviceStatuses)) {
                ServiceStatus fastag = ServiceStatus.getService("FasTag", HomeActivity.serviceStatuses);
                utilities.add(new ServiceItem(R.drawable.ic_fastag_1, getResources().getString(R.string.fastag)));
            }
            utilities.add(new ServiceItem(R.drawable.ic_utilities_payments, getResources().getString(R.string.utilities_payments)));
            utilities.add(new ServiceItem(R.drawable.ic_baseline_card_giftcard_24, getResources().getString(R.string.gift_vouchers)));

            gridUtilities.removeAllViews();
            if(utilities.size() > 0) {
                for(int i = 0; i < utilities.size(); i++){
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textViewName = view.findViewById(R.id.textView);
                    ServiceItem item = utilities.get(i);
                    RoundRectView tagView = view.findViewById(R.id.tagView);

                    tagView.setVisibility(View.GONE);

                    if (item.getImageUrl() != null) {
                        AppUtils.loadAppImage(
                                this,
                                imageView,
                                ApiUrls.IMAGE_BASE_URL + item.getImageUrl()
                        );
                    } else {
                        imageView.setImageResource(item.getIconRes());
                    }

                    textViewName.setText(item.getTitle());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            // Google Play maps to ServiceID "18" and FasTag to "19", both opening
                            // SelectOperatorNew. The utilities-payments and gift-voucher tiles
                            // reach branches that only show the coming-soon toast.
                            if(TextFormat.equalsStringResource(AllServices.this, R.string.google_play_store, item.name)){
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(18));
                                intent.putExtra("ServiceName", R.string.google_play_store);
                            }else if(item.name.equals(getResources().getString(R.string.fastag))){
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(19));
                                intent.putExtra("ServiceName", R.string.fastag);
                            }else if(TextFormat.equalsStringResource(AllServices.this, R.string.utilities_payments, item.name)){
                                AppUtils.showToast(AllServices.this, getResources().getString(R.string.coming_soon));
                            }else if(TextFormat.equalsStringResource(AllServices.this, R.string.gift_vouchers, item.name)){
                                int code = DefaultCode2.value;
                                AppUtils.showToast(AllServices.this, getResources().getString(R.string.coming_soon));
                            }else if(TextFormat.equalsStringResource(AllServices.this, R.string.vip_number, item.name)){
                                int code = DefaultCode2.value;
                                AppUtils.showToast(AllServices.this, getResources().getString(R.string.coming_soon));
                            }else if(TextFormat.equalsStringResource(AllServices.this, R.string.subscription_ott, item.name)){
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(20));
                                intent.putExtra("ServiceName", R.string.subscription_ott);
                            }

                            if(intent != null) {
                                startActivity(intent);
                            }
                        }
                    });

                    ViewUtils.applyClickEffect(view);

                    GridLayout.LayoutParams param =new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.leftMargin = 5;
                    param.topMargin = 5;
                    param.rightMargin = 5;
                    param.bottomMargin = 5;
                    param.width = 0;

                    gridUtilities.addView(view, param);
                }
            }else{
                cardUtilities.setVisibility(View.GONE);
            }

            //Others
            ArrayList<ServiceItem> others = new ArrayList<>();
            // Water, loan EMI, credit card and cable TV are status-gated. The eight tiles added
            // after them are unconditional.
            if(ServiceStatus.getServiceStatus("Water", HomeActivity.serviceStatuses)) {
                ServiceStatus water = ServiceStatus.getService("Water", HomeActivity.serviceStatuses);
                others.add(new ServiceItem(R.drawable.water, getResources().getString(R.string.water)));
            }
            if(ServiceStatus.getServiceStatus("Loan Emi", HomeActivity.serviceStatuses)) {
                ServiceStatus loan_emi = ServiceStatus.getService("Loan Emi", HomeActivity.serviceStatuses);
                others.add(new ServiceItem(R.drawable.ic_loan, getResources().getString(R.string.loan_emi)));
            }
            if(ServiceStatus.getServiceStatus("Credit-Card", HomeActivity.serviceStatuses)) {
                ServiceStatus credit_card = ServiceStatus.getService("Credit-Card", HomeActivity.serviceStatuses);
                others.add(new ServiceItem(R.drawable.ic_baseline_credit_card_40, getResources().getString(R.string.credit_card)));
            }
            if(ServiceStatus.getServiceStatus("Cable TV", HomeActivity.serviceStatuses)) {
                ServiceStatus cable_tv = ServiceStatus.getService("Cable TV", HomeActivity.serviceStatuses);
                others.add(new ServiceItem(R.drawable.tv, getResources().getString(R.string.cable_tv)));
            }
            others.add(new ServiceItem(R.drawable.ic_dth_connection, getResources().getString(R.string.new_dth_connection)));
            others.add(new ServiceItem(R.drawable.ic_baseline_train_24, getResources().getString(R.string.metro)));
            others.add(new ServiceItem(R.drawable.ic_baseline_traffic_24, getResources().getString(R.string.traffic_challan)));
            others.add(new ServiceItem(R.drawable.ic_baseline_account_balance_wallet_24, getResources().getString(R.string.wallet_recharge)));
            others.add(new ServiceItem(R.drawable.ic_vip_number, getResources().getString(R.string.vip_number)));
            others.add(new ServiceItem(R.drawable.ic_phone, getResources().getString(R.string.jio_phone_booking)));
            others.add(new ServiceItem(R.drawable.ic_baseline_shopping_cart_24, getResources().getString(R.string.shopping_mall)));
            others.add(new ServiceItem(R.drawable.ic_baseline_videocam_24, getResources().getString(R.string.movie_ticket)));

            gridOthers.removeAllViews();
            if(others.size() > 0) {
                for(int i = 0; i < others.size(); i++){
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textViewName = view.findViewById(R.id.textView);
                    ServiceItem item = others.get(i);
                    RoundRectView tagView = view.findViewById(R.id.tagView);

                    tagView.setVisibility(View.GONE);

                    if (item.getImageUrl() != null) {
                        AppUtils.loadAppImage(
                                this,
                                imageView,
                                ApiUrls.IMAGE_BASE_URL + item.getImageUrl()
                        );
                    } else {
                        imageView.setImageResource(item.getIconRes());
                    }

                    textViewName.setText(item.getTitle());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = null;
                            // The status-gated tiles here open SelectOperatorNew with ServiceIDs
                            // water "14", loan EMI "12", credit card "11" and cable TV "13". Every
                            // unconditional tile in this section ends in a coming-soon toast,
                            // either through a named branch or through the fallback.
                            if(TextFormat.equalsStringResource(AllServices.this, R.string.water, item.name)){
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(14));
                                intent.putExtra("ServiceName", R.string.water);
                            }else if(item.name.equals(getResources().getString(R.string.loan_emi))){
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(12));
                                intent.putExtra("ServiceName", R.string.loan_emi);
                            }else if(TextFormat.equalsStringResource(AllServices.this, R.string.metro, item.name)){
                                int code = DefaultCode2.value;
                                AppUtils.showToast(AllServices.this, getResources().getString(R.string.coming_soon));
                            }else if(TextFormat.equalsStringResource(AllServices.this, R.string.credit_card, item.name)){
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(11));
                                intent.putExtra("ServiceName", R.string.credit_card);
                            }else if(TextFormat.equalsStringResource(AllServices.this, R.string.cable_tv, item.name)){
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(13));
                                intent.putExtra("ServiceName", R.string.cable_tv);
                            }else if(TextFormat.equalsStringResource(AllServices.this, R.string.traffic_challan, item.name)){
                                int code = DefaultCode2.value;
                                AppUtils.showToast(AllServices.this, getResources().getString(R.string.coming_soon));
                            }else if(TextFormat.equalsStringResource(AllServices.this, R.string.wallet_recharge, item.name)){
                                int code = DefaultCode2.value;
                                AppUtils.showToast(AllServices.this, getResources().getString(R.string.coming_soon));
                            }else if(TextFormat.equalsStringResource(AllServices.this, R.string.new_dth_connection, item.name)){
                                int code = DefaultCode2.value;
                                AppUtils.showToast(AllServices.this, getResources().getString(R.string.coming_soon));
                            }else if(item.name.equals(getResources().getString(R.string.utilities_payments))){
                                AppUtils.showToast(AllServices.this, getResources().getString(R.string.coming_soon));
                            }else{
                                // Unlike the other sections, a name matched by no branch still
                                // gets feedback. This fallback toast covers tiles such as the VIP
                                // number, Jio phone, shopping and movie entries.
                                AppUtils.showToast(AllServices.this, getResources().getString(R.string.coming_soon));
                            }

                            if(intent != null) {
                                startActivity(intent);
                            }
                        }
                    });

                    ViewUtils.applyClickEffect(view);

                    GridLayout.LayoutParams param =new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.leftMargin = 5;
                    param.topMargin = 5;
                    param.rightMargin = 5;
                    param.bottomMargin = 5;
                    param.width = 0;

                    gridOthers.addView(view, param);
                }
            }else{
                cardOthers.setVisibility(View.GONE);
            }

            //Financial Services
            ArrayList<ServiceItem> financialServices = new ArrayList<>();
            // The money-transfer tile needs both the "Money Transfer" and the "DMT" lookups to
            // return true; if either is false, the tile is left out.
            if(ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                financialServices.add(new ServiceItem(R.drawable.ic_money_transfer, getResources().getString(R.string.money_transfer)));

            }
            ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses);

            // The AEPS tile checks two separate keys that differ only in letter case, "AEPS" and
            // "AePS", and needs both to be true.
            if(ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                financialServices.add(new ServiceItem(R.drawable.aeps, getResources().getString(R.string.aeps)));
            }
            ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses);

            // Micro ATM likewise needs both "Micro ATM" and "MATM" to be true.
            if(ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)){
                financialServices.add(new ServiceItem(R.drawable.micro_atm_icon, getResources().getString(R.string.micro_atm)));
            }
            // At most three financial tiles can be added above, in the order money transfer, AEPS,
            // micro ATM.
            gridFinancialServices.removeAllViews();
            if(financialServices.size() > 0) {
                for(int i = 0; i < financialServices.size(); i++){
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textViewName = view.findViewById(R.id.textView);
                    ServiceItem item = financialServices.get(i);
                    // This section always uses the drawable from getIconRes. Unlike the five
                    // sections above, it neither hides the badge view nor loads a remote image.
                    imageView.setImageResource(item.getIconRes());
                    textViewName.setText(item.getTitle());
                    // Tiles titled with one of the AEPS strings get their icon widened to 300
                    // pixels and their tint removed, so the drawable's own colours show. The width
                    // is written into the existing layout params and takes effect on the next
                    // layout pass.
                    if(item.getTitle().equals(getResources().getString(R.string.aeps)) || item.getTitle().equals(getResources().getString(R.string.bank_1_AEPS)) || item.getTitle().equals(getResources().getString(R.string.bank_2_AEPS))) {
                        imageView.getLayoutParams().width = 300;
                        imageView.setImageTintList(null);
                    } else if(item.getTitle().equals(getResources().getString(R.string.micro_atm))){
                        // Micro ATM keeps its normal width but drops both any colour filter and
                        // the tint list, so its drawable shows unmodified.
                        imageView.clearColorFilter();
                        imageView.setImageTintList(null);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Statuses are looked up again when a tile is tapped. The chosen
                            // screen therefore follows the status list at that moment, not the one
                            // in force when the grid was built.
                            Intent intent = null;
                            // The bank and UPI variants both open INSTPayMobileVerification and
                            // select its mode with a boolean extra, "bank_mt" or "upi_mt".
                            if (TextFormat.equalsStringResource(AllServices.this, R.string.bank_money_transfer_1, item.name)) {
                                intent = new Intent(AllServices.this, INSTPayMobileVerification.class);
                                intent.putExtra("bank_mt", true);
                            } else if(TextFormat.equalsStringResource(AllServices.this, R.string.upi_money_transfer, item.name)){
                                intent = new Intent(AllServices.this, INSTPayMobileVerification.class);
                                intent.putExtra("upi_mt", true);
                            } else if( TextFormat.equalsStringResource(AllServices.this, R.string.balance_enquiry_1, item.name)) {
                                // These branches use AEPSService constants, a different type from
                                // the AEPSServiceType sent to TeldevikAEPSActivity. Each screen
                                // must read the matching type.
                                intent = new Intent(AllServices.this, AEPSActivity.class);
                                intent.putExtra("AEPSService", AEPSService.BALANCE_ENQUIRY);
                            } else if( TextFormat.equalsStringResource(AllServices.this, R.string.cash_withdrawal_1, item.name)) {
                                intent = new Intent(AllServices.this, AEPSActivity.class);
                                intent.putExtra("AEPSService", AEPSService.CASH_WITHDRAWAL);
                            } else if( TextFormat.equalsStringResource(AllServices.this, R.string.mini_statement_1, item.name)) {
                                intent = new Intent(AllServices.this, AEPSActivity.class);
                                intent.putExtra("AEPSService", AEPSService.MINI_STATEMENT);
                            }
                            else if (TextFormat.equalsStringResource(AllServices.this, R.string.money_transfer, item.name)) {
                                // Money transfer tries three options in order. "DMT" opens
                                // INSTPayMobileVerification; otherwise "TELDEVIK_DMT" opens
                                // MoneyTransferAEPS3; otherwise MoneyTransferInstructions opens
                                // with DMTStatus set to true. For example, DMT false and
                                // TELDEVIK_DMT true leads to MoneyTransferAEPS3.
                                if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, INSTPayMobileVerification.class);
                                } else if (ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPS3.class);
                                }else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("DMTStatus", true);
                                }
                            } else if(TextFormat.equalsStringResource(AllServices.this, R.string.bank_1_DMT, item.name)) {
                                if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, INSTPayMobileVerification.class);
                                } else if (ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPS3.class);
                                }else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("DMTStatus", true);
                                }
                            } else if (TextFormat.equalsStringResource(AllServices.this, R.string.bank_2_DMT, item.name) || TextFormat.equalsStringResource(AllServices.this, R.string.bank_money_transfer_2, item.name)) {
                                // The second-bank variants reverse the preference. They try
                                // "TELDEVIK_DMT" first, which opens TeldevikMobileVerification,
                                // then "DMT", which opens MoneyTransferAEPS3, before falling back
                                // to the instructions screen.
                                if (ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, TeldevikMobileVerification.class);
                                } else if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPS3.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("DMTStatus", true);
                                }
                            } else if (TextFormat.equalsStringResource(AllServices.this, R.string.aeps, item.name)) {
                                // AEPS follows the same chain using the AEPS keys. "AePS" opens
                                // AEPSMenu, "TELDEVIK_AEPS" opens MoneyTransferAEPS3, and
                                // otherwise the instructions screen receives AEPSStatus true.
                                if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, AEPSMenu.class);
                                } else if (ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPS3.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("AEPSStatus", true);
                                }
                            } else if(TextFormat.equalsStringResource(AllServices.this, R.string.bank_1_AEPS, item.name)) {
                                if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, AEPSMenu.class);
                                } else if (ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPS3.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("AEPSStatus", true);
                                }
                            } else if(TextFormat.equalsStringResource(AllServices.this, R.string.bank_2_AEPS, item.name)) {
                                // Second-bank AEPS checks "TELDEVIK_AEPS" first, which opens
                                // TeldevikAEPSMenu, and only then "AePS".
                                if (ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, TeldevikAEPSMenu.class);
                                } else if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPS3.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("AEPSStatus", true);
                                }
                            } else if( TextFormat.equalsStringResource(AllServices.this, R.string.balance_enquiry_2, item.name)) {
                                // These direct-action branches open TeldevikAEPSActivity. They
                                // reuse the same "AEPSService" extra key that the AEPSActivity
                                // branches above use.
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                intent.putExtra("AEPSService", AEPSServiceType.BALANCE_ENQUIRY);
                            } else if( TextFormat.equalsStringResource(AllServices.this, R.string.cash_withdrawal_2, item.name)) {
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                intent.putExtra("AEPSService", AEPSServiceType.CASH_WITHDRAWAL);
                            } else if( TextFormat.equalsStringResource(AllServices.this, R.string.mini_statement_2, item.name)) {
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                intent.putExtra("AEPSService", AEPSServiceType.MINI_STATEMENT);
                            } else if( TextFormat.equalsStringResource(AllServices.this, R.string.aadhaar_pay, item.name)) {
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                intent.putExtra("AEPSService", AEPSServiceType.AADHAAR_PAY);
                            } else if (TextFormat.equalsStringResource(AllServices.this, R.string.micro_atm, item.name)) {
                                // Micro ATM opens MATMMenu when "MATM" is enabled at tap time;
                                // otherwise it opens the instructions screen with MATMStatus true.
                                if(ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MATMMenu.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("MATMStatus", true);
                                }
                            }


                            if(intent != null) {
                                startActivity(intent);
                            }
                        }
                    });

                    ViewUtils.applyClickEffect(view);

                    GridLayout.LayoutParams param =new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.leftMargin = 5;
                    param.topMargin = 5;
                    param.rightMargin = 5;
                    param.bottomMargin = 5;
                    param.width = 0;

                    gridFinancialServices.addView(view, param);
                }
            }else{
                // Hides the financial card when none of the three tiles passed its paired status
                // checks.
                cardFinancialServices.setVisibility(View.GONE);
            }
        }catch (Exception e) {
            // A failure is only printed. The activity keeps whatever tiles were added before the
            // exception, and sections after it stay as they were.
            e.printStackTrace();
        }
    }

    /**
     * Binds all twelve view fields, then builds the tiles once. No other lifecycle method in this
     * class rebuilds them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before the findViewById calls below, which would
        // otherwise return null.
        setContentView(R.layout.activity_all_services);

        // The title and the Up arrow are set on the support action bar, so the activity's theme
        // must supply one for these calls to succeed.
        getSupportActionBar().setTitle(R.string.all_services);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each id must exist in activity_all_services. If one is missing, its field stays null and
        // populateServices stops at that section inside its catch.
        cardRecharge = findViewById(R.id.cvRecharge);
        cardBillPayment = findViewById(R.id.cvBillPayment);
        cardBooking = findViewById(R.id.cvBooking);
        cardOthers = findViewById(R.id.cvOthers);
        cardUtilities = findViewById(R.id.cvUtilities);

        gridRecharge = findViewById(R.id.glRecharge);
        gridBillPayment = findViewById(R.id.glBillPayment);
        gridBooking = findViewById(R.id.glBooking);
        gridOthers = findViewById(R.id.glOthers);
        gridUtilities = findViewById(R.id.glUtilities);

        cardFinancialServices = findViewById(R.id.cvFinancialServices);
        gridFinancialServices = findViewById(R.id.glFinancialServices);

        // Called last so every card and grid field is already assigned when populateServices
        // writes to them.
        populateServices();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up is routed through onBackPressed, so it behaves like the system back key; the result
        // of the super call is then returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
