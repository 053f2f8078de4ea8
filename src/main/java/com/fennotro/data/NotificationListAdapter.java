/*
 * Builds compact notification rows from a list of Notif objects. Tapping a row opens
 * NotificationDetailsActivity with the tapped Notif. A row shows either the image, loaded through
 * NotifListImageLoader and NotifListImageTarget, or the HTML body text, never both.
 */
package com.fennotro.data;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.NotificationDetailsActivity;
import com.fennotro.bvmpe.R;

import java.util.ArrayList;

public final  class NotificationListAdapter extends ArrayAdapter<Notif> {
    public final Context context;
    public final int layoutResId;
    public final ArrayList<Notif> notifications;

    public NotificationListAdapter(Context context, ArrayList<Notif> notifications) {
        super(context, R.layout.notification_view_1, notifications);
        this.context = context;
        this.layoutResId = R.layout.notification_view_1;
        this.notifications = notifications;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);

        TextView tvNotificationDate = view.findViewById(R.id.tvNotificationDate);
        TextView tvNotificationTitle = view.findViewById(R.id.tvNotificationTitle);
        TextView tvNotificationBody = view.findViewById(R.id.tvNotificationBody);
        ImageView ivNotificationImage = view.findViewById(R.id.ivNotificationImage);

        final Notif notif = notifications.get(position);

        tvNotificationDate.setText(notif.getNotif_date());
        tvNotificationTitle.setText(notif.getNotif_title());
        tvNotificationBody.setText(AppUtils.toSpannedHtml(notif.getNotif_body()));

        String imageUrl = notif.getNotif_image();

        // With an image URL, the image replaces the body text; with an empty URL, the body text
        // shows and the image is gone. Both branches set both visibilities, so every row ends in a
        // defined state.
        if(!imageUrl.equals("")) {
            ivNotificationImage.setVisibility(View.VISIBLE);
            tvNotificationBody.setVisibility(View.GONE);

            final NotifListImageTarget notifImageTarget = new NotifListImageTarget(ivNotificationImage);
            // The tag keeps a strong reference to the target, because Picasso holds targets only
            // weakly.
            ivNotificationImage.setTag(notifImageTarget);
            // The load is posted to the main thread, so it runs after this row has been returned.
            new Handler(Looper.getMainLooper()).post(new NotifListImageLoader(imageUrl, notifImageTarget));
        } else {
            ivNotificationImage.setVisibility(View.GONE);
            tvNotificationBody.setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(context, NotificationDetailsActivity.class);
                // The whole Notif is passed under the key "Notification", and the details screen
                // must read that same key.
                intent.putExtra("Notification", notif);
                context.startActivity(intent);
            }
        });

        return view;
    }
}
