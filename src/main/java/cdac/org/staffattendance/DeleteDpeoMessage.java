/*
 * Lets a user pick one of their desk messages from a server-supplied list and delete it on the
 * server. getDetails posts the user id, fills parallel lists from the dpeoDesk array, and shows
 * the titles in a spinner behind a placeholder at position 0. The spinner listener stores the
 * chosen position and its desk id. The delete button needs a real choice and a confirmation before
 * deletMessage posts the user id and that desk id. On success the screen restarts, so the list is
 * fetched again. Both requests share one lazily created Volley queue, which is stopped on destroy.
 */
package cdac.org.staffattendance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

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

public class DeleteDpeoMessage extends AppCompatActivity {
    /**
     * Shared by both requests. Each response callback and each error callback dismisses it.
     */
    private ProgressDialog progress = null;
    String Url;
    String submitUrl;
    public static final String TAG = "MyTag";
    StringRequest stringrequest;
    RequestQueue requestqueue;
    /**
     * Kept in step with the two id lists. titlesList has the placeholder at index 0 and then one
     * title per server entry, while the id lists hold one value per entry, so the title at index i
     * matches the ids at index i - 1.
     */
    List<String> titlesList = new ArrayList<>();
    List<String> dpeoDeskIdsList = new ArrayList<>();
    List<String> dpeodeskFileIdList = new ArrayList<>();
    PreferenceManager prefs;
    JSONArray jsonarray;
    /**
     * Set only when a non-placeholder item is chosen. It stays null until then, and it keeps its
     * old value if the placeholder is chosen again.
     */
    String selectedDpeoDeskId;
    /**
     * Starts at 0, so deleting is refused until the listener records a real choice.
     */
    int spinnerPosition;
    Spinner spinnerTitles;
    Button btnDelete;
    CustomSpinnerAdapter adapter;
    SweetAlertDialog sweetAlertDialog;
    Spinner spinner;

    public static final String KEY_USERID="userid";
    public static final String KEY_DPEO_DESKID="dpeodeskid";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_dpeo_message);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs=new PreferenceManager(this);
        // Both endpoints are formed by appending a path to the base URL read from preferences.
        Url=prefs.getAppUrl()+"dpeodesk/viewall";
        submitUrl=prefs.getAppUrl()+"delete/dpeodelete";
        spinnerTitles=(Spinner)findViewById(R.id.spinDeleteTitle);
        spinnerTitles.setOnItemSelectedListener(spinnerListener);
        btnDelete=(Button)findViewById(R.id.btnDeleteDpeoMessage);
        btnDelete.setOnClickListener(deleteListener);
        // The list is fetched once per activity instance. A successful delete starts a fresh
        // instance, which fetches it again.
        getDetails();
    }
    public View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns at once on the placeholder. Otherwise nothing is sent until the user
            // confirms in the warning dialog.
            if (!validateSpinnerPosition()) {
                return;
            }
            else{
                new SweetAlertDialog(DeleteDpeoMessage.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You want to delete the Message!")
                        .setCancelText("No,cancel")
                        .setConfirmText("Yes,delete!")
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                // The confirm dialog is dismissed first; the request then shows
                                // its own progress dialog.
                                deletMessage();
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        }
    };

    public AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            spinnerPosition=position;
            // position 0 is the "--Select Title to Delete--" placeholder
            if(position!=0){
                // Shifts by one to skip the placeholder. For example, choosing position 3 reads
                // dpeoDeskIdsList index 2, which is the id of the third entry in the server array.
                selectedDpeoDeskId=dpeoDeskIdsList.get(position-1);
                System.out.println("The selected Desk id is...."+selectedDpeoDeskId);

            }



        }



        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Sends only when a network is connected. The user id and selectedDpeoDeskId are read in
     * getParams when Volley builds the request body, so the selection at send time is what goes
     * out.
     */
    private void deletMessage(){
        if (isNetworkAvailable(DeleteDpeoMessage.this)) {
            progress = ProgressDialog.show(DeleteDpeoMessage.this, "", "Please wait...");
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    progress.dismiss();
                }
            });
            progress.show();
            stringrequest = new StringRequest(Request.Method.POST, submitUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progress.dismiss();
                    System.out.println("The response for the server is....." + response);
                    try {
                        JSONObject jsonobject = new JSONObject(response);
                        String result = jsonobject.getString("success");
                        // success is read as a string and compared with "1". Any other value is
                        // handled as a failure and shows the text of the error field. A missing
                        // field throws JSONException and ends in the generic request-error toast.
                        if (result.equals("1")) {
                            sweetAlertDialog = new SweetAlertDialog(DeleteDpeoMessage.this, SweetAlertDialog.SUCCESS_TYPE);
                            sweetAlertDialog.setTitleText("Message Deleted sucessfully");
                            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    // Restarting this activity runs getDetails again, so the
                                    // spinner is rebuilt from the server's current list.
                                    startActivity(new Intent(DeleteDpeoMessage.this, DeleteDpeoMessage.class));
                                    finish();
                                }
                            }).show();

                        } else {
                            String errormsg = jsonobject.getString("error");
                            sweetAlertDialog = new SweetAlertDialog(DeleteDpeoMessage.this, SweetAlertDialog.ERROR_TYPE);
                            sweetAlertDialog.setTitleText(errormsg);
                            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            }).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(DeleteDpeoMessage.this, getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    // Only a timeout with no server response gets the timeout message. Every other
                    // failure, including HTTP error statuses, gets the generic request-error
                    // message.
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(DeleteDpeoMessage.this, getString(R.string.strtimeouterror), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    Toast.makeText(DeleteDpeoMessage.this, getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(KEY_USERID, prefs.getUserId());
                    params.put(KEY_DPEO_DESKID, selectedDpeoDeskId);
                    return params;
                }
            };
            // Sets a 20000 ms timeout with 0 retries: each request is tried once and fails if no
            // reply arrives within 20 seconds.
            stringrequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringrequest.setTag(TAG);
            // Created on first use and reused by later requests from this activity instance.
            if (requestqueue == null)
                requestqueue = Volley.newRequestQueue(this);
            requestqueue.add(stringrequest);
        } else {
            Toast.makeText(this, "Please connect to the internet", Toast.LENGTH_LONG).show();
        }
    }

    private boolean validateSpinnerPosition()
    {
        // Position 0 is the placeholder, and it is also the value before any selection has been
        // recorded.
        if (spinnerPosition==0)
        {
            Toast.makeText(this,"Please select title to delete",Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Serves the titles list to the spinner. Spinner positions are list indexes, so each item id
     * equals its position.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private final Context activity;
        private List<String> titles;

        public CustomSpinnerAdapter(Context context, List<String> data) {
            this.titles = data;
            activity = context;

        }

        @Override
        public int getCount() {

            return titles.size();
        }

        @Override
        public Object getItem(int i) {
            return titles.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        /**
         * Builds a new black TextView for each drop-down row, vertically centred, with slightly
         * larger text than the closed view.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            TextView txt = new TextView(DeleteDpeoMessage.this);
            txt.setPadding(16, 16, 16, 16);
            txt.setTextSize(18);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(titles.get(position));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

        /**
         * Closed spinner view: centred text with the ic_down drawable at its end.
         */
        public View getView(int i, View view, ViewGroup viewgroup) {

            TextView txt = new TextView(DeleteDpeoMessage.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(16, 16, 16, 16);
            txt.setTextSize(16);
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            txt.setText(titles.get(i));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }
    }

    /**
     * Fetches the user's desk messages. On a parsed response the lists are cleared before
     * refilling, so a repeated call leaves no stale entries, and a new adapter replaces the old
     * one.
     */
    private void getDetails() {
        if (isNetworkAvailable(DeleteDpeoMessage.this)) {
            progress = ProgressDialog.show(DeleteDpeoMessage.this, "", "Please wait...");
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    progress.dismiss();
                }
            });
            progress.show();
            stringrequest = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progress.dismiss();
                    System.out.println("The response for the server is....." + response);
                    try {
                        JSONObject jsonobject = new JSONObject(response);
                        // getJSONArray throws if the dpeoDesk key is missing. That happens before
                        // the lists are cleared, so their contents are left as they were.
                        jsonarray = jsonobject.getJSONArray("dpeoDesk");
                        dpeoDeskIdsList.clear();
                        dpeodeskFileIdList.clear();
                        titlesList.clear();
                        // Added before the entries, which is why spinner positions run one ahead
                        // of the id lists.
                        titlesList.add("--Select Title to Delete--");
                        // An entry missing any key read below throws and ends the loop. Entries
                        // added so far stay in the lists, but the new adapter is not set.
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject json_data = jsonarray.getJSONObject(i);
                            String userName = json_data.getString("username");
                            String title = json_data.getString("title");
                            String description = json_data.getString("description");
                            String date = json_data.getString("creationdate");
                            String id = json_data.getString("id");
                            String fileId=json_data.getString("fileid");
                            titlesList.add(title);
                            dpeoDeskIdsList.add(id);
                            dpeodeskFileIdList.add(fileId);

                        }
                        adapter = new CustomSpinnerAdapter(DeleteDpeoMessage.this, titlesList);
                        spinnerTitles.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(DeleteDpeoMessage.this, getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(DeleteDpeoMessage.this, getString(R.string.strtimeouterror), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    Toast.makeText(DeleteDpeoMessage.this, getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    System.out.println("The id ,....."+prefs.getUserId());
                    params.put(KEY_USERID, prefs.getUserId());
                    return params;
                }
            };
            stringrequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringrequest.setTag(TAG);
            if (requestqueue == null)
                requestqueue = Volley.newRequestQueue(this);
            requestqueue.add(stringrequest);
        } else {
            Toast.makeText(this, "Please connect to the internet", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Returns true only when the connectivity service exists and reports an active, connected
     * network. It does not check that the server can be reached.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo == null || !netInfo.isConnected())
                return false;
            else
                return true;
        }
        return false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(DeleteDpeoMessage.this, DpeoDesk.class));
        finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed()
    {
        // super.onBackPressed finishes this activity; DpeoDesk is then started explicitly so that
        // back always leads there.
        super.onBackPressed();
        startActivity(new Intent(DeleteDpeoMessage.this, DpeoDesk.class));
        finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    //Each screen's queue stops with it
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if a request was made, hence the null check.
        if (requestqueue != null) {
            requestqueue.stop();
        }
    }
}
