/*
 * Shows one notification passed in the intent as a Notif: date, title, HTML body and an optional
 * image. The image is loaded by posting an ImageLoadTask, whose ImageLoadCallback writes into
 * imageView.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Notif;

public class NotificationDetailsActivity extends AppCompatActivity {

    public ImageView imageView;
    public TextView tvNotificationTitle, tvNotificationBody, tvNotificationDate;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);

        getSupportActionBar().setTitle(R.string.notifications);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvNotificationTitle = findViewById(R.id.tvNotificationTitle);
        imageView = findViewById(R.id.ivNotificationImage);
        tvNotificationBody = findViewById(R.id.tvNotificationBody);
        tvNotificationDate = findViewById(R.id.tvNotificationDate);

        Intent intent = getIntent();
        // Without the extra, the views keep their layout defaults.
        if(intent.hasExtra("Notification")) {
            Notif notification = (Notif) intent.getSerializableExtra("Notification");
            tvNotificationDate.setText(notification.getNotif_date());
            tvNotificationTitle.setText(notification.getNotif_title());
            tvNotificationBody.setText(AppUtils.toSpannedHtml(notification.getNotif_body()));

            String imageURL = notification.getNotif_image();
            // An empty URL hides the image view; any other value shows it and starts the load.
            if (!imageURL.equals("")) {
                imageView.setVisibility(View.VISIBLE);
                ImageLoadCallback callback = new ImageLoadCallback(this);
                // Picasso holds a Target only weakly, so the view's tag keeps the callback alive
                // until the bitmap arrives.
                imageView.setTag(callback);
                Handler handler = new Handler(Looper.getMainLooper());
                // The post runs the load on the main thread after onCreate returns.
                handler.post(new ImageLoadTask(imageURL, callback));
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up closes the screen the same way Back does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
