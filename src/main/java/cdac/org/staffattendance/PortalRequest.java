/*
 * Sends form posts to the portal and turns the reply into dialogs or toasts. post checks
 * connectivity, shows a blocking progress dialog and drops null fields. It then sends one POST on
 * a queue of its own, with a 20 second timeout and no retry, and hands the reply, parsed as JSON,
 * to a Listener. submit combines post with showResult: a reply whose success field is "1" shows a
 * success dialog whose confirm calls the activity's back handling, and any other reply shows the
 * portal's error text. Replies that do not parse, and JSON errors raised by a listener, both end
 * as the request-error toast.
 */
package cdac.org.staffattendance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//Posts a form to the portal the way the app's screens do: network check, progress, no retry, timeout Toast
public class PortalRequest {

    /**
     * Tag set on each request that post builds.
     */
    public static final String TAG = "MyTag";

    /**
     * May throw JSONException; post catches it and shows the request-error toast, so a reply
     * missing a field the listener reads ends there.
     */
    public interface Listener {
        void onResponse(JSONObject object) throws JSONException;
    }

    /**
     * params must be modifiable, since null values are removed from it in place and the caller's
     * map keeps that change. Without a network, only a toast is shown and nothing is sent.
     */
    public static void post(final Context context, String url, final Map<String, String> params, final Listener listener) {
        if (!isNetworkAvailable(context)) {
            Toast.makeText(context, "Please connect to the internet", Toast.LENGTH_LONG).show();
            return;
        }
        // Not cancelable, so the screen stays blocked until one of the two listeners dismisses it.
        final ProgressDialog progress = ProgressDialog.show(context, "", "Please wait...");
        progress.setCancelable(false);
        //Volley refuses a null value: a field without one is left out
        params.values().removeAll(Collections.singleton(null));
        //A queue for this one request, stopped once it is answered
        final RequestQueue requestqueue = Volley.newRequestQueue(context);
        StringRequest stringrequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stopped here and in the error listener, so the queue made for this request ends
                // whichever way it is answered.
                requestqueue.stop();
                progress.dismiss();
                System.out.println("The response for the server is....." + response);
                try {
                    // A body that is not JSON and a JSONException thrown by the listener both land
                    // in the catch below.
                    listener.onResponse(new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestqueue.stop();
                progress.dismiss();
                // Only a timeout with no response at all gets the timeout message; an HTTP error
                // status or any other failure gets the request-error message.
                if (error.networkResponse == null && error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(context, context.getString(R.string.strtimeouterror), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // 20000 ms timeout and zero retries: a server that stays silent for 20 seconds gives one
        // TimeoutError and the request is not sent again, so the backoff multiplier has no effect.
        stringrequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringrequest.setTag(TAG);
        requestqueue.add(stringrequest);
    }

    //Sends a form whose success dialog leads back (onBackPressed) and whose error answer shows the error dialog
    public static void submit(final Activity activity, String url, Map<String, String> params, final String successTitle) {
        post(activity, url, params, new Listener() {
            @Override
            public void onResponse(JSONObject object) throws JSONException {
                // Leaving through onBackPressed lets each screen's own back handling choose where
                // the user goes after a success.
                showResult(activity, object, successTitle, new Runnable() {
                    @Override
                    public void run() {
                        activity.onBackPressed();
                    }
                });
            }
        });
    }

    //The success dialog, whose confirm runs next, or the portal's error in the error dialog
    public static void showResult(Context context, JSONObject object, String successTitle, final Runnable next)
            throws JSONException {
        // Compared as a string: "1" is success, and anything else, "0" included, is shown as an
        // error. A reply without "success", or an error reply without "error", throws and ends as
        // post's request-error toast.
        if (object.getString("success").equals("1")) {
            new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText(successTitle)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // The dialog is dismissed before next runs.
                            sDialog.dismissWithAnimation();
                            next.run();
                        }
                    }).show();
        } else {
            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(object.getString("error"))
                    .show();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        }
        return false;
    }
}
