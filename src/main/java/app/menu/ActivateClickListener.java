package app.menu;

import android.app.Activity;
import android.view.View;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.ResponseHandler;

import java.util.HashMap;

/**
 * The activate prompt of MoneyTransferAEPS3 and MoneyTransferAEPSNew: fetches the onboarding
 * credentials, which come to the screen's onCredentialsReceived (an OnboardingListener) and open
 * the onboarding.
 */
public final class ActivateClickListener implements View.OnClickListener {
    public final Activity activity;

    public ActivateClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        new ResponseHandler(activity, activity, ApiUrls.TELDEVIK_ONBOARDING, new HashMap<>(), activity, true, 2).start();
    }
}
