/*
 * Lists knowledge corner entries in a spinner and deletes the chosen one on the server after a
 * confirmation dialog. On creation it loads all entries from knowledgecorner/viewall into two
 * parallel lists: titles for display and ids for the request. A placeholder title at index 0 means
 * spinner position n maps to id n-1. A confirmed delete posts that id to delete/knowledgedelete
 * and passes PortalRequest.showResult a Runnable that restarts this screen so the list reloads.
 */
package cdac.org.staffattendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//DeleteDpeoMessage's twin for the Knowledge Corner
public class DeleteKnowledgeCorner extends AppCompatActivity {
    /**
     * The two lists run in parallel. titlesList holds one more element than knowledgeIdsList
     * because of the placeholder, so each entry's id sits one index below its title.
     */
    List<String> titlesList = new ArrayList<>();
    List<String> knowledgeIdsList = new ArrayList<>();
    PreferenceManager prefs;
    Spinner spinnerTitles;
    Button btnDelete;

    public static final String KEY_USERID = "userid";
    /**
     * Form keys for the delete request.
     */
    public static final String KEY_KNOWLEDGE_ID = "knowledgecornerid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DPEO message delete layout is reused, so the view ids looked up below come from that
        // layout.
        setContentView(R.layout.activity_delete_dpeo_message);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = new PreferenceManager(this);
        spinnerTitles = (Spinner) findViewById(R.id.spinDeleteTitle);
        btnDelete = (Button) findViewById(R.id.btnDeleteDpeoMessage);
        btnDelete.setOnClickListener(deleteListener);

        // An empty map is sent, so loading the list carries no user id.
        PortalRequest.post(this, prefs.getAppUrl() + "knowledgecorner/viewall", new HashMap<String, String>(), new PortalRequest.Listener() {
            @Override
            public void onResponse(JSONObject object) throws JSONException {
                JSONArray jsonarray = object.getJSONArray("knowledgecornerdesk");
                // Both lists are cleared before refilling and the placeholder is added again, so a
                // repeated response doesn't duplicate entries.
                knowledgeIdsList.clear();
                titlesList.clear();
                titlesList.add("--Select Title to Delete--");
                // For entries A (id 7) and B (id 9), titlesList becomes [placeholder, A, B] and
                // knowledgeIdsList becomes [7, 9]. Choosing B at position 2 sends id 9.
                for (int i = 0; i < jsonarray.length(); i++) {
                    titlesList.add(jsonarray.getJSONObject(i).getString("title"));
                    knowledgeIdsList.add(jsonarray.getJSONObject(i).getString("id"));
                }
                spinnerTitles.setAdapter(new ArrayAdapter<>(DeleteKnowledgeCorner.this,
                        android.R.layout.simple_spinner_dropdown_item, titlesList));
            }
        });
    }

    public View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // position 0 is the "--Select Title to Delete--" placeholder
            final int position = spinnerTitles.getSelectedItemPosition();
            // A negative position means nothing is selected, as before the list has loaded, so
            // both that case and the placeholder are refused here.
            if (position <= 0) {
                Toast.makeText(DeleteKnowledgeCorner.this, "Please select title to delete", Toast.LENGTH_LONG).show();
                return;
            }
            // The delete runs only from the confirm listener; nothing is sent when the dialog
            // opens.
            new SweetAlertDialog(DeleteKnowledgeCorner.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("You want to delete the Message!")
                    .setCancelText("No,cancel")
                    .setConfirmText("Yes,delete!")
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            // The position was captured as final at click time, so the id sent is
                            // the one selected when the button was pressed, even if the spinner
                            // changes while the dialog is open.
                            deleteKnowledge(knowledgeIdsList.get(position - 1));
                        }
                    })
                    .show();
        }
    };

    /**
     * Posts the user id and the entry id. The result message and the follow-up are left to
     * PortalRequest.showResult, which is handed the restart Runnable.
     */
    private void deleteKnowledge(String knowledgeId) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_USERID, prefs.getUserId());
        params.put(KEY_KNOWLEDGE_ID, knowledgeId);
        PortalRequest.post(this, prefs.getAppUrl() + "delete/knowledgedelete", params, new PortalRequest.Listener() {
            @Override
            public void onResponse(JSONObject object) throws JSONException {
                PortalRequest.showResult(DeleteKnowledgeCorner.this, object, "Message Deleted sucessfully", new Runnable() {
                    @Override
                    public void run() {
                        // Starting a fresh instance and finishing this one reloads the list from
                        // the server, so a deleted title no longer appears.
                        startActivity(new Intent(DeleteKnowledgeCorner.this, DeleteKnowledgeCorner.class));
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Returns to KnowledgeCorner by starting it, rather than popping the back stack.
        startActivity(new Intent(DeleteKnowledgeCorner.this, KnowledgeCorner.class));
        finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
}
