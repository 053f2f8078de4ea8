/*
 * A click builds a vertical list of three tappable text rows as the view of an AlertDialog and
 * shows it; each row's label is put together from string resources and its listener is given the
 * dialog along with the screen.
 */
package app.menu;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.bvmpe.R;
import com.fennotro.money_transfer.MoneyTransferAEPS;

/**
 * The internal payment transfer tile: a dialog with the three transfers between wallets
 * (recharge to DMT, DMT to recharge, AePS to recharge), each handled by its InternalTransfer*Click.
 */
public final class InternalPaymentMenuClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public InternalPaymentMenuClick(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LinearLayout options = new LinearLayout(activity);
        options.setOrientation(LinearLayout.VERTICAL);
        // The dialog is created before the rows so each transfer listener can be handed it; the
        // rows are added to options, already the dialog's view, before show.
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.internal_payment_transfer).setView(options).create();
        addOption(options, activity.getString(R.string.transfer_to_dmt_wallet), new InternalTransferAToBClick(activity, dialog));
        addOption(options, activity.getString(R.string.dmt_wallet) + ": " + activity.getString(R.string.transfer_to_recharge_wallet), new InternalTransferBToAClick(activity, dialog));
        addOption(options, activity.getString(R.string.aeps_wallet) + ": " + activity.getString(R.string.transfer_to_recharge_wallet), new InternalTransferCToAClick(activity, dialog));
        dialog.show();
    }

    private void addOption(LinearLayout options, String text, View.OnClickListener listener) {
        TextView option = new TextView(activity);
        option.setText(text);
        // Sixteen density-independent pixels in screen pixels, truncated by the cast: density 2.0
        // gives 32, 1.5 gives 24 and 0.75 gives 12.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        option.setPadding(padding, padding, padding, padding);
        option.setOnClickListener(listener);
        options.addView(option);
    }
}
