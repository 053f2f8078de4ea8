/*
 * Builds a fixed FAQ list from string resources when the screen is created. Each question is
 * paired with its list of answer paragraphs in a RechargeHelp, and HelpQuestionAdapter renders
 * them in lvFAQ. The list is rebuilt in every onCreate, so it picks up the current locale's
 * strings, and it is never changed after it is handed to the adapter.
 */
package com.fennotro.settings;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.HelpQuestionAdapter;
import com.fennotro.data.RechargeHelp;

import java.util.ArrayList;

public class FAQ extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f_a_q);

        getSupportActionBar().setTitle(R.string.faq);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView lvFAQ = (ListView) findViewById(R.id.lvFAQ);

        ArrayList<RechargeHelp> helpArrayList = new ArrayList<>();

        // The first question has three answer paragraphs; the other five have one each. The
        // adapter receives them in this order.
        ArrayList<String> Help1 = new ArrayList<>();
        Help1.add(getResources().getString(R.string.a11));
        Help1.add(getResources().getString(R.string.a12));
        Help1.add(getResources().getString(R.string.a13));
        helpArrayList.add(new RechargeHelp(getResources().getString(R.string.q1), Help1));

        ArrayList<String> Help2 = new ArrayList<>();
        Help2.add(getResources().getString(R.string.a2));
        helpArrayList.add(new RechargeHelp(getResources().getString(R.string.q2), Help2));

        ArrayList<String> Help3 = new ArrayList<>();
        Help3.add(getResources().getString(R.string.a3));
        helpArrayList.add(new RechargeHelp(getResources().getString(R.string.q3), Help3));

        ArrayList<String> Help4 = new ArrayList<>();
        Help4.add(getResources().getString(R.string.a4));
        helpArrayList.add(new RechargeHelp(getResources().getString(R.string.q4), Help4));

        ArrayList<String> Help5 = new ArrayList<>();
        // a5 is a format string, and the app name is passed as its argument through getString(id,
        // formatArgs).
        Help5.add(getResources().getString(R.string.a5, getResources().getString(R.string.app_name)));
        helpArrayList.add(new RechargeHelp(getResources().getString(R.string.q5), Help5));

        ArrayList<String> Help6 = new ArrayList<>();
        Help6.add(getResources().getString(R.string.a6));
        helpArrayList.add(new RechargeHelp(getResources().getString(R.string.q6), Help6));

        HelpQuestionAdapter helpQuestionAdapter = new HelpQuestionAdapter(this, helpArrayList);
        lvFAQ.setAdapter(helpQuestionAdapter);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button, closing this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
