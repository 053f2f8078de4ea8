package com.fennotro.data;

import android.graphics.drawable.Drawable;

import com.fennotro.wallet.AddMoneyNew;

/**
 * Told by the system chooser of AddMoneyNew which UPI app the member picked; hands its label and icon to AddMoneyNew.
 */
public class MyReceiver1 extends MyReceiver {

    @Override
    protected void chosen(String name, Drawable icon) {
        AddMoneyNew.upiAppName = name;
        AddMoneyNew.appIcon = icon;
    }
}
