/*
 * Shows stored notifications in two tabs, informational and promotional, with the tab bar and
 * pager kept in step through listeners. The pager adapter builds each page on demand. It reads the
 * JSON array stored under the "notif" key of the "notif_pref" preferences and sorts every entry
 * into one of two lists by its type. It then hands the list for the requested tab to a
 * NotificationsFragment. Each page build also saves the array back with every entry flagged as
 * read, so opening this screen marks all notifications read.
 */
package com.fennotro;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.DefaultCode;
import com.fennotro.data.Notif;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity2 extends AppCompatActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications2);
        getSupportActionBar().setTitle(R.string.notifications);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        tabLayout.addTab(tabLayout.newTab().setText(R.string.informational));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.promotional));

        // The tab count becomes the pager's page count, so both tabs must be added before this
        // line; tab index 0 is informational and 1 is promotional.
        NotificationsActivity2.NotificationsPagerAdapter adapter = new NotificationsActivity2.NotificationsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Two listeners sync both ways: swiping selects the matching tab, and tapping a tab moves
        // the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up behaves like back and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class NotificationsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public final int pageCount;

        public NotificationsPagerAdapter(FragmentManager fragmentManager, int numOfPages) {
            super(fragmentManager);
            pageCount = numOfPages;
        }

        @Override
        public final int getCount() {
            return pageCount;
        }

        @Override
        public final Fragment getItem(int position) {
            // Both lists are rebuilt from preferences on every call; if the key is absent, both
            // stay empty and the fragment gets an empty list.
            ArrayList<Notif> informationalNotifs = new ArrayList<>();
            ArrayList<Notif> promotionalNotifs = new ArrayList<>();
            final String pref_name = "notif_pref";
            SharedPreferences pref = getSharedPreferences(pref_name, MODE_PRIVATE);
            if(pref.contains("notif")) {
                String notif = pref.getString("notif", "");
                try {
                    JSONArray array = new JSONArray(notif);
                    // Walking from the last index down to 0 reverses the stored order, so entries
                    // appended last appear first.
                    for (int i = array.length() - 1; i >= 0; i--) {
                        JSONObject object = array.getJSONObject(i);
                        String notif_type = object.getString("notif_type");
                        String notif_title = object.getString("notif_title");
                        String notif_body = object.getString("notif_body");
                        String notif_time = object.getString("notif_date");
                        // The read and cashback flag values are discarded, but getBoolean still
                        // throws if either key is missing or not a boolean, which ends the whole
                        // parse at that entry.
                        object.getBoolean("is_read");
                        String image_url = object.getString("image_url");
                        object.getBoolean("is_cashback_shown");

                        Date date;
                        // Stays empty when the stored time does not match the input pattern, so
                        // the notification keeps a blank date instead of being dropped.
                        String new_date = "";
                        try {
                            // Reparses a day/month/year time with seconds and an AM/PM marker into
                            // a form with an abbreviated month name and no seconds.
                            date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").parse(notif_time);
                            new_date = new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        Notif not = new Notif(new_date, notif_title, notif_body, image_url, notif_type);

                        // Only the DefaultCode.DEFAULT_CODE type goes to the promotional tab;
                        // every other type, unknown ones included, is informational.
                        if(notif_type.equals(DefaultCode.DEFAULT_CODE.toString())) {
                            promotionalNotifs.add(not);
                        } else {
                            informationalNotifs.add(not);
                        }
                    }

                    // Reached only if every entry parsed; an earlier JSONException skips the
                    // write-back and leaves the stored flags unchanged.
                    JSONArray newArray = new JSONArray();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        object.put("is_read", true);
                        newArray.put(object);
                    }

                    notif = newArray.toString();

                    SharedPreferences.Editor editor = getSharedPreferences(pref_name, MODE_PRIVATE).edit();
                    editor.putString("notif", notif);
                    // commit writes synchronously, so the read flags are saved before the fragment
                    // is returned.
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Fragment fragment;
            Bundle bundle;

            bundle = new Bundle();
            // Position 0 gets the informational list; any other position gets the promotional one.
            if(position == 0) {
                bundle.putSerializable("notifList", informationalNotifs);
            } else {
                bundle.putSerializable("notifList", promotionalNotifs);
            }

            fragment = new NotificationsFragment();
            fragment.setArguments(bundle);

            return fragment;
        }
    }
}
