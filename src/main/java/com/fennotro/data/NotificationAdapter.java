/*
 * Builds one notification row per Notif for a list. Each row shows the date, the title, an
 * HTML-rendered body and an optional image. Every accent in the row is drawn in one random opaque
 * color. Image loading is posted to the main looper as a NotifImageLoader, which passes the
 * picture to a NotifImageTarget.
 */
package com.fennotro.data;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.bvmpe.R;

import java.util.ArrayList;
import java.util.Random;

// Notification Adapter
public final class NotificationAdapter extends ArrayAdapter<Notif> {
    public final Context context;
    public final int layoutResId;
    public final ArrayList<Notif> notifications;

    public NotificationAdapter(Context context, ArrayList<Notif> notifications) {
        super(context, R.layout.notification_view, notifications);
        this.context = context;
        this.layoutResId = R.layout.notification_view;
        this.notifications = notifications;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        final RoundRectView notif_layout = view.findViewById(R.id.notif_layout);
        final View background = view.findViewById(R.id.background);
        final ImageView image = view.findViewById(R.id.imageView);
        final View vertical_divider = view.findViewById(R.id.vertical_divider);
        TextView tvNotificationDate = view.findViewById(R.id.tvNotificationDate);
        TextView tvNotificationTitle = view.findViewById(R.id.tvNotificationTitle);
        TextView tvNotificationBody = view.findViewById(R.id.tvNotificationBody);
        LinearLayout image_layout = view.findViewById(R.id.image_layout);
        View horizontal_divider = view.findViewById(R.id.horizontal_divider);
        ImageView ivNotificationImage = view.findViewById(R.id.ivNotificationImage);

        Notif notif = notifications.get(position);

        tvNotificationDate.setText(notif.getNotif_date());
        tvNotificationTitle.setText(notif.getNotif_title());
        tvNotificationBody.setText(AppUtils.toSpannedHtml(notif.getNotif_body()));

        String imageUrl = notif.getNotif_image();

        // An empty URL hides the whole image area; any other value starts a load.
        if (!imageUrl.equals("")) {
            final NotifImageTarget notifImageTarget = new NotifImageTarget(ivNotificationImage);
            // Storing the target as a view tag keeps a strong reference to it. Picasso holds
            // targets only weakly, so a collected target would drop the image.
            ivNotificationImage.setTag(R.id.ivNotificationImage, notifImageTarget);
            // Posting to the main looper runs the load after getView returns, on the UI thread
            // that Picasso's into() requires.
            new Handler(Looper.getMainLooper()).post(new NotifImageLoader(imageUrl, notifImageTarget));
        } else {
            image_layout.setVisibility(View.GONE);
        }

        // A new color is drawn on every call, so a row may change color whenever the list rebuilds
        // it. nextInt(256) gives 0 to 255 per channel, and alpha 255 makes the color fully opaque.
        // Example: r=200, g=30, b=90 gives 0xFFC81E5A.
        Random random = new Random();
        int a = 255;
        int r = random.nextInt(256);
        int g = random.nextInt(256);
        int b = random.nextInt(256);
        int color = Color.argb(a, r, g, b);

        // The same color goes to the border, background, icon tint and both dividers, so the row's
        // accents match.
        notif_layout.setBorderColor(color);
        background.setBackgroundColor(color);
        image.setColorFilter(color);
        vertical_divider.setBackgroundColor(color);
        horizontal_divider.setBackgroundColor(color);

        return view;
    }
}
