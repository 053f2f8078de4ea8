/*
 * Builds and shows a bottom sheet that tracks one order's progress. The constructor only stores
 * the context, the two date strings and the status history. All the work happens in show(). It
 * inflates the layout, binds the views into the public fields and sets the timeline's line shapes.
 * It then writes the formatted order and delivery dates and walks the history to mark the stages
 * reached, before opening the dialog. The view fields stay null until show() runs, and each call
 * inflates a fresh layout and rebinds them.
 */
package app.orders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.vipulasri.timelineview.TimelineView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.bvmpe.R;
import com.fennotro.ecommerce.data.OrderStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TrackOrderSheet {
    public final Context context;
    /**
     * Both are parsed as yyyy-MM-dd HH:mm:ss text. A deliveryDate that is the literal text "null"
     * skips the delivery label entirely.
     */
    public final String orderDate, deliveryDate;
    /**
     * Each entry is read for its order_status and status_date strings.
     */
    public final JSONArray statusHistory;

    /**
     * Bound by show() from the inflated layout; null before the first call.
     */
    public TextView textOrderedStatus, textPackedStatus, textShippedStatus, textOrderDate, textDeliveryDate, textOrderedTime, textPackedTime, textShippedTime;
    public TimelineView timelineOrdered, timelinePacked, timelineShipped, timelineDelivered, timelineFinal;
    public FloatingActionButton fabOrdered, fabPacked, fabShipped;


    public TrackOrderSheet(Context context, String orderDate, String deliveryDate, JSONArray statusHistory) {
        this.context = context;
        this.orderDate = orderDate;
        this.deliveryDate = deliveryDate;
        this.statusHistory = statusHistory;
    }

    public final void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.track_order_layout, null);

        fabOrdered = view.findViewById(R.id.fab2);
        fabPacked = view.findViewById(R.id.fab3);
        fabShipped = view.findViewById(R.id.fab4);
        textOrderedStatus = view.findViewById(R.id.textView2);
        textPackedStatus = view.findViewById(R.id.textView3);
        textShippedStatus = view.findViewById(R.id.textView4);

        textOrderDate = view.findViewById(R.id.textView11);
        textOrderedTime = view.findViewById(R.id.textView22);
        textPackedTime = view.findViewById(R.id.textView33);
        textShippedTime = view.findViewById(R.id.textView44);
        textDeliveryDate = view.findViewById(R.id.textView55);

        timelineOrdered = view.findViewById(R.id.timeline1);
        timelinePacked = view.findViewById(R.id.timeline2);
        timelineShipped = view.findViewById(R.id.timeline3);
        timelineDelivered = view.findViewById(R.id.timeline4);
        timelineFinal = view.findViewById(R.id.timeline5);

        // Marks the first node as the line's start, the last as its end and the three between as
        // normal.
        timelineOrdered.initLine(TimelineView.LineType.START);
        timelinePacked.initLine(TimelineView.LineType.NORMAL);
        timelineShipped.initLine(TimelineView.LineType.NORMAL);
        timelineDelivered.initLine(TimelineView.LineType.NORMAL);
        timelineFinal.initLine(TimelineView.LineType.END);

//        -------------------Set Order Date-----------------------

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The display format: a stored 14:30:00 is shown as 02:30 PM, after the day, short month
        // name and year. Month names and the AM/PM marker follow the device's default locale.
        SimpleDateFormat f1 = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
        Date d;
        // Stays empty if parsing fails, so an unparseable orderDate leaves the label blank instead
        // of aborting show().
        String order_date = "";
        try {
            d = formatter.parse(orderDate);
            order_date = f1.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        textOrderDate.setText(order_date + "");

//        -------------------Set Delivery Date-----------------------

        if (!deliveryDate.equals("null")) {
            // Reached only when deliveryDate is not the literal text "null"; otherwise the label
            // keeps the layout's own text. A parse failure here sets it to empty.
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f1 = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
            String delivery_date = "";
            try {
                d = formatter.parse(deliveryDate);
                delivery_date = f1.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            textDeliveryDate.setText(delivery_date);
        }

//        -----------------Set Timeline----------------------

        try {
            // Entries are applied in array order, so when a status appears twice the later entry's
            // time wins. A JSONException, such as a missing order_status key, ends the loop at
            // that entry. Earlier updates are kept, and the sheet is still shown.
            for (int i = 0; i < statusHistory.length(); i++) {
                JSONObject jsonObject = statusHistory.getJSONObject(i);
                String orderStatus = jsonObject.getString("order_status");
                String statusDate = jsonObject.getString("status_date");

                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                f1 = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
                String date = "";
                try {
                    d = formatter.parse(statusDate);
                    date = f1.format(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Statuses other than the three handled below change nothing.
                Drawable drawable = null;
                if (orderStatus.equals(OrderStatus.PROCESSING.toString())) {
                    textOrderedTime.setText(date);
                    textOrderedStatus.setTextColor(Color.BLACK);
                    // The green check goes on the timeline node after this stage's row: PROCESSING
                    // marks timelinePacked, PACKAGED marks timelineShipped and PICKED_UP marks
                    // timelineDelivered.
                    timelinePacked.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));

                    // newDrawable() followed by mutate() gives this icon its own state, so the
                    // black MULTIPLY filter does not tint other drawables loaded from the same
                    // resource.
                    drawable = context.getResources().getDrawable(R.drawable.ic_outline_update_24, null).getConstantState().newDrawable();
                    drawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    fabOrdered.setImageDrawable(drawable);
                } else if (orderStatus.equals(OrderStatus.PACKAGED.toString())) {
                    textPackedTime.setText(date);
                    textPackedStatus.setTextColor(Color.BLACK);
                    timelineShipped.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));

                    drawable = context.getResources().getDrawable(R.drawable.ic_outline_archive_24, null).getConstantState().newDrawable();
                    drawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    fabPacked.setImageDrawable(drawable);
                } else if (orderStatus.equals(OrderStatus.PICKED_UP.toString())) {
                    textShippedTime.setText(date);
                    textShippedStatus.setTextColor(Color.BLACK);
                    timelineDelivered.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));


                    drawable = context.getResources().getDrawable(R.drawable.ic_outline_local_shipping_24, null).getConstantState().newDrawable();
                    drawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    fabShipped.setImageDrawable(drawable);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Created only after every view is filled, so the sheet appears with its final content.
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();
    }
}
