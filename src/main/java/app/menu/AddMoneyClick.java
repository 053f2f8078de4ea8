package app.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fennotro.data.ApiUrls;
import com.fennotro.ecommerce.data.EcommerceApiCallback;
import com.fennotro.wallet.AddMoney;

import java.util.HashMap;

import app.listeners.SettingsListener;

/**
 * The add-money tile. A screen that shows the add-money choices itself (a SettingsListener, such
 * as MoneyTransferAEPS) gets the server's add-money settings and builds its dialog from them in
 * onSettings; any other screen opens AddMoney.
 */
public final class AddMoneyClick implements View.OnClickListener {
    public final Activity activity;

    public AddMoneyClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity instanceof SettingsListener) {
            new EcommerceApiCallback(activity, activity, ApiUrls.addMoneySettingsUrl, new HashMap<>(), activity, true, 5).execute();
        } else {
            activity.startActivity(new Intent(activity, AddMoney.class));
        }
    }
}
