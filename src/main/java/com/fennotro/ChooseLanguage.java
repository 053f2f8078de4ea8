/*
 * Lets the user pick English, Hindi or Marathi, stores the choice, applies it, and closes with
 * RESULT_OK. The save button maps the checked radio button to a language code. It writes that code
 * to the "language_pref" preferences under "language_code", calls AppUtils.setLocale, and returns
 * a result intent aimed at MainActivity.
 */
package com.fennotro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;

public class ChooseLanguage extends AppCompatActivity {

    public RadioButton englishButton,marathiButton,hindiButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        getSupportActionBar().setTitle(R.string.select_language);

        englishButton = findViewById(R.id.rbEnglish);
        hindiButton = findViewById(R.id.rbHindi);
        marathiButton = findViewById(R.id.rbMarathi);

        Button save = findViewById(R.id.btnSave);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no button is checked, this initial value is stored and passed to setLocale
                // unchanged.
                String Lang_code = "";
                if (englishButton.isChecked()){
                    Lang_code = "en";
                } else if (hindiButton.isChecked()) {
                    Lang_code = "hi";
                } else if (marathiButton.isChecked()) {
                    Lang_code = "mr";
                }

                SharedPreferences.Editor ed = getSharedPreferences("language_pref", Context.MODE_PRIVATE).edit();
                ed.putString("language_code",Lang_code);
                // commit writes synchronously, so the code is saved before setLocale runs and the
                // activity finishes.
                ed.commit();
                AppUtils.setLocale(ChooseLanguage.this, Lang_code);
                Intent intent = new Intent(ChooseLanguage.this, MainActivity.class);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
    }
}
