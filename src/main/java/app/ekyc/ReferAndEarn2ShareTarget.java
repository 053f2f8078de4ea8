/*
 * Receives the banner bitmap loaded by Picasso and shares it through the system chooser. The
 * shared text joins the activity's referral message, the trimmed referral code and shareText. The
 * text extras are set first, then the bitmap is saved as a PNG in the external Pictures folder and
 * attached through a FileProvider URI. If saving fails, the share opens with text only. A failed
 * load shows a toast.
 */
package app.ekyc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.profile.ReferAndEarn2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ReferAndEarn2ShareTarget implements Target {

    /**
     * Supplies the strings, the message, the code view and the save folder, and starts the
     * chooser.
     */
    public final ReferAndEarn2 activity;

    /**
     * Appended last in the body. ReferAndEarn2LinkCallback passes the short dynamic link here.
     */
    public final String shareText;

    public ReferAndEarn2ShareTarget(ReferAndEarn2 activity, String shareText) {
        this.activity = activity;
        this.shareText = shareText;
    }

    // Shares the loaded banner image together with the referral text and code.
    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
        // With message M, code ABC and link L, the body is M, a blank line, REFERRAL CODE: ABC, a
        // blank line, then L. The trim removes the leading newline.
        String body = "\n" + activity.referMessageText + "\n\n";
        body += "REFERRAL CODE: " + activity.referCode.getText().toString().trim() + "\n\n";
        body += shareText;
        body = body.trim();
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, body);

        // Stays null if saving throws, so the stream extra is then null.
        Uri imageUri = null;
        try {
            File saveFolder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            //Create save file and sharing media
            File saveFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png", saveFolder);
            FileOutputStream out = new FileOutputStream(saveFile);
            // The quality argument is ignored for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The authority must match a declared FileProvider authority, which is the package
            // name plus .fileprovider.
            imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", saveFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Grants the receiving app permission to read the image's content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, "Share using"));
    }

    // The banner image could not be loaded.
    @Override
    public final void onBitmapFailed(Exception e, Drawable errorDrawable) {
        AppUtils.showToast(activity, activity.getResources().getString(R.string.failed_to_fetch_image));
    }

    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable) {}
}
