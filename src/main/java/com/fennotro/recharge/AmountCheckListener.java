/*
 * When its chip becomes checked, shows the option's amount in the shared amount view as a plain
 * decimal without trailing zeros; unchecking leaves the view as it is.
 */
package com.fennotro.recharge;

import android.widget.CompoundButton;
import android.widget.TextView;

import java.math.BigDecimal;

public final class AmountCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final DTHPlansActivity.PlanOption option;
    public final TextView amountView;

    public AmountCheckListener(DTHPlansActivity.PlanOption option, TextView amountView) {
        this.option = option;
        this.amountView = amountView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            BigDecimal amount;
            try {
                amount = new BigDecimal(option.amount.trim());
            } catch (Exception e) {
                // Text that is not a decimal, or a null amount, shows as 0.
                amount = BigDecimal.ZERO;
            }
            // For example, "199.00" becomes "199", and 100 stays "100" rather than "1E+2".
            String amountValue = amount.stripTrailingZeros().toPlainString();
            amountView.setText(amountValue);
        }
    }
}
