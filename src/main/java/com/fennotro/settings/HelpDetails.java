/*
 * Displays one RechargeHelp received in the Intent extra "Help". Its title goes in the action bar,
 * its first line in the header, and its last line in the footer. Each line in between is inflated
 * into a step row with an alternating separator colour and added to steps_layout in order. Without
 * the extra, the layout is left as inflated and no title is set.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.TextFormat;
import androidx.core.content.ContextCompat;

import com.fennotro.bvmpe.R;
import com.fennotro.data.RechargeHelp;

import java.util.ArrayList;

public class HelpDetails extends AppCompatActivity {
    public TextView headerText, footerText;
    public LinearLayout stepsLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_details);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        headerText = (TextView) findViewById(R.id.tvHeader);
        footerText = (TextView) findViewById(R.id.tvFooter);
        stepsLayout = (LinearLayout) findViewById(R.id.steps_layout);

        Intent intent = getIntent();
        // If the extra is missing, nothing is filled in.
        if (intent.hasExtra("Help")) {
            RechargeHelp rechargeHelp = (RechargeHelp) intent.getSerializableExtra("Help");

            getSupportActionBar().setTitle(rechargeHelp.getTitle());

            // The list must have at least one item, or get(0) throws. With exactly one item, the
            // header and footer show the same line and the loop adds no steps. With the nine-item
            // electricity list, the header is item 0, the footer is item 8, and items 1 to 7
            // become steps.
            ArrayList<String> items = rechargeHelp.getDataList();

            // On API 24 and above the text goes through TextFormat.fromHtml; below that, the older
            // one-argument Html.fromHtml is used.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                headerText.setText(TextFormat.fromHtml(items.get(0)));
                footerText.setText(TextFormat.fromHtml(items.get(items.size() - 1)));
            } else {
                headerText.setText(Html.fromHtml(items.get(0)));
                footerText.setText(Html.fromHtml(items.get(items.size() - 1)));
            }

            // The loop bounds leave out the first and last items, because those are already shown
            // as the header and footer.
            for (int i = 1; i < items.size() - 1; i++){
                LayoutInflater inflater = LayoutInflater.from(this);
                // The view is inflated with a null parent, so the root layout params from
                // help_view are dropped, and addView applies the LinearLayout defaults.
                View view = inflater.inflate(R.layout.help_view, null);

                TextView newsText = (TextView) view.findViewById(R.id.tvNews);
                View line = view.findViewById(R.id.view);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    newsText.setText(TextFormat.fromHtml(items.get(i)));
                } else {
                    newsText.setText(Html.fromHtml(items.get(i)));
                }

                // Alternate the step separator colour
                if(i % 2 == 0) {
                    // Even indices (2, 4, ...) get color_1 and odd ones get color_2, so the first
                    // step (i = 1) has a color_2 separator.
                    line.setBackgroundColor(ContextCompat.getColor(HelpDetails.this, R.color.color_1));
                } else {
                    line.setBackgroundColor(ContextCompat.getColor(HelpDetails.this, R.color.color_2));
                }

                stepsLayout.addView(view);
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
