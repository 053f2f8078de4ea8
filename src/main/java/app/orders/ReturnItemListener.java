/*
 * Opens a bottom sheet for returning one ordered item. On click it reads the variant and quantity,
 * builds a ReturnRequest with the order, item and amount data, and inflates the return layout. It
 * hands the request the layout's widgets, fills the summary, shows the sheet, and then attaches a
 * SubmitReturnListener to the submit view. The ReturnRequest is the shared state: the submit
 * listener reads its reason field and ids, and its onResult later dismisses this same sheet on
 * success.
 */
package app.orders;

import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.ecommerce.OrdersDetailsActivity;

import android.widget.TextView;

import com.fennotro.data.FormFields;

public final class ReturnItemListener implements View.OnClickListener {
    public final OrdersDetailsActivity activity;
    public final String orderId;
    public final String productDetailsId;
    public final String productImage;
    public final String productName;
    public final TextView variantView;
    public final TextView quantityView;
    public final String amount;

    public ReturnItemListener(OrdersDetailsActivity activity, String orderId, String productDetailsId, String productImage, String productName, TextView variantView, TextView quantityView, String amount) {
        this.activity = activity;
        this.orderId = orderId;
        this.productDetailsId = productDetailsId;
        this.productImage = productImage;
        this.productName = productName;
        this.variantView = variantView;
        this.quantityView = quantityView;
        this.amount = amount;
    }

    @Override
    public final void onClick(View v) {
        // Variant and quantity are read when the click happens, so the sheet shows what the row
        // displays now. Name, image and amount were fixed when the listener was built.
        String variant = FormFields.trimmedText(variantView);
        String quantity = FormFields.trimmedText(quantityView);
        ReturnRequest returnRequest = new ReturnRequest(activity, activity, orderId, productDetailsId, productImage, productName, variant, quantity, amount);

        View view = LayoutInflater.from(activity).inflate(R.layout.return_layout, null);
        // These fields must be filled before submit can be tapped, because SubmitReturnListener
        // reads reasonEditText and ReturnRequest.onResult dismisses bottomSheet, both through the
        // same request object.
        returnRequest.productImageView = view.findViewById(R.id.ivProductImage);
        returnRequest.productNameView = view.findViewById(R.id.tvProductName);
        returnRequest.productVariantView = view.findViewById(R.id.tvProductVariant);
        returnRequest.quantityView = view.findViewById(R.id.tvQuantity);
        returnRequest.reasonEditText = view.findViewById(R.id.txtReason);
        returnRequest.submitView = view.findViewById(R.id.submit);
        returnRequest.amountView = view.findViewById(R.id.tvAmount);

        AppUtils.loadImage(activity, returnRequest.productImageView, productImage);
        returnRequest.productNameView.setText(productName);
        returnRequest.productVariantView.setText(variant);
        returnRequest.quantityView.setText(quantity);
        returnRequest.amountView.setText(amount);

        returnRequest.bottomSheet = new BottomSheetDialog(activity);
        returnRequest.bottomSheet.setContentView(view);
        returnRequest.bottomSheet.show();

        // Each click builds a new ReturnRequest and a new sheet, so two taps give two independent
        // sheets, each submitting with its own reason.
        returnRequest.submitView.setOnClickListener(new SubmitReturnListener(returnRequest));
    }
}
