/*
 * Second step of sign-in: takes the one-time code typed by the user and posts it, with the mobile
 * number stored earlier, to the verify endpoint. A non-empty check runs first, then a Volley form
 * post whose JSON reply picks the next screen. If the reply marks several roles, only the number
 * is saved and the Multirole screen opens; otherwise the user's details are saved, LoginIn is
 * called and Home opens. Both success paths finish this activity, so pressing back from the next
 * screen does not return here. Requests still pending are cancelled in onStop and the queue is
 * stopped in onDestroy.
 */
package cdac.org.staffattendance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Otp extends AppCompatActivity {
    EditText edtOtp;
    Button btnSubmit;
    String strOtp,Url,registerUrl;
    TextView txtview;
    ProgressDialog progress=null;
    PreferenceManager prefs;
    RequestQueue requestqueue;
    public static final String TAG="MyTag";
    StringRequest stringrequest;
    public static final String KEY_OTP="otp";
    /**
     * Form field name for the mobile number, which getParams reads from preferences, not from this
     * screen.
     */
    public static final String KEY_MOBILE="phno";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        prefs=new PreferenceManager(Otp.this);
        // Plain concatenation of the stored base URL and the verify path.
        Url=prefs.getAppUrl()+"auth/verifyotp";
        txtview=(TextView)findViewById(R.id.otptxt);
        edtOtp=(EditText)findViewById(R.id.edtOtp);
        btnSubmit=(Button)findViewById(R.id.btnOtpSubmit);
        btnSubmit.setOnClickListener(submitListener);
    }


    public View.OnClickListener submitListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!validateOtp()){
                return;
            }
            // Stored in the field because getParams reads strOtp when Volley builds the request,
            // after this method returns.
            strOtp=edtOtp.getText().toString().trim();
            submitOtp();
        }
    };

    /**
     * Shows a non-cancelable spinner, sends phno and otp as form fields, and routes on the reply;
     * without a connected network only a toast is shown.
     */
    private void submitOtp() {
        if (isNetworkAvailable(Otp.this)) {
            progress=ProgressDialog.show(this, "", "Please wait...");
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
                    System.out.println("The response for the server is....."+response);
                    try {
                        JSONObject object=new JSONObject(response);
                        // The success flag is read from the key sucess; "1" means verified, and a
                        // missing key throws into the generic error toast.
                        String strSucess=object.getString("sucess");
                        if (strSucess.equals("1")){
                            String strMultiRole = object.getString("multirole");
                            // multirole "1" saves just the number so the role chooser can continue
                            // with it; any other value expects the full set of user fields below,
                            // and if one is missing the lookup throws and nothing is saved.
                            if (strMultiRole.equals("1")) {
                                String phno = object.getString("phno");
                                prefs.setMobile(phno);
                                Intent intent = new Intent(Otp.this, Multirole.class);
                                startActivity(intent);
                                finish();
                            }
                            else{
                                String otp = object.getString("otp");
                                String phno = object.getString("phno");
                                String role = object.getString("role");
                                String name = object.getString("name");
                                String userId = object.getString("userid");
                                // Details are saved before LoginIn is called and Home starts, so
                                // the next screen can read them.
                                prefs.saveDetails(phno, role, name, userId);
                                prefs.LoginIn();
                                Intent homeIntent = new Intent(Otp.this, Home.class);
                                startActivity(homeIntent);
                                finish();
                            }
                        }
                        else{
                            String strError=object.getString("error");
                            Toast.makeText(Otp.this,strError, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(Otp.this, getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    // A timeout without a server response gets its own message; every other
                    // failure gets the generic one.
                    if(error.networkResponse == null)
                    {
                        if(error.getClass().equals(TimeoutError.class))
                        {
                            Toast.makeText(Otp.this,getString(R.string.strtimeouterror), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    Toast.makeText(Otp.this, getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> map=new HashMap<String, String>();
                    map.put(KEY_MOBILE,prefs.getMobile());
                    map.put(KEY_OTP,strOtp);
                    return map;
                }
            };
            // Twenty-second timeout and no retries, so the code is never resent automatically.
            stringrequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringrequest.setTag(TAG);
            if (requestqueue == null)
                requestqueue = Volley.newRequestQueue(Otp.this);
            requestqueue.add(stringrequest);
        }
        else{
            Toast.makeText(Otp.this,"Please connect to the internet", Toast.LENGTH_LONG).show();
        }
    }

    private boolean validateOtp() {
        String strOtp=edtOtp.getText().toString().trim();
        // Only emptiness after trimming is checked, so input made only of spaces is rejected but
        // any other text is sent as it is.
        if ((edtOtp.getText().toString().trim().isEmpty())){
            requestFocus(edtOtp);
            Toast.makeText(getApplicationContext(),"Please enter correct OTP", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void requestFocus(View view) {
        // The soft keyboard is forced open only if the field actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    public boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }
    @Override
    public void onStop() {
        // Cancelling by TAG stops Volley from delivering any pending reply, so no screen change or
        // toast fires after the activity is stopped; the user must submit again on return.
        super.onStop();
        if (requestqueue!=null){
            System.out.println("The request cancelled..");
            requestqueue.cancelAll(TAG);
        }
        // Dismisses the spinner too, since a cancelled request never reaches the callbacks that
        // would close it.
        if (progress!=null && progress.isShowing()){
            progress.dismiss();
        }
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
