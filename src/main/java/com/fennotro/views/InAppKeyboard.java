/*
 * Builds a twelve-key pad in code as four horizontal rows, each holding three keys, and gives
 * every key a tag string so that one click handler can serve them all. A digit key's tag is its
 * own digit. Digit and delete presses act on the input connection passed to setInputConnection,
 * and submit calls the listener passed to setSubmitListener. Until a connection is set, digit and
 * delete presses do nothing.
 */
package com.fennotro.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fennotro.data.ResultCallback;

/**
 * The app's own number pad for PIN and OTP fields: the digits 0-9, a delete key and a submit key.
 * Keys type into the field whose input connection it is given; submit tells the screen with
 * onResult(true).
 */
public class InAppKeyboard extends LinearLayout implements View.OnClickListener {

    /**
     * These tags mark the two keys that are not digits.
     */
    private static final String DELETE = "delete";
    private static final String SUBMIT = "submit";

    private InputConnection inputConnection;
    private ResultCallback submitListener;

    public InAppKeyboard(Context context) {
        this(context, null);
    }

    public InAppKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The rows run from top to bottom, and the last row puts delete on the left, 0 in the
        // middle and submit on the right.
        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {DELETE, "0", SUBMIT}};
        for (String[] keys : rows) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (String key : keys) {
                View view;
                if (key.equals(DELETE)) {
                    ImageButton button = new ImageButton(context);
                    button.setImageResource(android.R.drawable.ic_input_delete);
                    view = button;
                } else {
                    Button button = new Button(context);
                    // The submit key shows the platform's "OK" string rather than its tag.
                    button.setText(key.equals(SUBMIT) ? context.getString(android.R.string.ok) : key);
                    button.setGravity(Gravity.CENTER);
                    view = button;
                }
                // onClick reads this tag to tell which key was pressed.
                view.setTag(key);
                view.setOnClickListener(this);
                // A width of 0 with weight 1 splits each row equally among its three keys.
                row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }

    public void setSubmitListener(ResultCallback submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void onClick(View view) {
        String key = (String) view.getTag();
        // Submit does not use the input connection, so it still reaches the listener when no
        // connection is set.
        if (key.equals(SUBMIT)) {
            if (submitListener != null) {
                submitListener.onResult(true);
            }
        } else if (inputConnection != null) {
            if (key.equals(DELETE)) {
                // With "123", the cursor at the end and nothing selected, one "3" is removed,
                // leaving "12". If "23" is selected, committing "" replaces the selection with
                // nothing.
                CharSequence selected = inputConnection.getSelectedText(0);
                if (TextUtils.isEmpty(selected)) {
                    inputConnection.deleteSurroundingText(1, 0);
                } else {
                    inputConnection.commitText("", 1);
                }
            } else {
                // A cursor position of 1 leaves the cursor just after the typed digit.
                inputConnection.commitText(key, 1);
            }
        }
    }
}
