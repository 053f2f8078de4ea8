/*
 * Compares the installed app version with the version text scraped from the app's Google Play
 * listing, and offers an update when they differ. doInBackground runs on a worker thread, fetches
 * and parses the page with Jsoup, and records the outcome in lastFetchedVersion and
 * fetchSucceeded. onPostExecute then runs on the UI thread and reads those fields. On success it
 * compares the versions and shows a dialog on the host activity.
 */
package com.fennotro.data;

import dialogmodel.DialogButton;
import dialog.ConfirmDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.fennotro.FinishHomeListener;
import com.fennotro.HomeActivity;
import com.fennotro.UpdateNowListener;
import com.fennotro.bvmpe.R;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public final class UpdateChecker extends AsyncTask {
    public final Context context;
    /**
     * Must be a HomeActivity, since onPostExecute casts it to one to show the dialog.
     */
    public final UpdateHost host;

    public String latestVersion = "";
    public boolean updateAvailable;
    public String lastFetchedVersion;
    public boolean fetchSucceeded;

    public UpdateChecker(Context context, UpdateHost host) {
        lastFetchedVersion = "";
        this.context = context;
        this.host = host;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    public final Object doInBackground(Object... params) {
        try {
            // fetchSucceeded is true only when the network check passes and the whole fetch and
            // parse complete; each catch below sets it back to false.
            fetchSucceeded = false;
            if (DeviceChecks.isNetworkConnected(context)) {
                fetchSucceeded = true;
                // The app's Play Store page.
                org.jsoup.Connection connection = org.jsoup.Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getPackageName());
                connection.timeout(60000);
                Document document = connection.get();
                // read the version text from the fetched page
                Elements playstoreVersion = document.select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)");
                // If the selector matches nothing, first() returns null, and the resulting
                // exception lands in the catch, marking the fetch as failed.
                lastFetchedVersion = playstoreVersion.first().text();

            }
        } catch (Exception e) {
            e.printStackTrace();
            fetchSucceeded = false;
        } catch (Throwable e) {
            fetchSucceeded = false;
        }
        // Offline, this is still the empty string set in the constructor; onPostExecute uses the
        // value only when fetchSucceeded is true.
        return lastFetchedVersion;
    }

    @Override
    public final void onPostExecute(Object result) {

        if (fetchSucceeded) {
            latestVersion = (String) result;
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String currentVersion = packageInfo.versionName;
            // Any difference counts as an update, not only a newer version. For example, an
            // installed 2.1 against a listed 2.0 still shows the dialog; only a case-insensitive
            // exact match suppresses it.
            if (currentVersion.equalsIgnoreCase(latestVersion)) updateAvailable = false;
            else updateAvailable = true;

            HomeActivity activity = (HomeActivity) host;
            //Showing pop up to update only if update is available
            if (updateAvailable) {
                new ConfirmDialog(activity, activity.getResources().getString(R.string.app_name), activity.getResources().getString(R.string.app_update_available), false, new DialogButton(activity.getResources().getString(R.string.update_now), R.drawable.ic_baseline_exit_to_app_24, new UpdateNowListener(activity)), new DialogButton(activity.getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new FinishHomeListener(activity))).show();
            }
        }
    }
}
