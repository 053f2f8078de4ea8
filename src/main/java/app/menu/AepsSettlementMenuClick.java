package app.menu;

import android.view.View;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.money_transfer.MoneyTransferAEPS;

import java.util.HashMap;

/**
 * The AePS settlement tile: asks whether the member's settlement account is registered. The reply
 * (a plain "1" when it is) comes to MoneyTransferAEPS.onResult as its settlement step, which opens
 * the settlement menu or offers the registration.
 */
public final class AepsSettlementMenuClick implements View.OnClickListener {
    /** The settlement registration status endpoint. */
    public static final String URL = ApiUrls.BASE_URL + "api/aeps_settlement_status";

    public final MoneyTransferAEPS activity;

    public AepsSettlementMenuClick(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.currentStep = activity.STEP_SETTLEMENT;
        new ApiRequestTask(activity, activity, URL, new HashMap<>(), activity, true).send();
    }
}
