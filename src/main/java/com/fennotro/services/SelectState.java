/*
 * Fetches a list of states from the server, lets the user filter it by name, and opens
 * SelectOperatorNew1 for the chosen state. In change-operator mode the operator screen is started
 * for a result. SelectOperatorNew1 then returns the choice, and onActivityResult forwards
 * OperatorID and OperatorName to this screen's own caller. Outside that mode the operator screen
 * goes on to Service1 by itself. onResult parses the reply into states and calls showStates;
 * search filters states the same way.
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.State;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectState extends AppCompatActivity implements ResponseListener {

    public SearchView searchView;
    public ListView listView;
    public RelativeLayout emptyView;
    /**
     * Starts empty so that search typed before the reply arrives works on an empty list.
     */
    public ArrayList<State> states = new ArrayList<>();
    /**
     * Passed through unchanged to SelectOperatorNew1 for each state it opens.
     */
    public ServiceStatus serviceStatus = null;
    /**
     * Read only when the ServiceStatus extra is present. It decides whether a tap waits for a
     * result.
     */
    public Boolean changeOperator = false;

    /**
     * Builds a new adapter on every call, both for the full list and for search results.
     */
    public final void showStates(ArrayList<State> State) {
        StateAdapter adapter = new StateAdapter(this, State);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8888: operator chosen after changing the state
        if (requestCode == 8888){
            // A cancelled selection or missing data does nothing, so this screen stays open for
            // another choice.
            if (resultCode == RESULT_OK && data != null) {
                String OperatorID = data.getStringExtra("OperatorID");
                String OperatorName = data.getStringExtra("OperatorName");
                // Only OperatorID and OperatorName are copied into the result returned to the
                // caller.
                Intent i =  new Intent(this, Service1.class);
                i.putExtra("OperatorID", OperatorID);
                i.putExtra("OperatorName", OperatorName);
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }

    @Override
    public final void onResult(String result, boolean flag) {
        if (!flag) {
            // States parsed before a failure are kept and still shown.
            states = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // The state id is read from the "id" key and becomes the StateID extra.
                    String state_id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");
                    State state = new State(state_id, name);
                    states.add(state);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            showStates(states);
        }
    }

    public final class StateAdapter extends ArrayAdapter<State> {

        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<State> states;

        public StateAdapter(Context context, ArrayList<State> states) {
            super(context, R.layout.state_view, states);
            this.context = context;
            this.layoutResourceId = R.layout.state_view;
            this.states = states;
        }

        @NonNull
        @Override
        public final View getView(int position, View convertView, @NonNull ViewGroup parent) {
            convertView = LayoutInflater.from(context).inflate(layoutResourceId, null);
            TextView tvCircle = convertView.findViewById(R.id.tvCircle);

            final State state = states.get(position);
            tvCircle.setText(state.name);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isStateView is always true here. In change-operator mode SelectOperatorNew1
                    // therefore returns an Intent addressed to SelectState with the operator
                    // extras.
                    Intent i = new Intent(context, SelectOperatorNew1.class);
                    i.putExtra("ServiceStatus", getOuter().serviceStatus);
                    i.putExtra("StateID", state.id);
                    i.putExtra("isStateView", true);
                    i.putExtra("changeOperator", getOuter().changeOperator);
                    // Request code 8888 ties this launch to onActivityResult. Without
                    // change-operator mode, SelectOperatorNew1 starts Service1 itself because it
                    // received a ServiceStatus.
                    if(getOuter().changeOperator)
                        getOuter().startActivityForResult(i, 8888);
                    else
                        getOuter().startActivity(i);
                }
            });
            ViewUtils.setupItemView(convertView);
            return convertView;
        }
        final SelectState getOuter() {
            return SelectState.this;
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_state);
        getSupportActionBar().setTitle(R.string.select_state);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvState);
        emptyView = findViewById(R.id.empty_view);

        Intent intent = getIntent();
        if(intent.hasExtra("ServiceStatus")) {
            serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            if(intent.hasExtra("changeOperator")) {
                changeOperator = intent.getBooleanExtra("changeOperator", false);
            }
        }

        searchView.setOnClickListener(view -> searchView.onActionViewExpanded());

        // No parameters are sent; the same state list is requested every time.
        HashMap<String, String> params = new HashMap<>();

        // This activity is the listener, so the reply arrives in onResult.
        ApiRequestTask task = new ApiRequestTask(SelectState.this, SelectState.this, ApiUrls.GET_STATES, params, this, true);
        task.send();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive substring match on the state name against the full list; an
                // empty query restores every state.
                if (newText.length() > 0) {
                    ArrayList<State> searchResults = new ArrayList<>();
                    for (int i = 0; i < states.size(); i++) {
                        State item = states.get(i);
                        if (item.name.toLowerCase().contains(newText.toLowerCase()))
                            searchResults.add(item);
                    }
                    showStates(searchResults);
                } else {
                    showStates(states);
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
