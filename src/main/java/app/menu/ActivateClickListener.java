package app.menu;

import android.view.View;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.ResponseHandler;
import com.fennotro.money_transfer.MoneyTransferAEPS3;

import java.util.HashMap;

/**
 * The activate prompt of MoneyTransferAEPS3: fetches the onboarding credentials, which come to the
 * screen's onCredentialsReceived and open the onboarding.
 */
public final class ActivateClickListener implements View.OnClickListener {
    public final MoneyTransferAEPS3 activity;

    public ActivateClickListener(MoneyTransferAEPS3 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        new ResponseHandler(activity, activity, ApiUrls.TELDEVIK_ONBOARDING, new HashMap<>(), activity, true, 2).start();
    }
}
