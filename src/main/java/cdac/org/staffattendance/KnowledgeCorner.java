package cdac.org.staffattendance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists knowledge corner entries fetched from the server. A tap opens the entry's details, and the
 * add and delete buttons replace this screen with their own.
 */
public class KnowledgeCorner extends AppCompatActivity {

    RecyclerView mRecyclerView;
    DpeoAdapter dpeoAdapter;
    RequestQueue requestqueue;
    StringRequest stringrequest;
    public static final String TAG = "MyTag";
    ProgressDialog progress = null;
    PreferenceManager prefs;
    String Url;
    JSONArray jsonarray;
    RecyclerData recyclerData;
    ArrayList<RecyclerData> recyclerDataList = new ArrayList<RecyclerData>();
    /**
     * Kept index-aligned with recyclerDataList, so a tapped row's position is also its index into
     * this list.
     */
    List<String> knowledgeIdsList = new ArrayList<String>();
    FloatingActionButton fab, fabDelete;

    LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_corner);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs=new PreferenceManager(this);
        Url=prefs.getAppUrl()+"knowledgecorner/viewall";

         fab=(FloatingActionButton)findViewById(R.id.fabKnowledgeCorner);
         fabDelete=(FloatingActionButton)findViewById(R.id.fabDeleteKnowledgeCorner);


        fab.setOnClickListener(fabListener);
        fabDelete.setOnClickListener(deleteListener);

        linearLayout=(LinearLayout)findViewById(R.id.linearKnowledge);

        // Only roles "2" and "3" see the delete button. A null role leaves it at its layout
        // default.
        if(prefs.getRole()!=null && (prefs.getRole().equals("2") || prefs.getRole().equals("3"))){
            fabDelete.setVisibility(View.VISIBLE);
        }

        mRecyclerView=(RecyclerView)findViewById(R.id.rvknowledge);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setNestedScrollingEnabled(false);

      getDetails();

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The details screen reads the id and desk name from preferences rather than from
                // the intent, so both must be set before it starts.
                prefs.setDeskId(knowledgeIdsList.get(position));
                prefs.setDeskName("knowledgecorner");

               startActivity(new Intent(KnowledgeCorner.this,DpeoDetails.class));
                overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left);
            }
        }));

    }

    /**
     * Finishing here means the back stack does not keep this list, so it is rebuilt and refetched
     * when shown again.
     */
    public View.OnClickListener deleteListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            startActivity(new Intent(KnowledgeCorner.this,DeleteKnowledgeCorner.class));
            finish();
            overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left);

        }
    };

    public View.OnClickListener fabListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            startActivity(new Intent(KnowledgeCorner.this,AddKnowledgeData.class));
            finish();
            overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left);

        }
    };


    /**
     * Without a connection, no dialog is shown and no request is made, so the list stays empty.
     */
    private void getDetails(){
        if(isNetworkAvailable(this)) {

            progress=ProgressDialog.show(this, "", "Please wait...");
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progress.dismiss();
                }
            });
            progress.show();

            stringrequest = new StringRequest(Request.Method.POST, Url,
                new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    progress.dismiss();

                    System.out.println("The response for the server is....." + response);

                    JSONObject jsonobject;
                    try {
                        jsonobject=new JSONObject(response);
                        // If the "knowledgecornerdesk" key is absent, a JSONException is thrown
                        // and the catch below shows the generic error.
                        jsonarray=jsonobject.getJSONArray("knowledgecornerdesk");

                        int len= jsonarray.length();


                        if(len==0){
                            linearLayout.setVisibility(View.VISIBLE);
                        }

                        // Both lists are cleared together so positions and ids stay aligned.
                        recyclerDataList.clear();
                        knowledgeIdsList.clear();

                        // A missing field in any entry jumps to the catch, so the adapter below is
                        // not set for that response.
                        for (int j=0;j<jsonarray.length();j++){
                            recyclerData=new RecyclerData();
                            JSONObject ob=jsonarray.getJSONObject(j);

                            String username=ob.getString("username");
                            String title=ob.getString("title");
                            String description=ob.getString("description");
                            String date=ob.getString("creationdate");
                            String knwoledgeId=ob.getString("id");

                            recyclerData.setUserName(username);
                            recyclerData.setTitle(title);
                            recyclerData.setDescription(description);
                            recyclerData.setDate(date);
                            knowledgeIdsList.add(knwoledgeId);

                            recyclerDataList.add(recyclerData);

                        }

                    dpeoAdapter=new DpeoAdapter(KnowledgeCorner.this,recyclerDataList);
                    mRecyclerView.setAdapter(dpeoAdapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(KnowledgeCorner.this, getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    progress.dismiss();
                    // A timeout is only reported when no HTTP response came back. Any server
                    // status, including errors, gets the generic message.
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {

                            Toast.makeText(KnowledgeCorner.this, getString(R.string.strtimeouterror),
                                    Toast.LENGTH_LONG).show();
                            return;

                        }
                    }

                    Toast.makeText(KnowledgeCorner.this, getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> parameters = new HashMap<String, String>();

                    System.out.println("The id ,....."+prefs.getUserId());

                    // The POST is sent with no form parameters.
                    return parameters;

                }

            };

            // 20000 ms timeout and 0 retries: an unresponsive server produces a single
            // TimeoutError after about 20 seconds.
            stringrequest
                    .setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringrequest.setTag(TAG);
            // A new queue is made per call. It is held in the field that onDestroy stops.
            requestqueue = Volley.newRequestQueue(this);
            requestqueue.add(stringrequest);

        }
        else {
            Toast.makeText(KnowledgeCorner.this,"Please connect to the internet",Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Reports only that an active network is connected, not that the server can be reached.
     */
    public boolean isNetworkAvailable(Context applicationcontext) {
        ConnectivityManager conectivityManager = (ConnectivityManager) applicationcontext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conectivityManager != null) {
            NetworkInfo netInfo = conectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected())
                return true;
        }
        return false;
    }

    /**
     * Every menu item, including the up arrow, returns to HomePage.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(KnowledgeCorner.this,HomePage.class));
        finish();
        overridePendingTransition(R.anim.enter_from_left,R.anim.exit_to_right);

        return super.onOptionsItemSelected(item);
    }
    public void onBackPressed() {
        // super finishes this activity first. HomePage is then started so back always lands there
        // rather than on an earlier screen.
        super.onBackPressed();
        startActivity(new Intent(KnowledgeCorner.this,HomePage.class));
        finish();
        overridePendingTransition(R.anim.enter_from_left,R.anim.exit_to_right);
    }

    //Each screen's queue stops with it
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestqueue != null) {
            requestqueue.stop();
        }
    }
}
