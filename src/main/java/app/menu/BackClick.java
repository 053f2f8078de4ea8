package app.menu;

import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;

/**
 * The home button of MoneyTransferAEPS: goes back, as the back key does.
 */
public final class BackClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public BackClick(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
