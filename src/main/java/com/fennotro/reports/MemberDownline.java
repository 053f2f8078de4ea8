/*
 * Lets the user look up members through a floating search box, and shows a downline list behind a
 * shimmer placeholder until the list arrives. Typing reaches the static search method, which posts
 * the encrypted text to the member search endpoint with this activity as listener. onResult turns
 * the JSON reply into MemberFilter suggestions. A separate path, onListLoaded, receives rows as
 * maps and binds them through MemberDownlineAdapter, swapping the shimmer for the list.
 * MemberFilter serves as both the suggestion model and a Serializable value.
 */
package com.fennotro.reports;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultListener;
import com.fennotro.ecommerce.data.SearchFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public class MemberDownline extends AppCompatActivity implements ResponseListener, ResultListener {

    public FloatingSearchView searchView;
    public ListView downlineList;
    public MemberFilter selectedMember;

    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Static and given the activity explicitly, so it can be called from the listener objects.
     * Input shorter than three characters returns at once, leaving earlier suggestions and the
     * progress state as they were.
     */
    public static void search(MemberDownline activity, String text) {
        // Suggestions are only requested once at least three characters are typed
        if (text.length() >= 3) {
            // This progress indicator is hidden again in onResult, which hides it for both success
            // and error replies.
            activity.searchView.showProgress();
            HashMap<String, String> hashMap = new HashMap<>();
            // The query goes out encrypted under the key "string"; the reply is handled by this
            // activity's onResult.
            hashMap.put("string", AppUtils.encrypt(text));
            ApiRequestTask task = new ApiRequestTask(activity, activity, ApiUrls.SEARCH_MEMBER, hashMap, activity, false);
            task.send();
        }
    }

    /**
     * On an error reply the current suggestions stay unchanged; only the progress indicator is
     * hidden.
     */
    @Override
    public final void onResult(String response, boolean isError) {
        if (!isError) {
            ArrayList<MemberDownline.MemberFilter> searchList = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                // getString throws on a missing key and JSONArray/getJSONObject throw on malformed
                // input. The catch then ends the loop, and the entries already built are still
                // swapped in.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String id = jsonObject.getString("customer_id");
                    String firstName = jsonObject.getString("first_name");
                    String lastName = jsonObject.getString("last_name");
                    // For example, first_name "F", last_name "L" and customer_display_id "D1" give
                    // the name "F L" and the suggestion body "F L (D1)".
                    String name = firstName + " " + lastName;
                    String displayId = jsonObject.getString("customer_display_id");
                    searchList.add(new MemberDownline.MemberFilter(id, name, displayId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Swapping replaces the whole suggestion list, so a reply with an empty array clears
            // earlier suggestions.
            searchView.swapSuggestions(searchList);
        }
        searchView.hideProgress();
    }

    /**
     * getBody and toString build the same "name (display_id)" text, so the suggestion row and any
     * string use of the object read alike.
     */
    public static class MemberFilter implements Serializable, SearchSuggestion {

        private String id;
        private String name;
        private String display_id;

        @Override
        public String getBody() {
            return name + " (" + display_id + ")";
        }

        @Override
        public String toString() {
            return name + " (" + display_id + ")";
        }

        public MemberFilter(String id, String name, String display_id) {
            this.id = id;
            this.name = name;
            this.display_id = display_id;
        }

        /**
         * The parcel form carries only one string, the combined body text. The object read back
         * gets that text as its name, and both id and display_id become empty strings.
         */
        public MemberFilter(Parcel parcel) {
            this("", parcel.readString(), "");
        }

        public static final Parcelable.Creator<MemberFilter> CREATOR = new Parcelable.Creator<MemberFilter>() {
            @Override
            public MemberFilter createFromParcel(Parcel in) {
                return new MemberFilter(in);
            }

            @Override
            public MemberFilter[] newArray(int size) {
                return new MemberFilter[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the single string that the Parcel constructor reads back, in the same "name
            // (display_id)" form as getBody.
            dest.writeString(name + " (" + display_id + ")");
        }

        public String getDisplay_id() {
            return display_id;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setDisplay_id(String display_id) {
            this.display_id = display_id;
        }

        public void setId(String id) {
            this.id = id;
        }
        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * The list starts hidden and the shimmer shown; they swap only in onListLoaded. The search box
     * takes focus at once, and query, search and home-button events go to listener objects built
     * with this activity.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_downline);

        downlineList = findViewById(R.id.lvMembers);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        searchView = findViewById(R.id.floating_search_view);

        downlineList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        searchView.setSearchFocused(true);

        searchView.setOnQueryChangeListener(new MemberDownlineSearchListener(this));
        searchView.setOnSearchListener(new MemberDownlineSuggestionListener(this));
        searchView.setOnHomeActionClickListener(new DownlineHomeClickListener(this));
    }

    /**
     * Receives the list for the ResultListener interface. It shows the list, hides the shimmer and
     * binds a new adapter over the given maps. The empty view is set so a list with no rows shows
     * the empty layout instead.
     */
    @Override
    public final void onListLoaded(ArrayList<HashMap<String, String>> list) {
        downlineList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);

        MemberDownlineAdapter adapter = new MemberDownlineAdapter(this, list);
        downlineList.setAdapter(adapter);
        downlineList.setEmptyView(emptyView);
    }

    /**
     * Binds each map in items to one row of the downline_view layout; items is the same list the
     * ArrayAdapter superclass holds.
     */
    public final class MemberDownlineAdapter extends ArrayAdapter<HashMap<String, String>> {
        public final Context context;
        public final ArrayList<HashMap<String, String>> items;
        public final int layoutId;

        public MemberDownlineAdapter(Context context, ArrayList<HashMap<String, String>> objects) {
            super(context, R.layout.downline_view, objects);
            this.context = context;
            this.items = objects;
            layoutId = R.layout.downline_view;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(layoutId, null);

            TextView tvName = view.findViewById(R.id.tvMemberName);
            TextView tvDisplayID = view.findViewById(R.id.tvDisplayID);
            LinearLayout layout = view.findViewById(R.id.detailsLayout);

            // Each row reads only the first_name, last_name and customer_display_id keys of its
            // map. The details section of the row layout is hidden for every row.
            HashMap<String, String> item = items.get(position);
            String firstName = item.get("first_name");
            String lastName = item.get("last_name");

            tvName.setText(firstName + " " + lastName);
            tvDisplayID.setText(item.get("customer_display_id"));
            layout.setVisibility(View.GONE);

            return view;
        }
    }
}
