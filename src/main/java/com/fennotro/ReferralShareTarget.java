/*
 * Receives the referral image from Picasso and saves it as a PNG in the app's external pictures
 * folder. It then opens a share chooser carrying that image, the header text and the link. If the
 * image fails to load, only a toast is shown.
 */
package com.fennotro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.fennotro.data.TextFormat;
import androidx.core.content.FileProvider;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ReferralShareTarget implements Target {

    public final HomeActivity activity;
    public final String header;
    /**
     * Holds the short link text that ReferralLinkCallback passes in; it is placed after the header
     * in the share message.
     */
    public final String footer;

    public ReferralShareTarget(HomeActivity activity, String header, String footer) {
        this.activity = activity;
        this.header = header;
        this.footer = footer;
    }

    @Override
    public final void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom from) {
        Uri bmpUri;
        // Write the image to a temporary file so it can be attached to the share intent.
        try {
            // This is an app-specific directory, so the app needs no storage permission to write
            // to it.
            File picturesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The prefix is the current time in milliseconds, which is longer than the three
            // characters createTempFile requires; the random part it adds keeps file names unique.
            File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png", picturesDir);
            FileOutputStream out = new FileOutputStream(file);
            // The quality value 100 is ignored for PNG, since PNG is lossless.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The authority is the package name plus ".fileprovider"; it must equal the provider
            // authority declared in the manifest, or getUriForFile throws.
            bmpUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
            // After a write error the share chooser still opens, but the stream extra is null.
            bmpUri = null;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
        // The message is built from the header and the footer through TextFormat and then trimmed,
        // which drops leading and trailing whitespace.
        String finalContent = TextFormat.startBuilder(TextFormat.appendBoth(new StringBuilder("\n"), header, "\n\n"))
                .append(footer).toString().trim();
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, finalContent);
        share.putExtra(Intent.EXTRA_STREAM, bmpUri);
        // This flag lets the chosen app read the content URI without storage access of its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, "Share using"));
    }

    @Override
    public final void onBitmapFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
        // Shown when Picasso cannot load the image; no share chooser opens in that case.
        AppUtils.showToast(activity, activity.getResources().getString(R.string.failed_to_fetch_image));
    }

    /**
     * No placeholder is shown while the image loads, so this is left empty.
     */
    @Override
    public final void onPrepareLoad(android.graphics.drawable.Drawable placeHolderDrawable) {


    }
}
