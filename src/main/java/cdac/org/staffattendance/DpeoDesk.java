/*
 * Shows DPEO desk messages in a RecyclerView, reusing the knowledge corner layout. getDetails
 * posts to dpeodesk/viewall, fills recyclerDataList and a parallel id list, and sets a new
 * DpeoAdapter. Tapping a row stores that row's id and the desk name "dpeodesk" in prefs before
 * DpeoDetails opens. The delete button is shown for role "2" and opens DeleteDpeoMessage, while
 * back and up navigation go to HomePage.
 */
package cdac.org.staffattendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DpeoDesk extends AppCompatActivity {

    RecyclerView mRecyclerView;
    DpeoAdapter dpeoAdapter;
    PreferenceManager prefs;
    JSONArray jsonarray;
    ArrayList<RecyclerData> recyclerDataList = new ArrayList<RecyclerData>();
    /**
     * Each message id sits at the same index as its row in recyclerDataList, so a tapped position
     * maps straight to its id.
     */
    List<String> dpeoDeskIdsList = new ArrayList<String>();
    FloatingActionButton fabDelete;
    LinearLayout linearLayout;
    public static final String KEY_USERID = "userid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The knowledge corner layout is reused, so its add button is hidden and its delete button
        // is put to use below.
        setContentView(R.layout.activity_knowledge_corner);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = new PreferenceManager(this);

        findViewById(R.id.fabKnowledgeCorner).setVisibility(View.GONE);
        fabDelete = (FloatingActionButton) findViewById(R.id.fabDeleteKnowledgeCorner);
        fabDelete.setOnClickListener(deleteListener);
        // The null check comes first, so a missing role leaves the button as the layout set it
        // instead of throwing. Only the exact string "2" makes it visible.
        if (prefs.getRole() != null && prefs.getRole().equals("2")) {
            fabDelete.setVisibility(View.VISIBLE);
        }
        linearLayout = (LinearLayout) findViewById(R.id.linearKnowledge);

        mRecyclerView = (RecyclerView) findViewById(R.id.rvknowledge);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setNestedScrollingEnabled(false);
        getDetails();

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows exist only after the response has filled both lists to the same length, so
                // the tapped position has a matching id.
                prefs.setDeskId(dpeoDeskIdsList.get(position));
                prefs.setDeskName("dpeodesk");
                startActivity(new Intent(DpeoDesk.this, DpeoDetails.class));
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        }));
    }

    public View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(DpeoDesk.this, DeleteDpeoMessage.class));
            // This screen is finished, so it is not left on the back stack under the delete
            // screen.
            finish();
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    };

    private void getDetails() {
        Map<String, String> params = new HashMap<>();
        // The list loads even when nobody is logged in; the user id is added only when prefs
        // record a login.
        if (prefs.isLogin()) {
            params.put(KEY_USERID, prefs.getUserId());
        }
        PortalRequest.post(this, prefs.getAppUrl() + "dpeodesk/viewall", params, new PortalRequest.Listener() {
            @Override
            public void onResponse(JSONObject object) throws JSONException {
                jsonarray = object.getJSONArray("dpeoDesk");
                // The empty-state layout is shown when no messages come back. Nothing here hides
                // it again, and the list loads once per creation.
                if (jsonarray.length() == 0) {
                    linearLayout.setVisibility(View.VISIBLE);
                }
                // Clearing both lists before refilling keeps them the same length and aligned by
                // index.
                recyclerDataList.clear();
                dpeoDeskIdsList.clear();
                for (int j = 0; j < jsonarray.length(); j++) {
                    JSONObject ob = jsonarray.getJSONObject(j);
                    RecyclerData recyclerData = new RecyclerData();
                    recyclerData.setUserName(ob.getString("username"));
                    recyclerData.setTitle(ob.getString("title"));
                    recyclerData.setDescription(ob.getString("description"));
                    recyclerData.setDate(ob.getString("creationdate"));
                    dpeoDeskIdsList.add(ob.getString("id"));
                    recyclerDataList.add(recyclerData);
                }
                // A new adapter is built on each load rather than notifying the old one.
                dpeoAdapter = new DpeoAdapter(DpeoDesk.this, recyclerDataList);
                mRecyclerView.setAdapter(dpeoAdapter);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(DpeoDesk.this, HomePage.class));
        finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
}
