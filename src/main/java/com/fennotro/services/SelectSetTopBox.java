/*
 * Fetches the set-top boxes for the operator given in the OperatorID extra, lists each box's name
 * and description, and filters them by name. onCreate sends the request; onResult parses the reply
 * into boxes and calls showBoxes. A tap returns the chosen box to the caller in the Name and BoxID
 * extras and closes the screen. Without an OperatorID extra no request is sent, so the list stays
 * empty.
 */
package com.fennotro.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectSetTopBox extends AppCompatActivity implements ResponseListener {

    public SearchView searchView;
    public ListView listView;
    public RelativeLayout emptyView;
    /**
     * Starts empty so that search typed before the reply arrives works on an empty list.
     */
    public ArrayList<SetTopBoxItem> boxes = new ArrayList<>();

    /**
     * Builds a new adapter on every call, both for the full list and for each set of search
     * results.
     */
    public final void showBoxes(ArrayList<SetTopBoxItem> setTopBoxItems) {
        SetTopBoxAdapter adapter = new SetTopBoxAdapter(this, setTopBoxItems);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public final void onResult(String result, boolean flag) {
        if (!flag) {
            // Items parsed before a failure are kept and still shown. For example, if the third
            // element lacks "description", the first two boxes appear.
            boxes = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");
                    String description = jsonObject.getString("description");
                    SetTopBoxItem item = new SetTopBoxItem(id, name, description);
                    boxes.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            showBoxes(boxes);
        }
    }

    /**
     * Holds one box as parsed from the reply.
     */
    public final class SetTopBoxItem {

        public final String boxId;
        public final String boxName;
        public final String description;

        public SetTopBoxItem(String boxId, String boxName, String description) {
            this.boxId = boxId;
            this.boxName = boxName;
            this.description = description;
        }

    }

    public final class SetTopBoxAdapter extends ArrayAdapter<SetTopBoxItem> {

        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<SetTopBoxItem> boxes;

        public SetTopBoxAdapter(Context context, ArrayList<SetTopBoxItem> boxes) {
            super(context, R.layout.set_top_box_view, boxes);
            this.context = context;
            this.layoutResourceId = R.layout.set_top_box_view;
            this.boxes = boxes;
        }

        @NonNull
        @Override
        public final View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Inflates a new view on every call and ignores convertView.
            convertView = LayoutInflater.from(context).inflate(layoutResourceId, null);
            TextView txtName = convertView.findViewById(R.id.tvName);
            TextView txtDescription = convertView.findViewById(R.id.tvDescription);

            SetTopBoxItem item = boxes.get(position);

            txtName.setText(item.boxName);
            txtDescription.setText(item.description);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Intent only carries the result back to the caller; Service is not
                    // started here.
                    Intent i =  new Intent(context, Service.class);
                    i.putExtra("Name", item.boxName);
                    i.putExtra("BoxID", item.boxId);
                    getOuter().setResult(RESULT_OK, i);
                    // Finishing right after setResult returns Name and BoxID to the caller.
                    getOuter().finish();
                }
            });
            ViewUtils.setupItemView(convertView);
            return convertView;
        }
        final SelectSetTopBox getOuter() {
            return SelectSetTopBox.this;
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_set_top_box);
        getSupportActionBar().setTitle(R.string.select_settop_box);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvSetTopBox);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(view -> searchView.onActionViewExpanded());

        Intent intent = getIntent();

        // Without this extra no request is made and showBoxes is not called until the search text
        // changes.
        if (intent.hasExtra("OperatorID")) {
            HashMap<String, String> params = new HashMap<>();
            // The operator id is passed through AppUtils.encrypt before it is sent.
            params.put("operator_id", AppUtils.encrypt(intent.getStringExtra("OperatorID")));

            ApiRequestTask task = new ApiRequestTask(SelectSetTopBox.this, SelectSetTopBox.this, ApiUrls.GET_SET_TOP_BOXES, params, this, true);
            task.send();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive substring match on the box name against the full list; an empty
                // query shows all boxes again.
                if (newText.length() > 0) {
                    ArrayList<SetTopBoxItem> searchResults = new ArrayList<>();
                    for (int i = 0; i < boxes.size(); i++) {
                        SetTopBoxItem item = boxes.get(i);
                        if (item.boxName.toLowerCase().contains(newText.toLowerCase()))
                            searchResults.add(item);
                    }
                    showBoxes(searchResults);
                } else {
                    showBoxes(boxes);
                }
                return false;
            }
        });

    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        // Goes back as if the back button had been pressed, then lets the superclass finish its
        // own handling.
        return super.onSupportNavigateUp();
    }

}
