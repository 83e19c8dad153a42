/*
 * Collects a mobile number and feedback text, checks both, and sends them to feedback/submit
 * through PortalRequest.submit with a success message. It sends no user id, so nothing here
 * depends on being logged in. Back and up navigation start HomePage and finish this screen.
 */
package cdac.org.staffattendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends AppCompatActivity {
    EditText edtMobile, edtFeedback;
    Button btnSubmit;
    PreferenceManager prefs;
    /**
     * "phno" is the same mobile key the login screen sends.
     */
    public static final String KEY_MOBILE = "phno";
    public static final String KEY_FEEDBACK = "feedback";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = new PreferenceManager(this);
        edtMobile = (EditText) findViewById(R.id.edtFeedbackMobile);
        edtFeedback = (EditText) findViewById(R.id.edtFeedback);
        btnSubmit = (Button) findViewById(R.id.btnFeedbackSubmit);
        btnSubmit.setOnClickListener(submitListener);
    }

    public View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String strMobile = edtMobile.getText().toString().trim();
            String strFeedback = edtFeedback.getText().toString().trim();
            // Only the length after trimming is checked: nine characters fail, ten or more pass,
            // and the characters themselves are not examined.
            if (strMobile.length() < 10) {
                edtMobile.requestFocus();
                Toast.makeText(FeedbackActivity.this, "Please enter mobile number", Toast.LENGTH_LONG).show();
                return;
            }
            // Feedback is checked only once the mobile number passes, so one prompt shows at a
            // time.
            if (strFeedback.isEmpty()) {
                edtFeedback.requestFocus();
                Toast.makeText(FeedbackActivity.this, "Please enter feedback", Toast.LENGTH_LONG).show();
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put(KEY_MOBILE, strMobile);
            params.put(KEY_FEEDBACK, strFeedback);
            PortalRequest.submit(FeedbackActivity.this, prefs.getAppUrl() + "feedback/submit", params, "Feedback submitted sucessfully");
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // HomePage is started and this screen finished, so back does not return here.
        startActivity(new Intent(FeedbackActivity.this, HomePage.class));
        finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
}
