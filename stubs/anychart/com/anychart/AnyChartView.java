/*
 * Part of the AnyChart replacement (com.github.AnyChart:AnyChart-Android; not served here): the view that draws a Cartesian chart's columns, with its y axis, x labels and a tooltip for the tapped column.
 */
package com.anychart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.charts.Cartesian;
import com.anychart.core.cartesian.series.Column;

import java.util.List;

/**
 * This stub draws on a canvas itself, while AnyChart's view renders the chart with its JavaScript
 * library inside a WebView.
 */
public class AnyChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Cartesian chart;
    private int tapped = -1;

    public AnyChartView(Context context) {
        this(context, null);
    }

    public AnyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        textPaint.setColor(0xFF424242);
    }

    public void setChart(Cartesian chart) {
        this.chart = chart;
        tapped = -1;
        invalidate();
    }

    /**
     * Only the first column series is drawn. AnyChart draws every series the chart holds.
     */
    private Column column() {
        return chart == null || chart.columns().isEmpty() ? null : chart.columns().get(0);
    }

    /** The plot area, left of which the y labels stand and under which the x labels stand. */
    private RectF plot() {
        float density = getResources().getDisplayMetrics().density;
        return new RectF(getPaddingLeft() + 56 * density, getPaddingTop() + 8 * density,
                getWidth() - getPaddingRight() - 8 * density, getHeight() - getPaddingBottom() - 24 * density);
    }

    private double[] range(List<DataEntry> data) {
        double min = chart.yScale().getMinimum() != null ? chart.yScale().getMinimum().doubleValue() : Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (DataEntry entry : data) {
            double value = entry.getValue().doubleValue();
            if (chart.yScale().getMinimum() == null) {
                min = Math.min(min, value);
            }
            max = Math.max(max, value);
        }
        if (data.isEmpty() || max <= min) {
            max = min + 1;
        }
        return new double[]{min, max};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Column column = column();
        if (column == null) {
            return;
        }
        List<DataEntry> data = column.data();
        RectF plot = plot();
        double[] range = range(data);
        paint.setColor(0xFFBDBDBD);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= 4; i++) {
            double value = range[0] + (range[1] - range[0]) * i / 4;
            float y = (float) (plot.bottom - plot.height() * i / 4);
            canvas.drawText(Cartesian.format(chart.yAxis(0).labels().getFormat(), value, null), plot.left - 4, y, textPaint);
        }
        if (data.isEmpty()) {
            return;
        }
        float slot = plot.width() / data.size();
        paint.setColor(column.getColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < data.size(); i++) {
            DataEntry entry = data.get(i);
            float top = (float) (plot.bottom - plot.height() * (entry.getValue().doubleValue() - range[0]) / (range[1] - range[0]));
            canvas.drawRect(plot.left + slot * (i + 0.2f), Math.min(top, plot.bottom), plot.left + slot * (i + 0.8f), plot.bottom, paint);
            canvas.drawText(entry.getX(), plot.left + slot * (i + 0.5f), plot.bottom - textPaint.ascent() + 2, textPaint);
        }
        if (tapped >= 0 && tapped < data.size()) {
            DataEntry entry = data.get(tapped);
            String title = Cartesian.format(column.tooltip().getTitleFormat(), entry.getValue().doubleValue(), entry.getX());
            String text = Cartesian.format(column.tooltip().getFormat(), entry.getValue().doubleValue(), entry.getX());
            float x = plot.left + slot * (tapped + 0.5f) + (float) column.tooltip().getOffsetX();
            float y = plot.top + textPaint.getTextSize() * 2 + (float) column.tooltip().getOffsetY();
            float width = Math.max(textPaint.measureText(title), textPaint.measureText(text)) + 16;
            paint.setColor(0xE0212121);
            canvas.drawRect(x - width / 2, y - textPaint.getTextSize() * 2 - 8, x + width / 2, y + 8, paint);
            textPaint.setColor(0xFFFFFFFF);
            canvas.drawText(title, x, y - textPaint.getTextSize() - 2, textPaint);
            canvas.drawText(text, x, y, textPaint);
            textPaint.setColor(0xFF424242);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Column column = column();
        if (column == null || column.data().isEmpty() || event.getActionMasked() != MotionEvent.ACTION_UP) {
            return column != null;
        }
        RectF plot = plot();
        int index = (int) ((event.getX() - plot.left) / (plot.width() / column.data().size()));
        tapped = index >= 0 && index < column.data().size() ? index : -1;
        invalidate();
        return true;
    }
}
