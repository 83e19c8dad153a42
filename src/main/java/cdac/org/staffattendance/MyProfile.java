/*
 * Shows the signed-in user's profile and lets them edit and resubmit part of it. When the view is
 * created, the stored user id is POSTed to the profile endpoint, and the eight fields are filled
 * from the JSON reply and then disabled. The edit menu item re-enables only name, designation,
 * mobile and email. Submit validates those fields, copies them into the str* fields, and POSTs
 * them to the register endpoint; on success the user is sent to Dashboard. Both requests share the
 * progress dialog, the request queue and TAG, so onStop can cancel whichever request is pending
 * and onDestroy stops the queue.
 */
package cdac.org.staffattendance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfile extends Fragment {
    /**
     * These four fields are the only ones the edit menu re-enables and the only ones whose values
     * are submitted.
     */
    EditText edtName, edtDesignation, edtMobile, edtemail;
    /**
     * District, block, village and school are only filled from the server reply; nothing in this
     * class enables or submits them.
     */
    EditText edtDist, edtBlock, edtVill, edtschool;
    Button btnSubmit;
    /**
     * Trimmed values copied when submit is clicked; getParams reads them later, when the request
     * is actually built for sending.
     */
    String strName, strDesignation, strMobile, strEmail;
    /**
     * Shared by the fetch and the submit request; each call replaces it, and onStop dismisses
     * whichever one is still showing.
     */
    ProgressDialog progress = null;
    /**
     * Set on every request so onStop can cancel all pending requests of this screen with one
     * cancelAll call.
     */
    public static final String TAG = "MyTag";
    String Url;
    /**
     * Created on the first request and reused by later ones until onDestroy stops it.
     */
    RequestQueue requestqueue;
    StringRequest stringrequest;
    String submitUrl;

    /**
     * Form parameter names sent in the POST bodies built by getParams.
     */
    public static final String KEY_USERID = "userid";
    public static final String KEY_TEACHER_NAME = "name";
    public static final String KEY_DESIGNATION = "designation";
    public static final String KEY_MOBILE = "phno";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_UPDATE_ID = "updateid";
    PreferenceManager prefs;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    SweetAlertDialog sweetAlertDialog;

    /**
     * Values from the last successful profile reply, copied into the matching fields right after
     * parsing.
     */
    String name, email, mobile, dist, block, vill, school, designation;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.activity_my_profile, container, false);

        // The cast assumes the host activity is Home; any other host throws ClassCastException
        // here.
        Home act = (Home) getActivity();
        act.setActionBarTitle("My Profile");
        //  initializing all the views
        prefs = new PreferenceManager(getActivity());
        // Both endpoints hang off the base URL kept in PreferenceManager, so changing that base
        // moves both requests.
        Url = prefs.getAppUrl() + "user/profile";
        submitUrl = prefs.getAppUrl() + "user/register";
        edtName = (EditText) rootview.findViewById(R.id.edtnameProfile);
        edtDesignation = (EditText) rootview.findViewById(R.id.edtdesignationProfile);
        edtMobile = (EditText) rootview.findViewById(R.id.edtmobilenoProfile);
        edtemail = (EditText) rootview.findViewById(R.id.edtemailProfile);

        edtDist = (EditText) rootview.findViewById(R.id.edtdistprofile);
        edtBlock = (EditText) rootview.findViewById(R.id.edtblockprofile);
        edtVill = (EditText) rootview.findViewById(R.id.edtvillageprofile);
        edtschool = (EditText) rootview.findViewById(R.id.edtschoolprofile);

        btnSubmit = (Button) rootview.findViewById(R.id.btnsubmitProfile);
        btnSubmit.setOnClickListener(submitListener);
        setHasOptionsMenu(true);
        // The fetch starts as soon as the view exists, so the fields show server data rather than
        // blank inputs once the reply arrives.
        getProfileDetails();
        return rootview;
    }

    public View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in the order name, designation, mobile and stop at the first failure, so
            // the user sees one toast and focus moves to that field.
            if (!validateName()) {
                return;
            }

            if (!validateDesignation()) {
                return;
            }

            if (!validateMobile()) {
                return;
            }

            strName = edtName.getText().toString().trim();
            strMobile = edtMobile.getText().toString().trim();

            strDesignation = edtDesignation.getText().toString().trim();
            // A blank email is sent as "-" rather than an empty string, so the email parameter is
            // never empty.
            if (edtemail.getText().toString().trim().isEmpty())
                strEmail = "-";
            else
                strEmail = edtemail.getText().toString().trim();

            submitProfileDetails();
        }
    };

    //  to validate user name
    private boolean validateName() {
        if (edtName.getText().toString().trim().isEmpty()) {
            requestFocus(edtName);
            Toast.makeText(getActivity(), "Please enter name", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private boolean validateDesignation() {
        if (edtDesignation.getText().toString().trim().isEmpty()) {
            requestFocus(edtDesignation);
            Toast.makeText(getActivity(), "Please enter designation", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private boolean validateMobile() {
        String strMob = edtMobile.getText().toString().trim();
        // Only the trimmed length is checked: "98765" (5 characters) is rejected, while any 10 or
        // more characters pass whatever they are.
        if (edtMobile.getText().toString().trim().isEmpty() || strMob.length() < 10) {
            requestFocus(edtMobile);
            Toast.makeText(getActivity(), "Please enter mobile number", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void requestFocus(View view) {
        // The keyboard mode is switched to always visible only if the field actually took focus,
        // so the keyboard opens on the field being corrected.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void submitProfileDetails() {
        // Without a connected network no dialog is shown and no request is queued; only a toast
        // appears.
        if (isNetworkAvailable(getActivity())) {
            progress = ProgressDialog.show(getActivity(), "", "Please wait...");
            // The dialog cannot be cancelled by the user, so it blocks the screen until the
            // response listener, the error listener or onStop dismisses it.
            progress.setCancelable(false);

            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progress.dismiss();
                }
            });
            progress.show();

            stringrequest = new StringRequest(Request.Method.POST, submitUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progress.dismiss();
                            System.out.println("The response for the server is....." + response);
                            try {
                                JSONObject jsonobject = new JSONObject(response);
                                // The reply counts as success only when "success" reads "1"; any
                                // other value takes the error branch.
                                if (jsonobject.getString("success").equals("1")) {
                                    sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
                                    sweetAlertDialog.setTitleText("Profile Updated sucessfully");
                                    sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            // Confirming the success alert replaces this screen
                                            // with Dashboard and records the transaction on the
                                            // back stack under "home".
                                            mFragmentManager = getActivity().getSupportFragmentManager();
                                            mFragmentTransaction = mFragmentManager.beginTransaction();
                                            mFragmentTransaction.addToBackStack("home");
                                            mFragmentTransaction.replace(R.id.containerView, new Dashboard()).commit();
                                        }
                                    }).show();

                                } else {
                                    // If the reply has no "error" key, this throws JSONException
                                    // and the generic request-error toast is shown instead of the
                                    // alert.
                                    String error = jsonobject.getString("error");
                                    sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                                    sweetAlertDialog.setTitleText(error);
                                    sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    }).show();
                                }
                            } catch (JSONException e) {
                                // JSON error
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    // The timeout message is used only when no HTTP response came back and the
                    // error is a TimeoutError; HTTP error statuses and other failures fall through
                    // to the generic message.
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(getActivity(), getString(R.string.strtimeouterror),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    Toast.makeText(getActivity(), getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    System.out.println("The id ," + "....." + prefs.getUserId());
                    // The same stored user id is sent as both userid and updateid.
                    params.put(KEY_USERID, prefs.getUserId());
                    params.put(KEY_TEACHER_NAME, strName);
                    params.put(KEY_DESIGNATION, strDesignation);
                    params.put(KEY_EMAIL, strEmail);
                    params.put(KEY_MOBILE, strMobile);
                    params.put(KEY_UPDATE_ID, prefs.getUserId());
                    return params;
                }
            };
            // A 20000 ms timeout with 0 retries means exactly one attempt: a server silent for 20
            // s produces a TimeoutError and the timeout toast.
            int socketTimeout = 20000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringrequest.setRetryPolicy(policy);
            stringrequest.setTag(TAG);
            // Adding request to request queue
            if (requestqueue == null)
                requestqueue = Volley.newRequestQueue(getActivity());
            requestqueue.add(stringrequest);
        } else
            Toast.makeText(getActivity(), "Please connect to the internet", Toast.LENGTH_LONG).show();

    }

    private void getProfileDetails() {
        if (isNetworkAvailable(getActivity())) {
            progress = ProgressDialog.show(getActivity(), "", "Please wait...");
            progress.setCancelable(false);

            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progress.dismiss();
                }
            });
            progress.show();

            // Fetching the profile is also a POST, with only the user id in the body.
            stringrequest = new StringRequest(Request.Method.POST, Url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progress.dismiss();
                            System.out.println("The response for the server is....." + response);
                            try {
                                JSONObject jsonobject = new JSONObject(response);
                                // The value is discarded, but a missing "profileid" throws
                                // JSONException and aborts the whole fill, acting as a presence
                                // check on the reply.
                                jsonobject.getString("profileid");

                                name = jsonobject.getString("name");
                                email = jsonobject.getString("email");
                                mobile = jsonobject.getString("phno");
                                dist = jsonobject.getString("district");
                                block = jsonobject.getString("block");
                                vill = jsonobject.getString("village");
                                school = jsonobject.getString("school");
                                designation = jsonobject.getString("designation");

                                edtName.setText(name);
                                edtMobile.setText(mobile);
                                edtemail.setText(email);
                                edtDesignation.setText(designation);
                                edtDist.setText(dist);
                                edtBlock.setText(block);
                                edtVill.setText(vill);
                                edtschool.setText(school);
                                // All eight fields are locked only after a full parse; if any key
                                // is missing, the fields stay empty and enabled and a toast is
                                // shown.
                                editAction(false);


                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(getActivity(), getString(R.string.strtimeouterror),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    Toast.makeText(getActivity(), getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    System.out.println("The id ," + "....." + prefs.getUserId());
                    params.put(KEY_USERID, prefs.getUserId());
                    return params;
                }
            };
            int socketTimeout = 20000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringrequest.setRetryPolicy(policy);
            stringrequest.setTag(TAG);
            // Adding request to request queue
            if (requestqueue == null)
                requestqueue = Volley.newRequestQueue(getActivity());
            requestqueue.add(stringrequest);
        } else
            Toast.makeText(getActivity(), "Please connect to the internet", Toast.LENGTH_LONG).show();

    }

    /**
     * Enables or disables all eight fields together; it is called with false after the profile
     * loads.
     */
    public void editAction(boolean flag) {
        edtName.setEnabled(flag);
        edtDesignation.setEnabled(flag);
        edtMobile.setEnabled(flag);
        edtemail.setEnabled(flag);
        edtDist.setEnabled(flag);
        edtBlock.setEnabled(flag);
        edtVill.setEnabled(flag);
        edtschool.setEnabled(flag);
    }

    /**
     * Touches only the four submittable fields, so district, block, village and school stay
     * disabled after the edit menu is used.
     */
    public void editActionTrue(boolean flag) {
        edtName.setEnabled(flag);
        edtDesignation.setEnabled(flag);
        edtMobile.setEnabled(flag);
        edtemail.setEnabled(flag);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the edit item is handled here; every item is still passed to super, and the return
        // value comes from there.
        if (item.getItemId() == R.id.action_edit) {
            editActionTrue(true);
        }
        return super.onOptionsItemSelected(item);
    }

    //   this method is to check internet conectivity
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when an active network exists and reports connected; a missing service
        // or no active network both give false.
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A back key on a focused field only clears its focus and returns false, so the event is
        // not consumed and continues on.
        edtName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    edtName.clearFocus();
                }
                return false;
            }
        });
        edtDesignation.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    edtDesignation.clearFocus();
                }
                return false;
            }
        });
        edtemail.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    edtemail.clearFocus();
                }
                return false;
            }
        });
        edtMobile.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    edtMobile.clearFocus();
                }
                return false;
            }
        });

        //   implement on back button click listener
        getView().setFocusableInTouchMode(true);
        // The root view must be focusable and focused to receive key events, otherwise the back
        // listener below never fires.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is handled, so the back key acts once per press; key-down
                // events always return false.
                if (event.getAction() == KeyEvent.ACTION_UP) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        System.out.println("Clicked on back button....");
                        mFragmentManager = getActivity().getSupportFragmentManager();
                        mFragmentTransaction = mFragmentManager.beginTransaction();
                        mFragmentTransaction.addToBackStack("home");
                        // Back goes to Dashboard through a new back-stack transaction instead of
                        // popping this fragment.
                        mFragmentTransaction.replace(R.id.containerView, new Dashboard()).commit();
                        return true;
                    }
                    return false;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (requestqueue != null) {
            System.out.println("The request cancelled..");
            // Cancelled requests never call their listeners, so the progress dialog is dismissed
            // here directly rather than by a response.
            requestqueue.cancelAll(TAG);
        }
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    //Each screen's queue stops with it
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestqueue != null) {
            requestqueue.stop();
        }
    }
}
