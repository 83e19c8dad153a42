/*
 * A fragment that fetches attendance totals for the stored user id from attendance/dashboard and
 * shows six counts: staff, present, absent, on leave, on duty and no status. Each count from the
 * response is first written to prefs and then read back into its TextView, so prefs keep the
 * values from the latest load. The request is sent in onCreateView, so each time the view is
 * recreated it fetches again.
 */
package cdac.org.staffattendance;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends Fragment {
    TextView txtTotalStaff, txtTotalPresent, txtTotalAbsent, txtTotalOnleave, txtTotalOnduty, txtTotalNostatus;
    PreferenceManager prefs;
    public static final String KEY_USERID = "userid";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.activity_dashboard, container, false);
        ((Home) getActivity()).setActionBarTitle("Dashboard");
        prefs = new PreferenceManager(getActivity());
        txtTotalStaff = (TextView) rootview.findViewById(R.id.txtTotalStaff);
        txtTotalPresent = (TextView) rootview.findViewById(R.id.txtTotalPresent);
        txtTotalAbsent = (TextView) rootview.findViewById(R.id.txtTotalAbsent);
        txtTotalOnleave = (TextView) rootview.findViewById(R.id.txtTotalOnleave);
        txtTotalOnduty = (TextView) rootview.findViewById(R.id.txtTotalOnduty);
        txtTotalNostatus = (TextView) rootview.findViewById(R.id.txtTotalNostatus);

        Map<String, String> params = new HashMap<>();
        params.put(KEY_USERID, prefs.getUserId());
        // The listener runs after onCreateView has returned. The TextView fields are assigned
        // before the request is sent, so they are ready when it runs.
        PortalRequest.post(getActivity(), prefs.getAppUrl() + "attendance/dashboard", params, new PortalRequest.Listener() {
            @Override
            public void onResponse(JSONObject object) throws JSONException {
                // The counts stay strings and are shown as sent. If any of the six keys is
                // missing, getString throws JSONException at that key, so the later totals and all
                // six TextViews are left unchanged.
                prefs.setTotalStaff(object.getString("totalstaff"));
                prefs.setTotalPresent(object.getString("totalpresent"));
                prefs.setTotalAbsent(object.getString("totalabsent"));
                prefs.setTotalOnleave(object.getString("totalonleave"));
                prefs.setTotalOnduty(object.getString("totalonduty"));
                prefs.setTotalNostatus(object.getString("totalnostatus"));
                // The text is read back from prefs rather than from the JSON object, so the screen
                // shows whatever the prefs getters return for the values just stored.
                txtTotalStaff.setText(prefs.getTotalStaff());
                txtTotalPresent.setText(prefs.getTotalPresent());
                txtTotalAbsent.setText(prefs.getTotalAbsent());
                txtTotalOnleave.setText(prefs.getTotalOnleave());
                txtTotalOnduty.setText(prefs.getTotalOnduty());
                txtTotalNostatus.setText(prefs.getTotalNostatus());
            }
        });
        return rootview;
    }
}
