/*
 * Lets the user pick a telecom circle or, in state mode, a state from a searchable list, and hands
 * the choice back to the calling screen. The list either comes ready-made in the launching intent
 * or, in state mode, is requested from the server, with the JSON reply arriving in onResult. Both
 * paths end in showCircles, which swaps in a fresh adapter, and the search box filters the full
 * circles list by name. Picking a circle returns its id and name through setResult and finishes.
 * Picking a state opens the operator picker, and when changeOperator is set, that picker's result
 * comes back through onActivityResult and is passed on to this screen's caller.
 */
package com.fennotro.recharge;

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

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.Circle;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.services.Service;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCircle extends AppCompatActivity implements ResponseListener {

    public SearchView searchView;
    public ListView listView;
    public ArrayList<Circle> circles = new ArrayList<>();
    public RelativeLayout emptyView;
    /**
     * Set from the launching intent in onCreate and read on each click: isStateView picks the row
     * layout and the click branch, changeOperator decides whether the operator picker is awaited
     * for a result, and isDynamicService picks the class on the returned intent.
     */
    public Boolean isStateView = false, changeOperator = false, isDynamicService = false;

    @Override
    public final void onResult(String result, boolean isError) {
        // An error reply leaves the current list untouched. A new list replaces the old one, so a
        // repeated reply does not append to earlier entries.
        if(!isError) {
            circles = new ArrayList<>();
            try {
                JSONArray objArray = new JSONArray(result);
                for (int i = 0; i < objArray.length(); i++) {
                    JSONObject jsonObj = objArray.getJSONObject(i);

                    String circle_id = jsonObj.getString("id");
                    String circle_name = jsonObj.getString("name");

                    Circle circle = new Circle(circle_id, circle_name);
                    circles.add(circle);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            showCircles(circles);
        }
    }

    /**
     * A new adapter is built on each call instead of updating the old one, so the search filter
     * can pass any sub-list. The empty view appears when that list has no rows.
     */
    public final void showCircles(ArrayList<Circle> circleList) {
        int layout = R.layout.circle_view;
        if(isStateView){
            layout = R.layout.state_view;
        }
        CircleAdapter adapter = new CircleAdapter(SelectCircle.this, layout, circleList);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8888 matches the request code used when a state is tapped with changeOperator set. Only
        // a successful result carrying data is forwarded: its operator id and name are copied into
        // a new intent for this screen's caller, and this screen closes. A cancelled or empty
        // result leaves the screen open.
        if(requestCode == 8888){
            if(resultCode == RESULT_OK){
                if (data != null) {
                    String opt_id = data.getStringExtra("OperatorID");
                    String opt_name = data.getStringExtra("OperatorName");
                    Intent intent = new Intent(SelectCircle.this, Service.class);
                    intent.putExtra("OperatorID", opt_id);
                    intent.putExtra("OperatorName", opt_name);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_circle);
        getSupportActionBar().setTitle(R.string.select_circle);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvCircle);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // A supplied CircleList takes priority over state mode. isDynamicService can be read after
        // showCircles because it is only consulted when a row is tapped.
        if(intent.hasExtra("CircleList")) {
            circles = (ArrayList<Circle>) intent.getSerializableExtra("CircleList");
            showCircles(circles);
            if(intent.hasExtra("IsDynamicService")){
                isDynamicService = intent.getBooleanExtra("IsDynamicService", false);
            }
        }else if(intent.hasExtra("isStateView")) {
            isStateView = intent.getBooleanExtra("isStateView", false);
            if(isStateView) {
                getSupportActionBar().setTitle(R.string.select_state);
                // The reply is delivered to onResult, which fills circles from the states JSON.
                new ApiRequestTask(SelectCircle.this,this ,ApiUrls.GET_STATES, new HashMap<String, String>(), this, true).send();
            }

            if(intent.hasExtra("changeOperator")){
                changeOperator = intent.getBooleanExtra("changeOperator", false);
            }
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filtering always runs against the full circles list, not the last filtered one,
                // so deleting characters widens the results again. Matching is a case-insensitive
                // substring test: typing "del" keeps both "Delhi" and "New Delhi". An empty query
                // restores the full list.
                if (s.length() > 0) {
                    ArrayList<Circle> tempList = new ArrayList<>();
                    for (int i = 0; i < circles.size(); i++) {
                        Circle circle = circles.get(i);
                        if (circle.getCircle_name().toLowerCase().contains(s.toLowerCase())) {
                            tempList.add(circle);
                        }
                    }
                    showCircles(tempList);
                } else {
                    showCircles(circles);
                }
                return false;
            }
        });
    }

    public final class CircleAdapter extends ArrayAdapter<Circle> {

        public final Context context;
        public final ArrayList<Circle> circles;
        public final int layout;

        public CircleAdapter(Context context, int layout, ArrayList<Circle> circles) {
            super(context, layout, circles);
            this.context = context;
            this.layout = layout;
            this.circles = circles;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on each call, and each row gets a click listener bound to its
            // own Circle.
            View view = inflater.inflate(layout, null);

            TextView tvCircle = view.findViewById(R.id.tvCircle);

            final Circle circle = circles.get(position);
            tvCircle.setText(circle.getCircle_name());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In state mode, the tapped row's id goes to the operator picker as StateID,
                    // with a fixed ServiceID of "6". ServiceName is passed as a string resource id
                    // (an int), not as text. A result is awaited only when changeOperator is set;
                    // otherwise this screen stays open beneath the picker.
                    if(isStateView){
                        Intent intent = new Intent(context, SelectOperatorNew.class);
                        intent.putExtra("ServiceID", String.valueOf(6));
                        intent.putExtra("ServiceName", R.string.electricity);
                        intent.putExtra("StateID", circle.getCircle_id());
                        intent.putExtra("changeOperator", changeOperator);
                        intent.putExtra("isStateView", isStateView);
                        if(changeOperator){
                            startActivityForResult(intent, 8888);
                        }else{
                            startActivity(intent);
                        }
                    }else{
                        Intent intent;
                        if(isDynamicService){
                            intent = new Intent(context, Service.class);
                        }else{
                            intent = new Intent(context, MobileActivity.class);
                        }
                        intent.putExtra("CircleID", circle.getCircle_id());
                        intent.putExtra("CircleName", circle.getCircle_name());
                        // The class set on this intent launches nothing. setResult only hands the
                        // CircleID and CircleName extras back to the activity that started this
                        // one.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            ViewUtils.applyTheme(view);
            return view;
        }
    }
}
