/*
 * When Firebase refreshes the instance-id token, the new token is saved to preferences and posted
 * with the user id to the server's notification/tokenrefresh endpoint. A new Volley queue is
 * created for each send and stopped in either callback, so it handles a single request.
 */
package cdac.org.staffattendance;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Map;

public class TokenService extends FirebaseInstanceIdService {

    RequestQueue requestqueue;
    PreferenceManager prefs;
    StringRequest stringrequest;

    String Url;
    /**
     * Set in onTokenRefresh before sendTokenToServer runs, and read again in getParams when Volley
     * builds the body.
     */
    String token;

    public static final String TAG="MyTag";
    public static final String KEY_USERID="userid";
    public static final String KEY_TOKEN="notificationid";

    @Override
    public void onTokenRefresh() {

        super.onTokenRefresh();
        //Getting the firebase token from the FCM
        token= FirebaseInstanceId.getInstance().getToken();
        System.out.println("The firbase token from FCM is..."+token);

        prefs=new PreferenceManager(getApplicationContext());
        // Must be built before sendTokenToServer, which creates the request with this URL.
        Url = prefs.getAppUrl() + "notification/tokenrefresh";
        //Saving the firebase token in sharedpreferences
        prefs.setFcmToken(token);
        sendTokenToServer();
    }

    //Sending the refresh token to the server
    private void sendTokenToServer() {

        stringrequest=new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                System.out.println("The response from the server is..."+response);
                requestqueue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestqueue.stop();
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params=new HashMap<>();
                // When no user is logged in, the POST body is empty. Otherwise it carries the user
                // id and the in-memory token, which is the value just saved.
                if(prefs.isLogin()) {
                    String user_id = prefs.getUserId();
                    String fcmToken=prefs.getFcmToken();
                    System.out.println("THe Token is" +fcmToken);
                    params.put(KEY_USERID, user_id);
                    params.put(KEY_TOKEN, token);
                }
                return params;
            }
        };
        // A 20-second timeout and no retries, so one attempt is made per refresh.
        stringrequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringrequest.setTag(TAG);
        // A fresh queue for each send; the stop calls in the callbacks shut it down after the
        // first response or error.
        requestqueue= Volley.newRequestQueue(this);
        requestqueue.add(stringrequest);
    }
}
