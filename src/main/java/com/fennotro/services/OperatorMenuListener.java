/*
 * Handles a choice from the popup menu that ParameterClickListener builds from its details data.
 * It parses that same JSON array again and looks for the first entry whose "value" equals the
 * chosen item's title. For that entry it either copies the value into the amount field and the
 * name into the tvParameterID view, or opens an amount dialog if the name is "other" in any letter
 * case. The dialog's OK and Cancel buttons use AmountOkListener and CancelListener.
 */
package com.fennotro.services;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.bvmpe.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OperatorMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final ParameterClickListener clickListener;

    public OperatorMenuListener(ParameterClickListener clickListener) {
        super();
        this.clickListener = clickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            final Service1 service = clickListener.service;

            // Looked up on the whole activity layout, so the first view with this id there is the
            // one that gets updated.
            TextView tvParameterID = service.findViewById(R.id.tvParameterID);

            String title = item.getTitle().toString();
            JSONArray jsonArray1 = new JSONArray();
            // If parsing fails the array stays empty, the loop runs zero times and the selection
            // changes nothing.
            try {
                jsonArray1 = new JSONArray(clickListener.details.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                // Entries are matched by title text, not by menu item id. When two entries share a
                // value, the break below makes the first one win.
                if (title.equals(jsonObject1.getString("value"))) {
                    String name = jsonObject1.getString("name");
                    if (name.equalsIgnoreCase("other")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(service);
                        AlertDialog.Builder params = builder;

                        builder.setTitle(R.string.amount);
                        EditText input = new EditText(service);
                        input.setHint(R.string.enter_amount);
                        // The input uses a numeric keyboard, and AmountOkListener parses the text
                        // as a double.
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);

                        Context context = params.getContext();

                        try {
                            // Spacing around the amount field inside the dialog
                            params.setView(input, 50, 0, 50, 0);
                            // AmountOkListener writes the typed amount into tvParameterID too, so
                            // on the "other" path that view shows the amount, not an entry name.
                            DialogInterface.OnClickListener listener = new AmountOkListener(this, input, tvParameterID);
                            params.setPositiveButton(context.getText(R.string.ok), listener);
                            DialogInterface.OnClickListener listener2 = new CancelListener();
                            params.setNegativeButton(context.getText(R.string.cancel), listener2);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                    } else {
                        // The entry's value goes to the amount field and its name to the ID view.
                        // For example, {"name":"P10","value":"10"} sets "10" and "P10".
                        clickListener.amountField.setText(jsonObject1.getString("value"));
                        tvParameterID.setText(name);
                    }

                    break;
                }
            }
        } catch (Exception e) {
            // A missing "value" or "name" key in any entry throws, is logged here and ends the
            // search.
            e.printStackTrace();
        }
        // Returning false in every path reports the menu click as not consumed.
        return false;
    }
}
