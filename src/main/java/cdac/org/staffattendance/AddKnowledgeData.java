/*
 * Collects a title and a description for a knowledge corner entry and checks that neither is
 * blank. It then sends both, with the stored user id, to the knowledgecorner/add endpoint through
 * PortalRequest.submit. Back navigation, from the system key or the toolbar's up arrow, starts
 * KnowledgeCorner and finishes this screen instead of popping the back stack.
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

public class AddKnowledgeData extends AppCompatActivity {
    EditText edtTitle, edtDescription;
    Button btnSubmit;
    PreferenceManager prefs;
    /**
     * These form keys must match the parameter names the endpoint reads.
     */
    public static final String KEY_USERID = "userid";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_knowledge_data);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = new PreferenceManager(this);
        edtTitle = (EditText) findViewById(R.id.edtKnowledgeTitle);
        edtDescription = (EditText) findViewById(R.id.edtKnowledgeDescription);
        btnSubmit = (Button) findViewById(R.id.btnKnowledgeSubmit);
        btnSubmit.setOnClickListener(submitListener);
    }

    public View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Trimming makes input of only spaces count as empty, so it is rejected below.
            String strTitle = edtTitle.getText().toString().trim();
            String strDescription = edtDescription.getText().toString().trim();
            // The title is checked before the description, so when both are blank only the title
            // prompt shows and the title field takes focus.
            if (strTitle.isEmpty()) {
                edtTitle.requestFocus();
                Toast.makeText(AddKnowledgeData.this, "Please enter title", Toast.LENGTH_LONG).show();
                return;
            }
            if (strDescription.isEmpty()) {
                edtDescription.requestFocus();
                Toast.makeText(AddKnowledgeData.this, "Please enter description", Toast.LENGTH_LONG).show();
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put(KEY_USERID, prefs.getUserId());
            params.put(KEY_TITLE, strTitle);
            params.put(KEY_DESCRIPTION, strDescription);
            // The URL is the stored base plus a path, so the base must end with its own slash for
            // the two parts to join.
            PortalRequest.submit(AddKnowledgeData.this, prefs.getAppUrl() + "knowledgecorner/add", params, "Knowledge added sucessfully");
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Starting KnowledgeCorner and finishing here replaces this screen rather than returning
        // to whatever lay below it. The left-to-right animation makes the move look like going
        // back.
        startActivity(new Intent(AddKnowledgeData.this, KnowledgeCorner.class));
        finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
}
