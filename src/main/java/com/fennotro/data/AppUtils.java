/*
 * Static helpers shared across the app's screens, plus the process-wide login state they read and
 * reset. Credentials and other strings go through AES-CBC in encrypt and decrypt with a random IV
 * stored in front of the ciphertext, and the results are kept in private SharedPreferences files.
 * logout clears that state, clears eight preference files and restarts the app. The remaining
 * helpers load images with Glide, read document URIs, validate Indian ID formats, show result
 * dialogs with sounds, and format TextViews with HTML and clickable spans.
 */
package com.fennotro.data;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.anupkumarpanwar.scratchview.ScratchView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSUploadDocuments;
import com.razorpay.Checkout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the fields are mutable, so any screen can change the state another
 * screen reads; logout resets most of these fields to their initial values.
 */
public final class AppUtils {

    /**
     * Starts empty and is set back to "" by logout; nothing in this class fills it.
     */
    public static String authToken = "";
    public static String sessionKey = "";
    /**
     * Replaced by a fresh User on logout rather than cleared in place, so old references still see
     * the previous user.
     */
    public static User currentUser = new User();
    public static ArrayList<NewsPanel> newsPanels = new ArrayList<>();
    public static String deviceToken = "";
    /** The logged-in user's details as JSON text (userToJson), kept by saveUserDetails. */
    public static String userDetails = "";
    /** A text field's default text (Dispute reads it; nothing sets it). */
    public static String defaultText = "";

    /**
     * Shows the success toast before saving, then stores both values encrypted under "username"
     * and "password" with flags for the encrypted form and a new login. commit() writes
     * synchronously, so the values are on disk before the method returns. If encrypt fails, what
     * gets stored is whatever AesKey holds for null.
     */
    public static void saveLoginCredentials(Context context, String username, String password) {
        AppUtils.showToast(context, context.getResources().getString(R.string.login_successful));
        SharedPreferences sp = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString("username", AppUtils.encrypt(username));
        Ed.putString("password", AppUtils.encrypt(password));
        Ed.putBoolean("encrypted", true);
        Ed.putBoolean("is_new", true);
        Ed.commit();
    }
    /**
     * Clears Razorpay's stored checkout data, resets the static session fields and clears eight
     * preference files. It then starts the launcher activity as a new task and kills the process,
     * so no code after it runs and every static field starts over. "language_pref" is not among
     * the cleared files, so the chosen language survives logout; userDetails is also not reset
     * here.
     */
    public static void logout(Context context) {
        Checkout.clearUserData(context);
        AppUtils.authToken = "";
        AppUtils.sessionKey = "";
        AppUtils.currentUser = new User();
        AppUtils.newsPanels = new ArrayList<>();
        AppUtils.deviceToken = "";
        SharedPreferences sp1 = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp1.edit(); //0 - for private mode
        Ed.clear();
        Ed.commit();

        SharedPreferences sp2 = context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        Ed = sp2.edit(); //0 - for private mode
        Ed.clear();
        Ed.commit();

        SharedPreferences sp3 = context.getSharedPreferences("image_pref", Context.MODE_PRIVATE);
        Ed = sp3.edit(); //0 - for private mode
        Ed.clear();
        Ed.commit();

        SharedPreferences sp4 = context.getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
        Ed = sp4.edit(); //0 - for private mode
        Ed.clear();
        Ed.commit();

        SharedPreferences sp5 = context.getSharedPreferences("fingerprint_pref", Context.MODE_PRIVATE);
        Ed = sp5.edit(); //0 - for private mode
        Ed.clear();
        Ed.commit();

        SharedPreferences sp6 = context.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        Ed = sp6.edit(); //0 - for private mode
        Ed.clear();
        Ed.commit();

        SharedPreferences sp7 = context.getSharedPreferences("login_pin_pref", Context.MODE_PRIVATE);
        Ed = sp7.edit(); //0 - for private mode
        Ed.clear();
        Ed.commit();

        SharedPreferences sp8 = context.getSharedPreferences("ift_pin_pref", Context.MODE_PRIVATE);
        Ed = sp8.edit(); //0 - for private mode
        Ed.clear();
        Ed.commit();

        // makeRestartActivityTask clears the existing task stack before the launch activity
        // starts. The activity is started before System.exit so the restart request is already
        // queued when the process ends.
        Intent mStartActivity = Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
        context.startActivity(mStartActivity);
        System.exit(0);
    }
    /**
     * Compresses losslessly to PNG; the quality value 100 has no effect for PNG. A null bitmap
     * gives null rather than an empty array.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        byte[] data = null;
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            data = stream.toByteArray();
        }
        return data;
    }
    /**
     * Returns null for null input, and also when BitmapFactory cannot decode the bytes.
     */
    public static Bitmap bytesToBitmap(byte[] data) {
        if (data != null) {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
            return null;
        }
    }

    /**
     * Output layout after Base64 is the IV bytes followed by the AES-CBC ciphertext with PKCS5
     * padding. decrypt reads the IV from the first 16 bytes, so both methods must use the same key
     * and layout. Any failure, including an invalid key length, is caught and the method returns
     * the value of an AesKey built from null.
     */
    public static String encrypt(String input) {
        AesKey key = null;
        String password = AppConstants.secretKey;
        try {
            if (!AesKey.isValidKeyLength(password)) {
                throw new Exception("Secret key's length must be 128, 192 or 256 bits");
            }

            // Eight random bytes are turned into hex text and that text's bytes serve as the IV.
            // AES needs a 16-byte IV, which holds only if toHex yields two characters per byte, so
            // 8 bytes become 16 ASCII bytes.
            SecureRandom rand = new SecureRandom();
            byte[] bytes = new byte[8];
            rand.nextBytes(bytes);

            byte[] ivHexBytes = AesKey.toHex(bytes).getBytes("UTF-8");
            IvParameterSpec iv = new IvParameterSpec(ivHexBytes);
            SecretKeySpec skeySpec = new SecretKeySpec(password.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            byte[] encrypted = cipher.doFinal(input.getBytes("UTF-8"));

            // The IV goes first so decrypt can split it off at offset 16. For example, a 5-byte
            // input pads to one 16-byte block, giving 32 bytes before Base64.
            ByteBuffer byteBuffer = ByteBuffer.allocate(ivHexBytes.length + encrypted.length);
            byteBuffer.put(ivHexBytes);
            byteBuffer.put(encrypted);
            byte[] encryptedIvTextBytes = byteBuffer.array();

            // Base64.DEFAULT inserts line breaks in long output; decrypt also decodes with
            // DEFAULT, so the two match.
            String encryptedString = Base64.encodeToString(encryptedIvTextBytes, Base64.DEFAULT);
            key = new AesKey(encryptedString);
        } catch (Throwable t) {
            t.printStackTrace();
            t.getMessage();
            key = new AesKey(null);
        }

        return key.value;
    }

    /** The name most request screens use for encrypt(). */
    public static String encode(String input) {
        return encrypt(input);
    }

    /**
     * Reverses encrypt: Base64-decode, take bytes 0 to 15 as the IV and decrypt the rest with the
     * same key. Input shorter than 16 bytes, a wrong key or bad padding throws inside the try, and
     * the method then returns the value of an AesKey built from null.
     */
    public static String decrypt(String text) {
        AesKey key = null;
        String password = AppConstants.secretKey;
        try {
            if (!AesKey.isValidKeyLength(password)) {
                throw new Exception("Secret key's length must be 128, 192 or 256 bits");
            }

            byte[] encryptedIvTextBytes = Base64.decode(text, Base64.DEFAULT);

            IvParameterSpec iv = new IvParameterSpec(encryptedIvTextBytes, 0, 16);
            SecretKeySpec skeySpec = new SecretKeySpec(password.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] decrypted = cipher.doFinal(encryptedIvTextBytes, 16, encryptedIvTextBytes.length - 16);

            // Builds the string with the platform default charset, while encrypt encoded the input
            // as UTF-8.
            String decryptedString = new String(decrypted);
            AesKey.toHex(iv.getIV());
            key = new AesKey(decryptedString);
        } catch (Throwable t) {
            t.printStackTrace();
            key = new AesKey(null);
            t.getMessage();
        }

        return key.value;
    }

    /**
     * Reads only the single top task and compares its package with the app's fixed package name.
     * Any exception, such as an empty task list, leaves the result false.
     */
    public static boolean isAppInForeground(Context context) {
        Boolean isInForeground = false;

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
            isInForeground = componentInfo.getPackageName().equals("com.fennotro.bvmpe");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isInForeground;
    }
    /**
     * The image name is appended to AppConstants.appImageBaseUrl, and Glide caches both source and
     * transformed images on disk. An empty name shows the placeholder directly. A null name makes
     * equals throw, which is caught, so the view is left unchanged.
     */
    public static void loadAppImage(Context context, ImageView imageView, String image) {
        try {
            if (!image.equals("")) {
                image = AppConstants.appImageBaseUrl+image;

                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

                Glide.with(context)
                        .load(image)
                        .placeholder(R.drawable.background_7)
                        .apply(options)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.background_7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Another name for loadAppImage with the same base URL and placeholder.
     */
    public static void loadImage(Context context, ImageView imageView, String image) {
        loadAppImage(context, imageView, image);
    }
    /**
     * Same flow as loadAppImage, but the base URL is ApiUrls.bannerImageBaseUrl.
     */
    public static void loadBannerImage(Context context, ImageView imageView, String image) {
        try {
            if (!image.equals("")) {
                image = ApiUrls.bannerImageBaseUrl+image;

                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

                Glide.with(context)
                        .load(image)
                        .placeholder(R.drawable.background_7)
                        .apply(options)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.background_7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the string as a complete URL with no base prefix, using a gray placeholder for both
     * the loading and empty cases.
     */
    public static void loadDirectImage(Context context, ImageView imageView, String image) {
        try {
            if (!image.equals("")) {
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

                Glide.with(context)
                        .load(image)
                        .placeholder(R.drawable.gray_background)
                        .apply(options)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.gray_background);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefixes ApiUrls.thumbnailBaseUrl and uses the generic image placeholder.
     */
    public static void loadThumbnailImage(Context context, ImageView imageView, String image) {
        try {
            if (!image.equals("")) {
                image = ApiUrls.thumbnailBaseUrl+image;

                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

                Glide.with(context)
                        .load(image)
                        .placeholder(R.drawable.ic_image_placeholder)
                        .apply(options)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.ic_image_placeholder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * content: URIs ask the ContentResolver for the type. Other URIs take the extension from the
     * URI text, lowercased, so "scan.PDF" maps like "scan.pdf". The constant is the receiver of
     * equals, so a URI with no scheme takes the extension branch instead of throwing. An unknown
     * extension or any exception gives null.
     */
    public static String getMimeType(TeldevikAEPSUploadDocuments context, Uri uri) {
        String mimeType = null;
        try {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                ContentResolver cr = context.getContentResolver();
                mimeType = cr.getType(uri);
            } else {
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mimeType;
    }

    /**
     * content: URIs turn the resolver's MIME type back into an extension. Other URIs rebuild a
     * file URI from the path so the extension is read from an escaped path. Here getScheme() is
     * the receiver, so a URI with no scheme throws, is caught, and the method returns null.
     */
    public static String getFileExtension(TeldevikAEPSUploadDocuments context, Uri uri) {
        String extension = null;
        try {
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
            } else {
                extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return extension;
    }

    /**
     * try-with-resources closes the stream even when reading fails. If the resolver returns no
     * stream, checkNotNull throws and the method returns null, as it does on any read error. The
     * data is copied in 4096-byte chunks until read returns -1.
     */
    public static byte[] readUriBytes(TeldevikAEPSUploadDocuments context, Uri uri) {
        byte[] data = null;
        try (InputStream iStream = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            com.google.android.gms.common.internal.Preconditions.checkNotNull(iStream);
            int bufferSize = 4096;
            byte[] buffer = new byte[bufferSize];
            int len = 0;
            while ((len = iStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            data = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Linear scan that returns the first match's image. It returns null when nothing matches, and
     * throws if an entry's operator_id is null.
     */
    public static Bitmap getOperatorImage(String operatorId, ArrayList<Operator> operators) {
        for (int i = 0; i < operators.size(); i++) {
            Operator operator = operators.get(i);
            if (operator.operator_id.equals(operatorId)) {
                return operator.operator_image;
            }
        }
        return null;
    }

    /**
     * Same scan as getOperatorImage, but it returns the list index, or -1 when absent, and reads
     * the id through the getter.
     */
    public static int indexOfOperator(String operatorId, ArrayList<Operator> operators) {
        for (int i = 0; i < operators.size(); i++) {
            Operator operator = operators.get(i);
            if (operator.getOperator_id().equals(operatorId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same lookup as getOperatorImage for electricity providers.
     */
    public static Bitmap getProviderImage(String operatorId, ArrayList<ElectricityProvider> providers) {
        for (int i = 0; i < providers.size(); i++) {
            ElectricityProvider provider = providers.get(i);
            if (provider.operator_id.equals(operatorId)) {
                return provider.operator_image;
            }
        }
        return null;
    }

    /**
     * Index form of getProviderImage, returning -1 when no provider matches.
     */
    public static int indexOfProvider(String operatorId, ArrayList<ElectricityProvider> providers) {
        for (int i = 0; i < providers.size(); i++) {
            ElectricityProvider operator = providers.get(i);
            if (operator.getOperator_id().equals(operatorId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The code is lowercased, so "HI" becomes "hi". The configuration is applied twice, once
     * through setLocale and once through the deprecated locale field, each followed by
     * updateConfiguration. It affects only this activity's Resources, so views already inflated
     * keep their old strings until they are rebuilt.
     */
    public static void setLocale(androidx.appcompat.app.AppCompatActivity activity, String languageCode) {
        try {
            Resources resources = activity.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();

            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(new Locale(languageCode.toLowerCase()));
            resources.updateConfiguration(configuration, displayMetrics);

            configuration.locale = new Locale(languageCode.toLowerCase());
            resources.updateConfiguration(configuration, displayMetrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns "en" when no language has been saved.
     */
    public static String getLanguageCode(Context context) {
        String languageCode = "en";

        SharedPreferences sp = context.getSharedPreferences("language_pref", Context.MODE_PRIVATE);
        if (sp.contains("language_code")) {
            languageCode = sp.getString("language_code", "en");
        }

        return languageCode;
    }

    public static Uri getNotificationSoundUri(Context context, String title) {
        if (title.equals("RECHARGE SUCCESS")) {
            return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.success_notification);
        } else if (title.equals("RECHARGE PENDING")) {
            return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.pending_notification);
        } else if (title.equals("RECHARGE FAILED")) {
            return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.failed_notification);
        } else {
            return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.success_notification);
        }
    }

    /**
     * On a JSON error, status keeps "0" and message keeps "", or only the fields read before the
     * error are kept. The status then picks success, failure or, for anything else, the pending
     * style.
     */
    public static void showRechargeStatus(String res, Context context, Activity activity) {
        String status = "0";
        String message = "";

        try {
            JSONObject jsonObject = new JSONObject(res);
            status = jsonObject.getString("status");
            message = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A separate final copy is needed because status is reassigned above and the OK listener
        // can capture only an effectively final variable.
        String finalStatus = status;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Not cancelable, so back and outside taps do nothing and only the OK button closes the
        // dialog.
        alertDialogBuilder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.popup_view, null);

        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        ImageView ivImage = dialogView.findViewById(R.id.ivImage);
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        Button btnOK = dialogView.findViewById(R.id.btnOk);

        if (status.equals(ResultCodes.resultSuccess.toString())) {
            tvTitle.setTextColor(context.getResources().getColor(R.color.green));
            ivImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
            tvTitle.setText("RECHARGE SUCCESS");
        } else if (status.equals(ResultCodes.resultFailure.toString())) {
            tvTitle.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            ivImage.setImageResource(R.drawable.ic_baseline_error_red_24);
            tvTitle.setText("RECHARGE FAILED");
        } else {
            tvTitle.setTextColor(context.getResources().getColor(R.color.yellow));
            ivImage.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
            tvTitle.setText("RECHARGE PENDING");
        }

        tvMessage.setText(message);

        alertDialogBuilder.setView(dialogView);

        AlertDialog dialog = alertDialogBuilder.create();
        // A transparent window background lets the popup layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The sound is chosen from the title text set above, so the three title strings and
        // getNotificationSoundUri must stay in step.
        Uri soundUri = AppUtils.getNotificationSoundUri(context, tvTitle.getText().toString());
        Ringtone r = RingtoneManager.getRingtone(context, soundUri);
        r.play();

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Only a success closes the calling activity; on failure or pending, the user
                // stays on the screen.
                if (finalStatus.equals(ResultCodes.resultSuccess.toString())) {
                    activity.finish();
                }
            }
        });
    }
    /**
     * Always uses the long duration.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
    /**
     * Another name for showToast.
     */
    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }
    /**
     * On API 24 and later it goes through TextFormat.fromHtml; older versions use the one-argument
     * Html.fromHtml.
     */
    public static Spanned toSpannedHtml(String message) {
        Spanned htmlMessage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlMessage = TextFormat.fromHtml(message);
        } else {
            htmlMessage = Html.fromHtml(message);
        }
        return htmlMessage;
    }
    /**
     * Shows the scratch-card dialog, then marks the notification with this id as having shown its
     * cashback in the "notif" JSON array in notif_pref. The dialog is built on the activity, while
     * inflation and preferences use context.
     */
    public static void showCashbackDialog(Context context, Activity activity, String title, String message, int id) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.cashback_view, null);

        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        ScratchView scratchView = (ScratchView) dialogView.findViewById(R.id.scratch_view);

        scratchView.setRevealListener(new ScratchView.IRevealListener() {
            @Override
            public void onRevealed(ScratchView revealedView) {
            }

            @Override
            public void onRevealPercentChangedListener(ScratchView revealedView, float percent) {

            }
        });

        tvTitle.setText(title);
        tvMessage.setText(AppUtils.toSpannedHtml(message));

        alertDialogBuilder.setView(dialogView);

        Dialog dialog = alertDialogBuilder.create();
        dialog. getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        SharedPreferences sp = context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        if (sp.contains("notif")) {
            String res =  sp.getString("notif", "");

            try {
                JSONArray jsonArray = new JSONArray(res);
                JSONArray updatedNotifications = new JSONArray();
                // Copies each object into a new array and writes that array back after every
                // element, so the last write holds the full list. An object without an integer
                // "id" makes getInt throw, and the remaining elements are not copied.
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    if(o.getInt("id") == id) {
                        o.put("is_cashback_shown", true);
                    }

                    updatedNotifications.put(o);
                    res = updatedNotifications.toString();
                    SharedPreferences.Editor Ed = sp.edit();
                    Ed.putString("notif", res);
                    Ed.commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null argument throws from matcher. The pattern is compiled again on every call.
     */
    public static Boolean isValidGstin(String gstin) {
        Pattern gstinPattern = Pattern.compile("([0][1-9]|[1-2][0-9]|[3][0-7])([A-Z]{5}[0-9]{4}[A-Z]{1}[1-9A-Z]{1}[zZ]{1}[0-9A-Z]{1})");
        Matcher m = gstinPattern.matcher(gstin);
        // matches() requires the whole string to fit, so surrounding characters are
        // rejected. The shape is a state code from 01 to 37, ten PAN-shaped characters, one of 1-9
        // or A-Z, a Z in either case, and one check character, e.g. "27ABCDE1234F1Z5".
        return m.matches();
    }

    /**
     * Only the first digit is limited to 6 through 9, so "6000000000" passes.
     */
    public static Boolean isValidMobile(String mobile) {
        Pattern mobilePattern = Pattern.compile("[6-9][0-9]{9}");
        Matcher m = mobilePattern.matcher(mobile);
        // matches() requires exactly these ten digits, so longer strings such as
        // "919876543210" fail.
        return m.matches();
    }

    public static Boolean isValidPan(String pan) {
        // Uppercase only, so "abcde1234f" fails. matches() rejects longer strings that contain
        // a match.
        Pattern panPattern = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]{1}");
        Matcher m = panPattern.matcher(pan);
        return m.matches();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which maps to false.
     * Any other exception also returns false.
     */
    public static Boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /** The user's details under the keys of the server's customer_details reply. */
    public static String userToJson(User user) {
        JSONObject json = new JSONObject();
        try {
            json.put("customer_display_id", user.getId());
            json.put("first_name", user.getFname());
            json.put("last_name", user.getLname());
            json.put("mobile", user.getMobile());
            json.put("customer_type", user.getType());
            json.put("email", user.getEmail());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Only sets the static field in memory; nothing here writes it to preferences.
     */
    public static void saveUserDetails(String details) {
        userDetails = details;
    }

    /**
     * The ID's two-letter prefix selects the type, for example "RT10234" gives "RT". IDs with none
     * of the listed prefixes give "all", and a null ID throws.
     */
    public static String getUserType(User user) {
        String userType = "all";
        if (user.getId().startsWith("MA")) {
            userType = "MA";
        } else if (user.getId().startsWith("MD")) {
            userType = "MD";
        } else if (user.getId().startsWith("DT")) {
            userType = "DT";
        } else if (user.getId().startsWith("RT")) {
            userType = "RT";
        } else if (user.getId().startsWith("CT")) {
            userType = "CT";
        } else if (user.getId().startsWith("PT")) {
            userType = "PT";
        } else if (user.getId().startsWith("WL")) {
            userType = "WL";
        } else if (user.getId().startsWith("AU")) {
            userType = "AU";
        }

        return userType;
    }

    /**
     * Subscription is asynchronous, so the method returns before Firebase completes it, and the
     * listener reports nothing back to the caller.
     */
    public static void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                task.isSuccessful();
            }
        });
    }

    /**
     * The market: URI opens a store app's page for this package. If no installed app handles it,
     * the ActivityNotFoundException is caught and nothing opens.
     */
    public static void openPlayStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fennotro.bvmpe")));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a red asterisk (&#42; in HTML) to the trimmed label, so "Name " becomes "Name*". The
     * label text is also parsed as HTML, so markup characters in it are interpreted. toString
     * drops earlier styling, so a second call adds a second asterisk.
     */
    public static void markRequiredLabel(TextView textView) {
        String label = textView.getText().toString().trim() + "<font color='#cc0000'>&#42;</font>";

        Spanned spannedText;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannedText = TextFormat.fromHtml(label);
        } else {
            spannedText = Html.fromHtml(label);
        }
        textView.setText(spannedText);
    }

    public static void setClickableLinks(TextView textView, Pair<String, View.OnClickListener>[] linkDatas) {
        try {
            Spannable spannableString = new SpannableString(textView.getText());
            for(Pair<String, View.OnClickListener> data : linkDatas){
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ds.linkColor);    // you can use custom color
                        ds.setUnderlineText(true);
                    }
                    @Override
                    public void onClick(View widget) {
                        // Resetting the selection to 0 clears the highlight LinkMovementMethod
                        // leaves on the tapped span before the pair's own listener runs.
                        Selection.setSelection((Spannable) ((TextView)widget).getText(), 0);
                        widget.invalidate();
                        data.second.onClick(widget);
                    }
                };

                int clickableStartIndex = textView.getText().toString().indexOf(data.first);
                int clickableEndIndex = clickableStartIndex + data.first.length();

                spannableString.setSpan(clickableSpan, clickableStartIndex, clickableEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            new LinkMovementMethod();
            // A ClickableSpan gets taps only when the TextView uses LinkMovementMethod. The text
            // is set as SPANNABLE so onClick can cast getText() to Spannable.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spannableString, TextView.BufferType.SPANNABLE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
