/*
 * Shows how many attendance and location records wait in the local database and lets the user
 * upload each set to the server. onCreateView opens two cursors and reads both counts. Each button
 * checks that its count is above zero, copies cursor rows into fields, then posts them with
 * Volley. Attendance rows go as one JSON body under the key offlinedata; location goes as form
 * parameters taken from the first row alone. When the reply's success field is "1", confirming the
 * dialog deletes the uploaded rows locally and swaps in another screen; both uploads share one
 * lazily created request queue.
 */
package cdac.org.staffattendance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineData extends Fragment{
    Button btnSubmit,btnLocationSubmit;
    RequestQueue requestqueue;
    public static final String TAG="MyTag";
    StringRequest stringrequest;
    public static final String KEY_USERID="userid";
    public static final String KEY_TEACHER_ID="teacherid";
    public static final String KEY_ATTENDANCE_DATE="creationdate";
    public static final String KEY_ATTENDANCE_POSITION="attendance";
    public static final String KEY_ATTENDANCE_BY="attendanceby";
    /**
     * Both endpoints are set in onCreateView by appending a fixed path to the base URL from
     * preferences, with no separator added between them.
     */
    String Url,locationUrl;
    public static final String KEY_JSON_DATA="jsondata";
    public static final String KEY_LATITUDE="latitude";
    public static final String KEY_LONGITUDE="longitude";
    /**
     * Filled by collectLocationData and read back in getParams when Volley builds the request, so
     * the collect step must run before the request is queued.
     */
    String offlineUserId,offlineLatitude,offlineLongitude;
    ProgressDialog progress=null;
    TextView txtOfflineCount,txtOfflineLocation;
    PreferenceManager prefs;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    /**
     * Set by collectData and read in getBody; while it is null the attendance post has no body.
     */
    String jsonData;
    int count;
    /**
     * Opened once in onCreateView and closed in onDestroyView, so any upload must happen while the
     * view exists; rows written after the view was built are not in them.
     */
    Cursor cursor,locationCursor;
    DatabaseHandler databaseHandler;
    SweetAlertDialog sweetAlertDialog;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_offline_data, container, false);
        prefs=new PreferenceManager(getActivity());
        databaseHandler=new DatabaseHandler(getActivity());
        Url=prefs.getAppUrl()+"attendance/offlinesubmit";
        locationUrl=prefs.getAppUrl()+"location/change";
        // Queried once per view, which is why the location success path rebuilds a fresh
        // OfflineData: the new instance queries again and shows the updated counts.
        cursor=databaseHandler.getAllData();
        locationCursor=databaseHandler.getLocationData();
        btnSubmit=(Button)rootView.findViewById(R.id.btnofflinesubmit);
        txtOfflineCount=(TextView)rootView.findViewById(R.id.txtOfflinecount);
        txtOfflineLocation=(TextView)rootView.findViewById(R.id.txtOfflineLocationCount);
        btnLocationSubmit=(Button)rootView.findViewById(R.id.btnofflineLocation);
        // Shown here only; the validators query the database again rather than reading this field.
        count=databaseHandler.getCount();
        txtOfflineCount.setText(Integer.toString(count));
        txtOfflineLocation.setText(Integer.toString(databaseHandler.getLocationCount()));
        btnSubmit.setOnClickListener(submitListener);
        btnLocationSubmit.setOnClickListener(locationListener);
        return rootView;
    }
    /**
     * Order matters: the count check stops an empty upload, collectLocationData fills the three
     * fields, and only then is the request built from them.
     */
    public View.OnClickListener locationListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!validateLocationRecords()){
                return;
            }
            collectLocationData();
            submitLocationDetails();
        }
    };
    /**
     * Same order as the location button: count check, then collectData builds jsonData, then
     * submitData sends it.
     */
    public View.OnClickListener submitListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!validateOfflineRecords()){
                return;
            }
            collectData();
            submitData();
        }
    };
    /**
     * Posts the collected user id, latitude and longitude as form fields; the reply decides
     * between a success dialog that clears local location rows and an error dialog that keeps
     * them.
     */
    private void submitLocationDetails() {

        // With no connected network nothing is queued and the local rows stay for a later try.
        if (isNetworkAvailable(getActivity())){
            progress=ProgressDialog.show(getActivity(), "", "Please wait...");
            // The spinner cannot be cancelled by the user; it is dismissed by the response or the
            // error callback, whichever runs.
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                    progress.dismiss();
                }
            });
            progress.show();
            stringrequest=new StringRequest(Request.Method.POST, locationUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progress.dismiss();
                    System.out.println("The response for the server is....."+response);
                    try {
                        // The reply must be JSON with a string success field; a missing field or
                        // non-JSON text throws and ends in the generic request error toast.
                        JSONObject object=new JSONObject(response);
                        String strSucess=object.getString("success");
                        if (strSucess.equals("1")){
                            sweetAlertDialog=new SweetAlertDialog(getActivity(),SweetAlertDialog.SUCCESS_TYPE);
                            sweetAlertDialog.setTitleText("Location updates submitted sucessfully");
                            sweetAlertDialog.setConfirmClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            // Local location rows are deleted only when the user
                                            // confirms the success dialog, not when the reply
                                            // arrives, so upload and delete are two separate
                                            // steps.
                                            databaseHandler.deleteOfflineLocationData();
                                            mFragmentManager=getActivity().getSupportFragmentManager();
                                            mFragmentTransaction=mFragmentManager.beginTransaction();
                                            mFragmentTransaction.addToBackStack("home");
                                            // Replacing with a new OfflineData reloads both
                                            // counts, so the location count should now read zero.
                                            mFragmentTransaction.replace(R.id.containerView, new OfflineData()).commit();
                                        }
                                    }).show();
                        }
                        else{
                            // A reply without success "1" must carry an error field; if that field
                            // is absent the lookup throws and the catch shows the generic toast
                            // instead.
                            String strError=object.getString("error");
                            sweetAlertDialog=new SweetAlertDialog(getActivity(),SweetAlertDialog.ERROR_TYPE);
                            sweetAlertDialog.setTitleText(strError);
                            sweetAlertDialog.setConfirmClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    }).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    // Only a timeout with no server response gets the timeout message; HTTP error
                    // statuses and every other failure fall through to the generic message.
                    if(error.networkResponse == null)
                    {
                        if(error.getClass().equals(TimeoutError.class))
                        {
                            Toast.makeText(getActivity(),getString(R.string.strtimeouterror), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    Toast.makeText(getActivity(), getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> map=new HashMap<String, String>();
                    map.put(KEY_USERID,offlineUserId);
                    map.put(KEY_LATITUDE,offlineLatitude);
                    map.put(KEY_LONGITUDE,offlineLongitude);
                    return map;
                }
            };
            // Twenty-second timeout with zero retries, so a post that times out is not sent again
            // automatically and the user sees the timeout toast.
            stringrequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringrequest.setTag(TAG);
            if (requestqueue == null)
                requestqueue = Volley.newRequestQueue(getActivity());
            requestqueue.add(stringrequest);
        }
        else{
            Toast.makeText(getActivity(),"Please connect to the internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends jsonData as a raw JSON body to the attendance endpoint; on a success reply the confirm
     * handler deletes the local attendance rows and opens the dashboard.
     */
    private void submitData() {
        if (isNetworkAvailable(getActivity())){
            progress=ProgressDialog.show(getActivity(), "", "Please wait...");
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                    progress.dismiss();
                }
            });
            progress.show();
            stringrequest=new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progress.dismiss();
                    System.out.println("The response from the server is..."+response);
                    try {
                        JSONObject object=new JSONObject(response);
                        String strSucess=object.getString("success");
                        // Same reply contract as the location upload: success "1" means the server
                        // accepted the batch, anything else shows the server's error text.
                        if (strSucess.equals("1")){
                            sweetAlertDialog=new SweetAlertDialog(getActivity(),SweetAlertDialog.SUCCESS_TYPE);
                            sweetAlertDialog.setTitleText("Offline records updated sucessfully");
                            sweetAlertDialog.setConfirmClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            // Deletion again waits for the user's confirmation of
                                            // the success dialog.
                                            databaseHandler.deleteOfflineData();
                                            mFragmentManager=getActivity().getSupportFragmentManager();
                                            mFragmentTransaction=mFragmentManager.beginTransaction();
                                            mFragmentTransaction.addToBackStack("home");
                                            mFragmentTransaction.replace(R.id.containerView, new Dashboard()).commit();
                                        }
                                    }).show();
                        }
                        else{
                            String strError=object.getString("error");
                            sweetAlertDialog=new SweetAlertDialog(getActivity(),SweetAlertDialog.ERROR_TYPE);
                            sweetAlertDialog.setTitleText(strError);
                            sweetAlertDialog.setConfirmClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    }).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    if(error.networkResponse == null)
                    {
                        if(error.getClass().equals(TimeoutError.class))
                        {
                            Toast.makeText(getActivity(),getString(R.string.strtimeouterror), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    Toast.makeText(getActivity(), getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                }
            }){
                @Override
                public byte[] getBody() throws AuthFailureError {
                    byte[] body = null;
                    try {
                        body = jsonData == null ? null : jsonData.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", jsonData, "utf-8");
                        return null;
                    }
                    return body;
                }

                @Override
                public String getBodyContentType() {
                    // Declares the body as JSON to match what getBody returns.
                    return "application/json; charset=utf-8";
                }
            };
            stringrequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringrequest.setTag(TAG);
            if (requestqueue == null)
                requestqueue = Volley.newRequestQueue(getActivity());
            requestqueue.add(stringrequest);
        }
        else{
            Toast.makeText(getActivity(),"Please conncet to internet",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies columns 1 to 3 of the first location row into the fields read by getParams; column 0
     * and any further rows are not sent. With no rows the fields keep their earlier values.
     */
    private void collectLocationData() {
        JSONArray array=new JSONArray();
        locationCursor.moveToFirst();
        if(locationCursor.moveToFirst()){
            offlineUserId=locationCursor.getString(1);
            offlineLatitude=locationCursor.getString(2);
            offlineLongitude=locationCursor.getString(3);
        }
    }

    /**
     * Turns every attendance row into an object with columns 1 to 5 under the five KEY_ names,
     * then wraps the list as {"offlinedata":[...]}. For two rows the body is one array holding two
     * objects. The cursor is rewound first, so each click sends all rows again.
     */
    private void collectData() {
        JSONArray array=new JSONArray();
        cursor.moveToFirst();
        if(cursor.moveToFirst()){
            do {
                JSONObject object=new JSONObject();
                try {
                    System.out.println("The length of cursor is..."+cursor.getCount());
                    int cursCount=cursor.getCount();
                    // Each pass writes the same current row's five values, so each object ends up
                    // holding exactly that row's fields whatever cursCount is.
                    for (int i=0;i<cursCount;i++){
                        object.put(KEY_USERID,cursor.getString(1));
                        object.put(KEY_TEACHER_ID,cursor.getString(2));
                        object.put(KEY_ATTENDANCE_DATE,cursor.getString(3));
                        object.put(KEY_ATTENDANCE_POSITION,cursor.getString(4));
                        object.put(KEY_ATTENDANCE_BY,cursor.getString(5));
                    }
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }while (cursor.moveToNext());
        }
        // With an empty cursor the array stays empty and jsonData becomes {"offlinedata":[]}.
        JSONObject obj=new JSONObject();
        try {
            obj.put("offlinedata",array);
            System.out.println("The json from sqlite database...."+obj.toString());
            jsonData=obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks the database for a fresh location count rather than trusting the cursor or the text
     * shown; zero shows a toast and stops the upload.
     */
    private boolean validateLocationRecords() {
        int count=databaseHandler.getLocationCount();
        if (count==0){
            Toast.makeText(getActivity(),"No offline Location records to submit.", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Same check for attendance rows, using getCount on the database.
     */
    private boolean validateOfflineRecords() {
        int count=databaseHandler.getCount();
        if (count==0){
            Toast.makeText(getActivity(),"No offline records to submit.", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * True only when an active network exists and reports itself connected; this says nothing
     * about whether the server itself can be reached.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus, or its key listener would
        // not receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Acting on ACTION_UP only gives one replacement per press, since the key's down
                // event is ignored; returning true stops the default back handling.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    // handle back button's click listener
                    System.out.println("Clicked on back button....");
                    mFragmentManager=getActivity().getSupportFragmentManager();
                    mFragmentTransaction=mFragmentManager.beginTransaction();
                    mFragmentTransaction.addToBackStack("home");
                    // Back always goes to a new Dashboard pushed under the name home, rather than
                    // popping this fragment.
                    mFragmentTransaction.replace(R.id.containerView, new Dashboard()).commit();
                    return true;
                }
                return false;
            }
        } );
    }

    //Each screen's queue stops with it
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestqueue != null) {
            requestqueue.stop();
        }
    }

    //The cursors opened with the view close with it
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cursor.close();
        locationCursor.close();
    }
}
