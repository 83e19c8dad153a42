/*
 * Logs in by mobile number. If prefs already record a login, it starts Home at once without
 * showing a layout. Otherwise the login button posts the number to auth/login. When the response's
 * success field is "1", it stores the number and moves to Otp; any other value shows the
 * response's error text.
 */
package cdac.org.staffattendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    EditText edtMobile;
    Button btnLogin;
    String strMobile, Url;
    PreferenceManager prefs;
    public static final String KEY_MOBILE = "phno";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new PreferenceManager(MainActivity.this);
        // Returning right after finish skips setContentView and the listener setup for a screen
        // that is already closing.
        if (prefs.isLogin()) {
            startActivity(new Intent(MainActivity.this, Home.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // The login URL is built once, at creation, from the stored base.
        Url = prefs.getAppUrl() + "auth/login";
        edtMobile = (EditText) findViewById(R.id.edtMobile);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(loginListener);
    }

    public View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Kept in a field because the response callback reads it later, when it stores the
            // number.
            strMobile = edtMobile.getText().toString().trim();
            if (strMobile.length() < 10) {
                edtMobile.requestFocus();
                Toast.makeText(MainActivity.this, "Please enter mobile number", Toast.LENGTH_LONG).show();
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put(KEY_MOBILE, strMobile);
            PortalRequest.post(MainActivity.this, Url, params, new PortalRequest.Listener() {
                @Override
                public void onResponse(JSONObject object) throws JSONException {
                    // success is compared as the string "1". getString also turns a numeric 1 into
                    // "1", so either form in the JSON passes.
                    if (object.getString("success").equals("1")) {
                        // The number is saved only on success, before moving on. Multirole later
                        // reads it back from prefs to request the roles.
                        prefs.setMobile(strMobile);
                        startActivity(new Intent(MainActivity.this, Otp.class));
                        finish();
                    } else {
                        Toast.makeText(MainActivity.this, object.getString("error"), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        // Back starts HomePage instead of leaving the app from this screen.
        startActivity(new Intent(MainActivity.this, HomePage.class));
        finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
}
