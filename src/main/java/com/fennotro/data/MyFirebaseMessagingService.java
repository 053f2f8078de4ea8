/*
 * Receives Firebase Cloud Messaging pushes and turns each one into an in-app popup broadcast or a
 * system notification. It also appends each message to a history of at most ten entries, stored as
 * JSON in shared preferences. Messages with a data map or an image url go to handleDataMessage;
 * plain notification messages are handled in onMessageReceived. handleDataMessage writes the
 * message into the static PushMessage fields, which showImageNotification reads later, and this
 * service's monitor guards those writes and reads. Image messages are loaded by Picasso on the
 * main thread and are shown and saved only once the bitmap arrives; text messages are shown and
 * saved at once.
 */
package com.fennotro.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fennotro.MainActivity;
import com.fennotro.bvmpe.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every path routes the same way: when the app is in the foreground, a title from
 * isNotStatusMessage's list goes to sendRechargePopup and the title PAYMENT ADDED goes to
 * sendPaymentPopup; any other case posts a system notification.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    // Picasso keeps only a weak reference to a Target, so each message's target is held here until Picasso
    // reports back; a local Target could be collected before the image arrives, and the notification would
    // never show. Used only on the main thread.
    private final Set<Target> pendingTargets = new HashSet<>();

    // PushMessage holds the pending data message: title, body, image url, sent time,
    // payee name, UPI id, amount, notification type
    public static void showImageNotification(MyFirebaseMessagingService ctx, Bitmap bitmap) {
        // Runs only after the image has loaded, so it reads PushMessage at that moment. The caller first
        // puts this message's own values back into the fields.
        try {
            // Reads the title that the Picasso callback restored; a null title would throw here,
            // and the catch below would then drop the message without saving it.
            if (AppUtils.isAppInForeground(ctx) && isNotStatusMessage(PushMessage.title)) {
                ctx.sendRechargePopup(PushMessage.title, 0, PushMessage.body);
            }else if (AppUtils.isAppInForeground(ctx) && PushMessage.title.equals("PAYMENT ADDED")){
                ctx.sendPaymentPopup(PushMessage.title, PushMessage.body, PushMessage.payeeName, PushMessage.upiId, PushMessage.amount);
            } else {

                // The app logo becomes the large icon in the expanded view, while the downloaded
                // bitmap is the large icon when collapsed and the big picture when expanded.
                Bitmap img = ((BitmapDrawable)ctx.getResources().getDrawable(R.drawable.logo)).getBitmap();
                NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(img);
                Uri defaultSoundUri = AppUtils.getNotificationSoundUri(ctx, PushMessage.title);
                Intent i = new Intent(ctx, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("IsNotification", true);
                // FLAG_IMMUTABLE is required for PendingIntent on Android 12 and later; request
                // code 0 with an equal intent makes every notification share one PendingIntent
                // that opens MainActivity with IsNotification set.
                PendingIntent pi = PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_IMMUTABLE);
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);
                String channelID = ctx.getChannelName(PushMessage.title);

                // Channels exist only from Android 8.0; below that, the builder's sound, priority
                // and defaults apply. Creating a channel whose id already exists does not change
                // its sound, vibration or lights, so edits to these settings only reach new
                // channel ids or fresh installs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel(channelID, ctx.getResources().getString(R.string.app_name), importance);
                    AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType
                            (AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                    mChannel.setDescription(ctx.getResources().getString(R.string.app_name)+" Notifications");
                    mChannel.enableLights(true);
                    // Pattern in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
                    mChannel.setVibrationPattern(new long[]{0L, 1000L, 500L, 1000L});
                    mChannel.enableVibration(true);
                    mChannel.setShowBadge(true);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    mChannel.setSound(defaultSoundUri, audioAttributes);
                    mChannel.setLightColor(Color.RED);

                    notificationManager.createNotificationChannel(mChannel);

                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelID)
                        .setSmallIcon(R.drawable.iconfinal)
                        .setContentTitle(PushMessage.title)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentText(AppUtils.toSpannedHtml(PushMessage.body))
                        .setContentIntent(pi)
                        .setStyle(s)
                        .setLargeIcon(bitmap)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_MAX)
                        .setColor(ctx.getResources().getColor(R.color.colorPrimary))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setCategory(Notification.CATEGORY_MESSAGE);
                // The id is the current time cast to int, so notifications posted in different
                // milliseconds get different ids and none replaces another.
                notificationManager.notify((int) System.currentTimeMillis(), builder.build());
            }

            // Saving follows both popup branches as well as the notification, so foreground popups
            // are also kept in the history, here together with the image url.
            String data = PushMessage.title;
            String data2 = PushMessage.body;
            long timeStamp = PushMessage.sentTime;
            ctx.saveNotification(data, data2, PushMessage.imageUrl, PushMessage.notifType, timeStamp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // Any data entry, or a notification image, sends the message to handleDataMessage;
        // everything else is handled below only if it carries a notification block.
        if (remoteMessage.getData().size() > 0 ||
                (remoteMessage.getNotification() != null && remoteMessage.getNotification().getImageUrl() != null)) {
            handleDataMessage(remoteMessage);
        } else {
            if (remoteMessage.getNotification() == null) {
                return;
            }

            try {
                String operatorNotif = "", numberNotif = "", amountNotif = "";
                String notifMessage = "", notifType = "", payeeName = "", upiId = "", txtAmount = "";
                Map<String, String> data = remoteMessage.getData();

                // Three key groups choose the body. Operator A, number 123 and amount 50 produce
                // three lines, each a label from string resources followed by its value, with the
                // rupee string before 50. The payee group keeps the notification body and records
                // the payment details. Otherwise the notification body is used as it is.
                if (data.containsKey("operator") && data.containsKey("number") && data.containsKey("amount")) {
                    operatorNotif = getResources().getString(R.string.operator) + ": " + data.getOrDefault("operator", null);
                    numberNotif = getResources().getString(R.string.number) + ": " + data.getOrDefault("number", null);
                    amountNotif = getResources().getString(R.string.amount) + ": " + getResources().getString(R.string.rupee) + " " + data.getOrDefault("amount", null);
                    notifMessage = operatorNotif + "\n" + numberNotif + "\n" + amountNotif;
                }else if (data.containsKey("PayeeName") && data.containsKey("UPIID") && data.containsKey("Amount")){
                    payeeName = data.getOrDefault("PayeeName", null);
                    upiId = data.getOrDefault("UPIID", null);
                    txtAmount = data.getOrDefault("Amount", null);
                    notifMessage = remoteMessage.getNotification().getBody();
                } else {
                    notifMessage = remoteMessage.getNotification().getBody();
                }

                if (data.containsKey("notif_type")) {
                    notifType = data.getOrDefault("notif_type", null);
                }

                // Same routing as showImageNotification, driven by the notification block's title
                // and the body chosen above.
                if (AppUtils.isAppInForeground(this) && isNotStatusMessage(remoteMessage.getNotification().getTitle())) {
                    sendRechargePopup(remoteMessage.getNotification().getTitle(), 0, notifMessage);
                }else if (AppUtils.isAppInForeground(this) && remoteMessage.getNotification().getTitle().equals("PAYMENT ADDED")){
                    sendPaymentPopup(remoteMessage.getNotification().getTitle(), notifMessage, payeeName, upiId, txtAmount);
                } else {
                    // Text style: the body, parsed as HTML by AppUtils.toSpannedHtml, is shown in
                    // full when expanded, and the logo serves as the large icon.
                    NotificationCompat.BigTextStyle bigTextStyleMsg = new NotificationCompat.BigTextStyle();
                    bigTextStyleMsg.bigText(AppUtils.toSpannedHtml(notifMessage));
                    Intent i = new Intent(this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("IsNotification", true);
                    PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    String channelID = getChannelName(remoteMessage.getNotification().getTitle());
                    Uri soundUri = AppUtils.getNotificationSoundUri(this, remoteMessage.getNotification().getTitle());
                    Bitmap img = ((BitmapDrawable)getResources().getDrawable(R.drawable.logo)).getBitmap();

                    NotificationCompat.Builder notificationBuilderMsg = new NotificationCompat.Builder(this, channelID)
                            .setSmallIcon(R.drawable.iconfinal)
                            .setContentTitle(remoteMessage.getNotification().getTitle())
                            .setContentText(AppUtils.toSpannedHtml(notifMessage))
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setContentIntent(pi)
                            .setStyle(bigTextStyleMsg)
                            .setLargeIcon(img)
                            .setWhen(System.currentTimeMillis())
                            .setPriority(Notification.PRIORITY_MAX)
                            .setColor(getResources().getColor(R.color.colorPrimary))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setCategory(Notification.CATEGORY_MESSAGE);

                    int importance = NotificationManager.IMPORTANCE_HIGH;

                    // Channel settings match the image path, so a given channel id gets the same
                    // sound and vibration whichever path creates it first.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel mChannel = new NotificationChannel(channelID, getResources().getString(R.string.app_name), importance);
                        AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                        mChannel.setDescription(getResources().getString(R.string.app_name)+" Notifications");

                        mChannel.enableLights(true);
                        mChannel.setVibrationPattern(new long[]{0L, 1000L, 500L, 1000L});
                        mChannel.enableVibration(true);
                        mChannel.setShowBadge(true);
                        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        mChannel.setSound(soundUri, audioAttributes);
                        mChannel.setLightColor(Color.RED);

                        notificationManager.createNotificationChannel(mChannel);

                    }

                    notificationManager.notify((int) System.currentTimeMillis(), notificationBuilderMsg.build());
                }
                String data1 = remoteMessage.getNotification().getTitle();
                String data2 = notifMessage;
                long timeStamp = remoteMessage.getSentTime();
                // Stored with an empty image url and the time the sender sent the message, not the
                // time it arrived.
                saveNotification(data1, data2, "", notifType, timeStamp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final void onDeletedMessages() {
    }

    /**
     * Fills the shared PushMessage fields from the data map. It then shows the message at once, or, when
     * an "img" url is present, defers both showing and saving until Picasso delivers the bitmap.
     */
    public final synchronized void handleDataMessage(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String operatorNotif = "", numberNotif = "", amountNotif = "";

        if (data != null) {
            // A missing or empty title becomes the empty string, so later equals calls on the
            // title here never hit null.
            if (data.getOrDefault("title", null) == null || data.getOrDefault("title", null).equals("")) {
                PushMessage.title = "";
            } else {
                PushMessage.title = data.getOrDefault("title", null);
            }

            // Body rules follow onMessageReceived, except that the payment and default groups read
            // body from the data map. Payee fields are written only in the payment group, so other
            // messages leave the earlier values in place.
            if (data.containsKey("operator") && data.containsKey("number") && data.containsKey("amount")) {
                operatorNotif = getResources().getString(R.string.operator) + ": " + data.getOrDefault("operator", null);
                numberNotif = getResources().getString(R.string.number) + ": " + data.getOrDefault("number", null);
                amountNotif = getResources().getString(R.string.amount) + ": " + getResources().getString(R.string.rupee) + " " + data.getOrDefault("amount", null);
                PushMessage.body = operatorNotif + "\n" + numberNotif + "\n" + amountNotif;
            }  else if (data.containsKey("PayeeName") && data.containsKey("UPIID") && data.containsKey("Amount")){
                PushMessage.payeeName = data.getOrDefault("PayeeName", null);
                PushMessage.upiId = data.getOrDefault("UPIID", null);
                PushMessage.amount = data.getOrDefault("Amount", null);
                if (data.getOrDefault("body", null) == null || data.getOrDefault("body", null).equals("")) {
                    PushMessage.body = "";
                } else {
                    PushMessage.body = data.getOrDefault("body", null);
                }
            } else {
                if (data.getOrDefault("body", null) == null || data.getOrDefault("body", null).equals("")) {
                    PushMessage.body = "";
                } else {
                    PushMessage.body = data.getOrDefault("body", null);
                }
            }

            // Written only when the key is present; otherwise the value from an earlier message
            // remains.
            if (data.containsKey("notif_type")) {
                PushMessage.notifType = data.getOrDefault("notif_type", null);
            }

            // A missing img gives an empty url, and the trim check below also treats an url of
            // only spaces as no image.
            if (data.getOrDefault("img", null) == null) {
                PushMessage.imageUrl = "";
            } else {
                PushMessage.imageUrl = data.getOrDefault("img", null);
            }
            PushMessage.sentTime = message.getSentTime();

            // Text path: the message is routed and then saved at once, still inside this
            // synchronized method.
            if (PushMessage.imageUrl.trim().length() == 0 || PushMessage.imageUrl.isEmpty()) {
                String data1 = PushMessage.title;
                String data2 = PushMessage.body;
                Long timeStamp = PushMessage.sentTime;
                try {
                    if (AppUtils.isAppInForeground(this) && isNotStatusMessage(data1)) {
                        sendRechargePopup(data1, 0, data2);
                    } else if (AppUtils.isAppInForeground(this) && data1.equals("PAYMENT ADDED")){
                        sendPaymentPopup(data1, data2, PushMessage.payeeName, PushMessage.upiId, PushMessage.amount);
                    } else {
                        NotificationCompat.BigTextStyle bigTextStyleMsg = new NotificationCompat.BigTextStyle();
                        bigTextStyleMsg.bigText(AppUtils.toSpannedHtml(data2));
                        Intent i = new Intent(this, MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("IsNotification", true);
                        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
                        String channelID = getChannelName(data1);
                        Uri sound = AppUtils.getNotificationSoundUri(this, data1);
                        Bitmap img = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap();

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelID)
                                .setSmallIcon(R.drawable.iconfinal)
                                .setContentTitle(data1)
                                .setContentText(AppUtils.toSpannedHtml(data2))
                                .setAutoCancel(true)
                                .setSound(sound)
                                .setContentIntent(pi)
                                .setStyle(bigTextStyleMsg)
                                .setLargeIcon(img)
                                .setWhen(System.currentTimeMillis())
                                .setPriority(Notification.PRIORITY_MAX)
                                .setColor(getResources().getColor(R.color.colorPrimary))
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setCategory(Notification.CATEGORY_MESSAGE);

                        NotificationManagerCompat Ncm = NotificationManagerCompat.from(this);

                        int importance = NotificationManager.IMPORTANCE_HIGH;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel mChannel = new NotificationChannel(channelID, getResources().getString(R.string.app_name), importance);
                            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                            mChannel.setDescription(getResources().getString(R.string.app_name)+" Notifications");

                            mChannel.enableLights(true);
                            mChannel.setVibrationPattern(new long[]{0L, 1000L, 500L, 1000L});
                            mChannel.enableVibration(true);
                            mChannel.setShowBadge(true);
                            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                            mChannel.setSound(sound, audioAttributes);
                            mChannel.setLightColor(Color.RED);

                            Ncm.createNotificationChannel(mChannel);
                        }

                        Ncm.notify((int) System.currentTimeMillis(), builder.build());
                    }

                    // Text messages are saved with an empty image url even when one was sent.
                    saveNotification(data1, data2, "", PushMessage.notifType, timeStamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Copies the shared fields before this synchronized method returns, because
                    // the next message can overwrite PushMessage before Picasso finishes; the
                    // callback writes them back so showImageNotification sees this message's
                    // values.
                    final String title = PushMessage.title, body = PushMessage.body, imageUrl = PushMessage.imageUrl, payeeName = PushMessage.payeeName,
                            upiId = PushMessage.upiId, amount = PushMessage.amount, notifType = PushMessage.notifType;
                    final long sentTime = PushMessage.sentTime;
                    // Picasso's into(Target) must run on the main thread, while onMessageReceived
                    // runs on a background thread, so the load is posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Target target = new Target() {
                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }

                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    // The target is released first so the set does not grow. The
                                    // fields are then restored and shown under the same lock that
                                    // handleDataMessage takes, so a message arriving in the
                                    // meantime cannot change them halfway.
                                    pendingTargets.remove(this);
                                    synchronized (MyFirebaseMessagingService.this) {
                                        PushMessage.title = title; PushMessage.body = body; PushMessage.imageUrl = imageUrl; PushMessage.sentTime = sentTime;
                                        PushMessage.payeeName = payeeName; PushMessage.upiId = upiId; PushMessage.amount = amount; PushMessage.notifType = notifType;
                                        showImageNotification(MyFirebaseMessagingService.this, bitmap);
                                    }
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                    // A failed load only releases the target, so that message is
                                    // neither shown nor saved.
                                    pendingTargets.remove(this);
                                }
                            };
                            // Added before into() so the target stays strongly held for the whole
                            // load.
                            pendingTargets.add(target);
                            Picasso.get().load(imageUrl).into(target);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true when the title equals one of twelve fixed status titles: RECHARGE SUCCESS gives
     * true, and RECHARGE PENDING or PAYMENT ADDED give false. The title must not be null.
     */
    public static Boolean isNotStatusMessage(String title) {
        Boolean val = false;
        if (title.equals("RECHARGE SUCCESS") || title.equals("RECHARGE FAILED") || title.equals("SOMETHING WENT WRONG") || title.equals("SERVICE NOT AVAILABLE") ||
                title.equals("SYSTEM DOWN") || title.equals("SERVICE DOWN") || title.equals("OPERATOR DEACTIVE") || title.equals("CIRCLE DEACTIVE") || title.equals("TRY LATER") ||
                title.equals("INVALID AMOUNT") || title.equals("LOW BALANCE") || title.equals("CONTACT ADMIN")) {
            val = true;
        }
        return val;
    }

    /**
     * Appends one entry to the JSON array stored under key notif in notif_pref. Each entry holds
     * an id, title, body, formatted date, unread flag, image url, a false is_cashback_shown flag
     * and the type.
     */
    public final void saveNotification(String title, String body, String image_url, String notif_type, long time_stamp) {
        int id = 1;
        JSONArray notificationArray;
        JSONObject notification_object;
        SharedPreferences pref;
        boolean isCashbackShown;
        if (title.equals("PAYMENT ADDED")){
            isCashbackShown = true;
        }else {
            isCashbackShown = false;
        }
        try {
            pref = getSharedPreferences("notif_pref", MODE_PRIVATE);
            if (pref.contains("notif")) {
                String storedNotifications = pref.getString("notif", "");
                notificationArray = new JSONArray(storedNotifications);
                int len = notificationArray.length();
                // At ten entries the oldest is dropped before the new one is added, so a list
                // written only here holds ten entries at most.
                if (len >= 10) {
                    notificationArray.remove(0);
                }
                // The new id is one more than the last entry's id, so a last id of 12 gives 13;
                // ids keep rising after old entries are removed.
                id += notificationArray.getJSONObject(notificationArray.length() - 1).getInt("id");
                notification_object = new JSONObject();
            } else {
                notificationArray = new JSONArray();
                notification_object = new JSONObject();
            }
            notification_object.put("id", id);
            notification_object.put("notif_title", title);
            notification_object.put("notif_body", body);
            Date time_stamp_date = new Date(time_stamp);
            // Twelve-hour clock with an AM/PM marker, in the device's default locale and time
            // zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
            String date = simpleDateFormat.format(time_stamp_date);
            notification_object.put("notif_date", date);
            notification_object.put("is_read", false);
            notification_object.put("image_url", image_url);
            notification_object.put("is_cashback_shown", false);
            notification_object.put("notif_type", notif_type);
            notificationArray.put(notification_object);

            String notifications = notificationArray.toString();
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("notif", notifications);
            // commit writes synchronously, so the entry is stored before a CASHBACK popup carrying
            // its id is sent.
            editor.commit();

            // CASHBACK messages also raise a popup carrying the new entry's id, while the other
            // popups use id 0.
            if (title.equals("CASHBACK")) {
                sendRechargePopup(title, id, body);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the channel id from the app name plus a suffix: RECHARGE SUCCESS and any unlisted
     * title get 1, RECHARGE PENDING gets 2 and RECHARGE FAILED gets 3. A title of CASHBACK
     * therefore maps to the app name followed by " 1".
     */
    public final String getChannelName(String title) {
        String channel_id = "";
        if (title.equals("RECHARGE SUCCESS")) {
            channel_id = getResources().getString(R.string.app_name)+" 1";
        } else if (title.equals("RECHARGE PENDING")) {
            channel_id = getResources().getString(R.string.app_name)+" 2";
        } else if (title.equals("RECHARGE FAILED")) {
            channel_id = getResources().getString(R.string.app_name)+" 3";
        } else {
            channel_id = getResources().getString(R.string.app_name)+" 1";
        }
        return channel_id;
    }

    /**
     * Local broadcast with action RechargePopup, so only receivers registered inside this app's
     * process get it.
     */
    public final void sendRechargePopup(String title, int id, String body) {
        Intent intent = new Intent("RechargePopup");
        intent.putExtra("title", title);
        intent.putExtra("message", body);
        intent.putExtra("id", id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Uses the same action as sendRechargePopup, with id 0. The payment extras are added only when
     * payee, UPI id and amount are all non-empty, so an empty amount sends the title and message
     * alone. None of the three may be null.
     */
    public final void sendPaymentPopup(String title, String body, String payeeName, String upiId, String amount) {
        Intent intent = new Intent("RechargePopup");
        intent.putExtra("title", title);
        intent.putExtra("message", body);
        intent.putExtra("id", 0);
        if (!payeeName.equals("") && !upiId.equals("") && !amount.equals("")){
            intent.putExtra("payee_name", payeeName);
            intent.putExtra("upi_id", upiId);
            intent.putExtra("amount", amount);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
