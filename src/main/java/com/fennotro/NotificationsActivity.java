/*
 * Lists the notifications stored as a JSON array in the "notif_pref" preferences, newest first,
 * then writes the array back with every entry marked read. One JSON error anywhere aborts both the
 * list and the save.
 */
package com.fennotro;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.Notif;
import com.fennotro.data.NotificationAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends AppCompatActivity {

    public ListView notificationsList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        getSupportActionBar().setTitle(R.string.notifications);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        notificationsList = findViewById(R.id.lvNotifications);
        RelativeLayout emptyView = findViewById(R.id.empty_view);
        notificationsList.setEmptyView(emptyView);

        SharedPreferences sharedPreferences = getSharedPreferences("notif_pref", MODE_PRIVATE);
        if (sharedPreferences.contains("notif")) {
            @SuppressLint("ApplySharedPref") String notificationString = sharedPreferences.getString("notif", "");
            try {
                ArrayList<Notif> notificationList = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(notificationString);
                // Walks the array backwards so the last stored entry is shown first; for three
                // entries the order is 2, 1, 0.
                for (int i = jsonArray.length() - 1; i >= 0; i--) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String title = jsonObject.getString("notif_title");
                    String body = jsonObject.getString("notif_body");
                    String date = jsonObject.getString("notif_date");
                    // getBoolean and getString throw if a key is missing, which jumps to the outer
                    // catch and leaves the list empty.
                    Boolean isRead = jsonObject.getBoolean("is_read");
                    String imageURL = jsonObject.getString("image_url");
                    Boolean is_cashback_shown = jsonObject.getBoolean("is_cashback_shown");

                    // Both formats use the device's default locale for the AM/PM marker and the
                    // month name.
                    SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
                    Date d;
                    // If parsing fails, the item is shown with an empty date.
                    String notificationDate = "";
                    try {
                        d = inputDateFormat.parse(date);
                        notificationDate = outputDateFormat.format(d);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The list is built before the entries are marked read below, so it reflects
                    // the stored state as it was before this screen opened.
                    Notif notification = new Notif(notificationDate, title, body, imageURL, "");
                    notificationList.add(notification);

                }
                NotificationAdapter notificationAdapter = new NotificationAdapter(NotificationsActivity.this, notificationList);
                notificationsList.setAdapter(notificationAdapter);

                // Mark all as read
                JSONArray readArray = new JSONArray();
                // The entries are rewritten in stored order, so only is_read changes and the
                // newest-first reversal stays a display step.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    jsonObject.put("is_read", true);
                    readArray.put(jsonObject);
                }
                notificationString = readArray.toString();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("notif", notificationString);
                // commit() writes synchronously on the main thread before onCreate returns.
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up finishes the activity like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
