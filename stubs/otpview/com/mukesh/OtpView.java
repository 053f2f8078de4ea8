/*
 * Replacement for the OtpView widget (com.mukesh, android-otpview-pinview; not served here): an EditText shown as a
 * row of cells, one digit per cell. The number of cells is android:maxLength (4 when none is set); typing the last
 * cell reports completion to the otp.OtpCompletionListener.
 */
package com.mukesh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import otp.OtpCompletionListener;

public class OtpView extends AppCompatEditText {
    private static final int DEFAULT_ITEM_COUNT = 4;

    private final int itemCount;
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint digitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cell = new RectF();
    private OtpCompletionListener completionListener;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int count = DEFAULT_ITEM_COUNT;
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                count = ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        itemCount = count;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
        if (attrs == null || getInputType() == InputType.TYPE_CLASS_TEXT) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        setCursorVisible(false);
        cellPaint.setStyle(Paint.Style.STROKE);
        cellPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        digitPaint.setTextAlign(Paint.Align.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == itemCount && completionListener != null) {
                    completionListener.onOtpCompleted();
                }
            }
        });
    }

    public void setOtpCompletionListener(OtpCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float gap = 8 * density;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float width = (getWidth() - getPaddingLeft() - getPaddingRight() - gap * (itemCount - 1)) / itemCount;
        CharSequence text = getText() == null ? "" : getText();
        digitPaint.setTextSize(getTextSize());
        digitPaint.setColor(getCurrentTextColor());
        cellPaint.setColor(getCurrentTextColor());
        for (int i = 0; i < itemCount; i++) {
            cell.set(left, top, left + width, bottom);
            canvas.drawRoundRect(cell, 4 * density, 4 * density, cellPaint);
            if (i < text.length()) {
                float baseline = cell.centerY() - (digitPaint.descent() + digitPaint.ascent()) / 2;
                boolean hidden = (getInputType() & InputType.TYPE_NUMBER_VARIATION_PASSWORD) != 0
                        || (getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
                canvas.drawText(hidden ? "\u2022" : String.valueOf(text.charAt(i)), cell.centerX(), baseline, digitPaint);
            }
            left += width + gap;
        }
    }
}
