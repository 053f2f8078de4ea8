/*
 * Shows five on/off settings, each read from and written to its own private SharedPreferences file
 * under a single boolean key. onCreate binds the views, hides four setting cards, and sets each
 * switch from its stored value or a default. Only after that does it attach a listener to each
 * switch; the listener saves the new state with commit and shows an on/off toast. Because the
 * listeners are attached after the switches are set, restoring the saved state on open does not go
 * through the save-and-toast path.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;

public class AppSettings extends AppCompatActivity {
    /**
     * All four cards are set to GONE in onCreate, and no code in this class shows them again.
     */
    public CardView cvChangeLanguage, cvValidatePIN, cvLoginPIN, cvIFTValidatePIN;
    public Switch switchImage;
    public Switch switchFingerprint;
    public Switch switchPIN;
    public Switch switchLoginPIN;
    public Switch switchIFTValidatePIN;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);

        getSupportActionBar().setTitle(R.string.app_settings);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        switchImage = (Switch) findViewById(R.id.switchImage);
        cvChangeLanguage = (CardView) findViewById(R.id.cvChangeLanguage);
        switchFingerprint = (Switch) findViewById(R.id.switchFingerprint);

        switchPIN = (Switch) findViewById(R.id.switchPIN);
        cvValidatePIN = (CardView) findViewById(R.id.cvValidatePIN);

        switchLoginPIN = (Switch) findViewById(R.id.switchLoginPIN);
        cvLoginPIN = (CardView) findViewById(R.id.cvLoginPIN);

        cvIFTValidatePIN = (CardView) findViewById(R.id.cvIFTValidatePIN);
        switchIFTValidatePIN = (Switch) findViewById(R.id.switchIFTValidatePIN);

        // The cards are hidden whatever the stored values are, but the switches for PIN
        // validation, login PIN and transfer PIN are still restored and still get save listeners.
        cvChangeLanguage.setVisibility(View.GONE);
        cvValidatePIN.setVisibility(View.GONE);
        cvLoginPIN.setVisibility(View.GONE);
        cvIFTValidatePIN.setVisibility(View.GONE);

        // Each preference file holds one key. With no key yet, as on a fresh install, this switch
        // starts checked. Once the user turns it off, false is stored and later opens show it
        // unchecked.
        SharedPreferences sp = getSharedPreferences("image_pref", MODE_PRIVATE);
        // contains separates "never saved" from "saved as false". Calling getBoolean with a false
        // default alone would turn the default-on switches off.
        if (sp.contains("show_image")) {
            if (sp.getBoolean("show_image", false)) {
                switchImage.setChecked(true);
            } else {
                switchImage.setChecked(false);
            }
        } else {
            switchImage.setChecked(true);
        }

        SharedPreferences sp1 = getSharedPreferences("fingerprint_pref", MODE_PRIVATE);
        if (sp1.contains("login_using_fingerprint")) {
            if (sp1.getBoolean("login_using_fingerprint", false)) {
                switchFingerprint.setChecked(true);
            } else {
                switchFingerprint.setChecked(false);
            }
        } else {
            switchFingerprint.setChecked(true);
        }

        SharedPreferences sp2 = getSharedPreferences("login_pin_pref", MODE_PRIVATE);
        if (sp2.contains("login_pin")) {
            if (sp2.getBoolean("login_pin", false)) {
                switchLoginPIN.setChecked(true);
            } else {
                switchLoginPIN.setChecked(false);
            }
        } else {
            switchLoginPIN.setChecked(true);
        }

        // This is the only switch that falls back to unchecked when its key is absent; the other
        // four default to checked.
        SharedPreferences sp3 = getSharedPreferences("ift_pin_pref", MODE_PRIVATE);
        if (sp3.contains("ift_pin")) {
            if (sp3.getBoolean("ift_pin", false)) {
                switchIFTValidatePIN.setChecked(true);
            } else {
                switchIFTValidatePIN.setChecked(false);
            }
        } else {
            switchIFTValidatePIN.setChecked(false);
        }

        // This listener is registered after setChecked, so restoring the state above does not
        // write to the file or show a toast. If it were registered before setChecked, a state
        // change during restore would save that value and show a toast on every open.
        switchImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("show_image", enabled);
                // commit writes to disk synchronously on the UI thread; its boolean result is
                // ignored here.
                editor.commit();

                if(enabled) {
                    AppUtils.showToast(AppSettings.this, getResources().getString(R.string.popup_image_is_now_on));
                } else {
                    AppUtils.showToast(AppSettings.this, getResources().getString(R.string.popup_image_is_now_off));
                }
            }
        });
        switchFingerprint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                SharedPreferences.Editor editor = sp1.edit();
                editor.putBoolean("login_using_fingerprint", enabled);
                editor.commit();

                if(enabled) {
                    AppUtils.showToast(AppSettings.this, getResources().getString(R.string.login_using_fingerprint_is_now_on));
                } else {
                    AppUtils.showToast(AppSettings.this, getResources().getString(R.string.login_using_fingerprint_is_now_off));
                }
            }
        });
        switchLoginPIN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                SharedPreferences.Editor editor = sp2.edit();
                editor.putBoolean("login_pin", enabled);
                editor.commit();

                if(enabled) {
                    AppUtils.showToast(AppSettings.this, getResources().getString(R.string.login_pin_is_now_on));
                } else {
                    AppUtils.showToast(AppSettings.this, getResources().getString(R.string.login_pin_is_now_off));
                }
            }
        });

        // This switch is restored after the other listeners are attached but before its own
        // listener, so the restore-then-listen order still holds for it.
        SharedPreferences sp4 = getSharedPreferences("pin_pref", MODE_PRIVATE);
        if (sp4.contains("validate_pin")) {
            if (sp4.getBoolean("validate_pin", false)) {
                switchPIN.setChecked(true);
            } else {
                switchPIN.setChecked(false);
            }
        } else {
            switchPIN.setChecked(true);
        }

        // This listener writes validate_pin into the pin_pref file, the same file and key read
        // just above.
        switchPIN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                SharedPreferences.Editor editor = sp4.edit();
                editor.putBoolean("validate_pin", enabled);
                editor.commit();

                if(enabled) {
                    AppUtils.showToast(AppSettings.this, getResources().getString(R.string.validate_pin_is_now_on));
                } else {
                    AppUtils.showToast(AppSettings.this, getResources().getString(R.string.validate_pin_is_now_off));
                }
            }
        });
        // The transfer PIN switch shows the same on/off toast strings as the validate PIN switch;
        // only its file and key differ.
        switchIFTValidatePIN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                SharedPreferences.Editor editor = sp3.edit();
                editor.putBoolean("ift_pin", enabled);
                editor.commit();

                if(enabled) {
                    AppUtils.showToast(AppSettings.this, getResources().getString(R.string.validate_pin_is_now_on));
                } else {
                    AppUtils.showToast(AppSettings.this, getResources().getString(R.string.validate_pin_is_now_off));
                }
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed finishes this screen first, and then the superclass result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * This public method takes one View argument, which is the signature a layout's onClick
     * attribute can bind to. It opens SelectLanguage on top of this screen.
     */
    public void onChangeLanguageClick(View v) {
        Intent i = new Intent(AppSettings.this, SelectLanguage.class);
        startActivity(i);
    }
}
