package com.fennotro.data;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.fennotro.wallet.AddMoney;

/**
 * Told by the system chooser of AddMoney which UPI app the member picked; hands its label and icon to AddMoney.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        if (chosen != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(chosen.getPackageName(), 0);
                chosen(packageManager.getApplicationLabel(info).toString(), packageManager.getApplicationIcon(info));
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(getClass().getSimpleName(), "UPI app chosen: " + chosen.getPackageName(), e);
            }
        }
    }

    /** The picked app's label and icon, which the screen's result shows and its fund request names. */
    protected void chosen(String name, Drawable icon) {
        AddMoney.upiAppName = name;
        AddMoney.upiAppIcon = icon;
    }
}
