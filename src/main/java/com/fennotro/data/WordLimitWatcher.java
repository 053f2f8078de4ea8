/*
 * Caps an EditText at 30 whitespace-separated words. Before each change it freezes the length with
 * a LengthFilter once 30 words exist and an insertion is coming. After each change it cuts the
 * text back to the first 30 words if more got in, for example through a paste. afterTextChanged
 * does nothing.
 */
package com.fennotro.data;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;

public final class WordLimitWatcher implements TextWatcher {
    public final EditText editText;

    public WordLimitWatcher(TextInputEditText editText) {
        this.editText = editText;
    }

    /**
     * @noinspection NullableProblems
     */
    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        String editTextValue = FormFields.trimmedText(editText);
        int count = 0;
        // The empty check gives a count of 0, where splitting an empty string would give 1.
        if (!editTextValue.isEmpty()) {
            String[] dataArr = editTextValue.split("\\s+");
            count = dataArr.length;
        }

        // i1 is the number of characters being replaced, so 0 means a pure insertion; a
        // LengthFilter at the current length then blocks any growth. Deletions, or fewer than 30
        // words, clear every filter on the field, including any set elsewhere.
        if (i1 == 0 && count >= 30) {
            int len = editText.getText().length();
            InputFilter[] ar = new InputFilter[1];
            ar[0] = new InputFilter.LengthFilter(len);
            editText.setFilters(ar);
        } else {
            InputFilter[] ar = new InputFilter[0];
            editText.setFilters(ar);
        }
    }

    /**
     * @noinspection NullableProblems
     */
    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String data = editText.getText().toString().trim();
        String[] dataArr = data.split("\\s+");

        // Rebuilds the text from the first 30 words joined by single spaces, so original line
        // breaks and runs of spaces are collapsed; e.g. 31 words keep words 1 to 30.
        if (dataArr.length > 30) {
            String str = "";
            for (int i3 = 0; i3 < 30; i3++) {
                if (!str.equals("")) {
                    str = str.concat(" ");
                }
                StringBuilder stringBuilder = TextFormat.startBuilder(str);
                str = stringBuilder
                        .append(dataArr[i3])
                        .toString();
            }
            // setText fires this watcher again, but the new text has exactly 30 words, so this
            // branch does not repeat.
            editText.setText(str);
        }
    }

    /**
     * @noinspection NullableProblems
     */
    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
