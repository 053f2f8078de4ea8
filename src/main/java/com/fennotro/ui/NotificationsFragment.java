/*
 * Shows the saved notifications and marks them read. The view reads a JSON array from the
 * notif_pref preferences and builds Notif rows for the list adapter, last stored entry first. It
 * then rewrites the array with every is_read set to true and asks HomeActivity to refresh its
 * notification badge. Once the activity exists, it locks the HomeActivity drawer.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.fennotro.HomeActivity;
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

public class NotificationsFragment extends Fragment {

    public ListView notificationsList;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        notificationsList = view.findViewById(R.id.lvNotifications);
        RelativeLayout emptyLayout = view.findViewById(R.id.empty_view);
        // The empty layout shows when the adapter has no rows, and also when no adapter is ever
        // set because the key is absent or parsing failed.
        notificationsList.setEmptyView(emptyLayout);

        ArrayList<Notif> notif = new ArrayList<>();
        SharedPreferences notifPref = requireContext().getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        if (notifPref.contains("notif")) {
            String notifList = notifPref.getString("notif", "");
            try {
                JSONArray arr = new JSONArray(notifList);
                // Counts down from the last element, so the entry stored last appears at the top
                // of the list.
                for (int i = arr.length() - 1; i >= 0; i--) {
                    JSONObject obj = arr.getJSONObject(i);
                    // getString and getBoolean throw JSONException on a missing key, which aborts
                    // the whole block: no adapter is set and no read flags are written back.
                    String notifTitle = obj.getString("notif_title");
                    String notifBody = obj.getString("notif_body");
                    String notifDate = obj.getString("notif_date");
                    boolean isRead = obj.getBoolean("is_read");
                    String imageLink = obj.getString("image_url");
                    boolean isCashbackShown = obj.getBoolean("is_cashback_shown");

                    String date = "";
                    try {
                        // Turns dd/MM/yyyy hh:mm:ss aa into dd MMM yyyy hh:mm aa, dropping the
                        // seconds and spelling out the month, in the default locale. An unparsable
                        // date leaves the shown date empty.
                        SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        Date d_date = fullDateFormat.parse(notifDate);
                        SimpleDateFormat reqDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
                        date = reqDateFormat.format(d_date);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                    notif.add(new Notif(date, notifTitle, notifBody, imageLink, ""));
                }
                NotificationAdapter adapter = new NotificationAdapter(requireContext(), notif);
                notificationsList.setAdapter(adapter);

                JSONArray updatedNotifList = new JSONArray();
                // Walks the array in its stored order, so the saved list keeps its order and only
                // the read flag changes.
                for(int i = 0 ; i < arr.length() ; i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    obj.put("is_read", true);
                    updatedNotifList.put(obj);
                }

                String updatedList = updatedNotifList.toString();
                SharedPreferences.Editor editor = notifPref.edit();
                editor.putString("notif", updatedList);
                // commit writes synchronously, so the updated flags are stored before the badge
                // refresh below runs.
                editor.commit();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        ((HomeActivity) requireActivity()).updateNotificationBadge();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
