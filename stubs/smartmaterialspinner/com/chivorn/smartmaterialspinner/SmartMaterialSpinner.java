/*
 * Replacement for SmartMaterialSpinner (com.chivorn:smartmaterialspinner; not served here): a spinner whose first
 * row is a hint (android:prompt), so that nothing is selected until the user picks an item; getSelectedItem() is
 * null until then.
 */
package com.chivorn.smartmaterialspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

public class SmartMaterialSpinner<T> extends AppCompatSpinner {
    private List<T> items = new ArrayList<>();

    public SmartMaterialSpinner(Context context) {
        this(context, null);
    }

    public SmartMaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(List<T> items) {
        this.items = items;
        List<Object> rows = new ArrayList<>();
        rows.add(getPrompt() == null ? "" : getPrompt());
        rows.addAll(items);
        ArrayAdapter<Object> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, rows);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    /** The picked item, or null while the hint row is shown. */
    @Override
    public T getSelectedItem() {
        int position = getSelectedItemPosition();
        return position <= 0 || position > items.size() ? null : items.get(position - 1);
    }
}
