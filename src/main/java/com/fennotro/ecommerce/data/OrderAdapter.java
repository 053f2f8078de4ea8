/*
 * Binds Order items into rows of the order_view layout for an ItemAdapter list, and opens an
 * order's details on tap. isForViewType claims Order items, createViewHolder inflates a row, and
 * bindViewHolder fills it. Binding maps the status code to a label and reshapes the date. The tap
 * handler reads the ID back out of the row's text view, so it uses the order last bound to that
 * row.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.bvmpe.R;
import com.fennotro.ecommerce.OrdersDetailsActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import listadapter.ItemAdapter;
import listadapter.ItemViewHolder;

public final class OrderAdapter extends ItemAdapter {

    public final Context context;
    public final Activity activity;
    public final int layoutResId;

    public OrderAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.layoutResId = R.layout.order_view;
    }

    @Override
    public final boolean isForViewType(Object item) {
        return item instanceof Order;
    }

    @Override
    public final ItemViewHolder createViewHolder(RecyclerView parent) {
        return new OrderViewHolder(ItemAdapter.inflate(parent, layoutResId));
    }

    @Override
    public final void bindViewHolder(ItemViewHolder viewHolder, Object item) {
        OrderAdapter.OrderViewHolder holder = (OrderAdapter.OrderViewHolder) viewHolder;
        Order order = (Order) item;

        String ID = order.id;
        String orderID = order.orderID;
        String orderDate = order.date;
        // Known status codes become localized labels. Any other value is shown as it is.
        String status = OrderStatus.getStatusText(context, order.status);
        String totalPrice = order.price;

        holder.idText.setText(ID);
        holder.orderIDText.setText(orderID);
        holder.statusText.setText(status);
        holder.totalPriceText.setText(totalPrice);

        // Stays empty if orderDate does not parse as yyyy-MM-dd, so the date cell is blank rather
        // than showing the raw value.
        String dateShow = "";
        try {
            // Year-month-day input becomes day-month and two-digit year output. parse reads from
            // the start and ignores trailing text, so a time after the date is dropped.
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(orderDate);
            dateShow = new SimpleDateFormat("dd-MM-yy").format(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        holder.orderDateText.setText(dateShow);
    }

    public final class OrderViewHolder extends ItemViewHolder<Order> {

        public final TextView statusText;
        public final TextView orderIDText;
        public final TextView orderDateText;
        public final TextView totalPriceText;
        public final TextView idText;

        public OrderViewHolder(View itemView) {
            super(itemView);
            statusText = itemView.findViewById(R.id.tvStatus);
            orderIDText = itemView.findViewById(R.id.tvOrderID);
            orderDateText = itemView.findViewById(R.id.tvOrderDate);
            totalPriceText = itemView.findViewById(R.id.tvTotalPrice);
            idText = itemView.findViewById(R.id.tvID);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrdersDetailsActivity.class);
                    // The extra is taken from idText, which holds order.id, not order.orderID.
                    FormFields.putTrimmedExtra(idText, intent, "OrderID");
                    // 9876 is the request code the activity receives back in onActivityResult.
                    activity.startActivityForResult(intent, 9876);
                }
            });
        }
    }
}
