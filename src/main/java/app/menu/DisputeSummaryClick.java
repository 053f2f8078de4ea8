/*
 * Click handler that opens DisputeSummary from any Activity, passing an isDMT flag set to true.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import android.app.Activity;
import com.fennotro.other_services.DisputeSummary;

public final class DisputeSummaryClick implements View.OnClickListener {
    public final Activity activity;

    public DisputeSummaryClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, DisputeSummary.class);
        // FundRequestDmtClick puts the same boolean extra under the same key.
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }
}
