/*
 * Click handler that opens DMTMyEarning from any Activity. It has no dialog and adds no extras.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import android.app.Activity;
import com.fennotro.money_transfer.dmt.DMTMyEarning;

public final class DmtMyEarningClick implements View.OnClickListener {
    public final Activity activity;

    public DmtMyEarningClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The target class is the only data the intent carries.
        Intent intent = new Intent(activity, DMTMyEarning.class);
        activity.startActivity(intent);
    }
}
