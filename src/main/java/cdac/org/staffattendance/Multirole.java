/*
 * Lets a user whose mobile number has several roles pick one. It posts the stored mobile to
 * auth/multirole, keeps the returned roles array, and lists each role as "rolename - name".
 * Tapping a row reads the same index from the kept array, saves that role's details and the chosen
 * position to prefs, marks the login, and opens Home.
 */
package cdac.org.staffattendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Multirole extends AppCompatActivity {
    ListView listRoles;
    PreferenceManager prefs;
    /**
     * The array is kept so the click listener can read the full role object at the tapped
     * position. Rows are built in the same order, so the indexes line up.
     */
    JSONArray jsonarray;
    List<String> rolesList = new ArrayList<>();
    public static final String KEY_MOBILE = "phno";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multirole);
        prefs = new PreferenceManager(Multirole.this);
        listRoles = (ListView) findViewById(R.id.listRoles);
        listRoles.setOnItemClickListener(roleListener);
        Map<String, String> params = new HashMap<>();
        params.put(KEY_MOBILE, prefs.getMobile());
        PortalRequest.post(this, prefs.getAppUrl() + "auth/multirole", params, new PortalRequest.Listener() {
            @Override
            public void onResponse(JSONObject object) throws JSONException {
                jsonarray = object.getJSONArray("roles");
                rolesList.clear();
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject role = jsonarray.getJSONObject(i);
                    // A role with rolename R and name N shows as "R - N".
                    rolesList.add(role.getString("rolename") + " - " + role.getString("name"));
                }
                listRoles.setAdapter(new ArrayAdapter<>(Multirole.this, android.R.layout.simple_list_item_1, rolesList));
            }
        });
    }

    public AdapterView.OnItemClickListener roleListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                JSONObject role = jsonarray.getJSONObject(position);
                // Saves the role's "role" field, not the displayed "rolename". All four getString
                // calls run before saveDetails, so if any key is missing nothing is saved.
                prefs.saveDetails(prefs.getMobile(), role.getString("role"), role.getString("name"), role.getString("userid"));
                // Details are saved before LoginIn runs and Home starts.
                prefs.setMultirolePosition(position);
                prefs.LoginIn();
                startActivity(new Intent(Multirole.this, Home.class));
                finish();
            } catch (JSONException e) {
                // On a JSON error the screen stays open and the user can pick again.
                e.printStackTrace();
            }
        }
    };
}
