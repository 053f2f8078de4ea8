/*
 * Keeps the MoneyTransferAEPS screen it is given and, on every click, starts MATMMenu from it with
 * a plain Intent that carries no extras.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;

/**
 * Opens the micro-ATM menu from MoneyTransferAEPS.
 */
public final class AepsMatmClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public AepsMatmClick(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, MATMMenu.class);
        activity.startActivity(intent);
    }
}
