/*
 * Lets the user pick one of three interface languages and applies the choice by restarting the
 * app. On creation it reads the saved code from the "language_pref" preferences and pre-checks the
 * matching radio button. Save maps the checked button back to a code, stores it, passes it to
 * AppUtils.setLocale and then relaunches the app from its launch activity.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;

public class SelectLanguage extends AppCompatActivity {

    /**
     * Holds the stored code only for pre-selection; the Save handler builds its own code from the
     * buttons rather than reading this field.
     */
    public String languageCode = "";
    public RadioButton englishButton, hindiButton, marathiButton;
    public Button saveButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);

        getSupportActionBar().setTitle(R.string.change_language);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        englishButton = findViewById(R.id.rbEnglish);
        hindiButton = findViewById(R.id.rbHindi);
        marathiButton = findViewById(R.id.rbMarathi);
        saveButton = findViewById(R.id.btnSave);

        SharedPreferences pref = getSharedPreferences("language_pref", MODE_PRIVATE);
        // With no saved key, or with a stored code other than en, hi or mr, no button is checked
        // here.
        if (pref.contains("language_code")){
            languageCode = pref.getString("language_code","en");
            if (languageCode.equals("en")) {
                englishButton.setChecked(true);
            } else if (languageCode.equals("hi")) {
                hindiButton.setChecked(true);
            } else if (languageCode.equals("mr")) {
                marathiButton.setChecked(true);
            }
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no button is checked, code stays empty and the empty string is what gets
                // stored and passed to setLocale.
                String code = "";
                if(englishButton.isChecked()) {
                    code = "en";
                } else if(hindiButton.isChecked()) {
                    code = "hi";
                } else if(marathiButton.isChecked()) {
                    code = "mr";
                }

                SharedPreferences.Editor editor = pref.edit();
                editor.putString("language_code", code);
                // commit writes synchronously, so the value is saved before the process is ended a
                // few lines below.
                editor.commit();

                AppUtils.setLocale(SelectLanguage.this, code);
                AppUtils.showToast(SelectLanguage.this, getResources().getString(R.string.saved_successfully));
                finish();
                // makeRestartActivityTask clears the task and starts the launch activity as its
                // root; System.exit then ends the current process, so the relaunched activity runs
                // in a fresh process.
                startActivity(Intent.makeRestartActivityTask(SelectLanguage.this.getPackageManager().getLaunchIntentForPackage(SelectLanguage.this.getPackageName()).getComponent()));
                System.exit(0);
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
