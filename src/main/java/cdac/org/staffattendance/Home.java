/*
 * Hosts the signed-in screens as fragments in one container, starting on the dashboard and
 * swapping in whichever screen is picked from the options menu. Each menu pick goes on the
 * fragment back stack, and back walks that stack before leaving for HomePage. Logout clears the
 * preferences and leaves the same way. On first creation it also sends the reminder broadcast
 * once, and records in the preferences that it did.
 */
package cdac.org.staffattendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

public class Home extends AppCompatActivity {
    PreferenceManager prefs;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        prefs = new PreferenceManager(this);

        //Set the location reminder going once; it schedules its next alarm itself
        if (!prefs.getAlarmStatus()) {
            sendBroadcast(new Intent(this, NotificationReminderService.class));
            prefs.setAlarmStatus(true);
        }

        mFragmentManager = getSupportFragmentManager();
        // Only on a fresh start: after recreation the fragment manager restores the fragment it
        // held, and replacing it here would discard that.
        if (savedInstanceState == null) {
            mFragmentManager.beginTransaction().replace(R.id.containerView, new Dashboard()).commit();
        }
    }

    /**
     * Needs the toolbar to have been set as the action bar in onCreate; before that,
     * getSupportActionBar gives null.
     */
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.action_dashboard:
                fragment = new Dashboard();
                break;
            case R.id.action_profile:
                fragment = new MyProfile();
                break;
            case R.id.action_offline:
                fragment = new OfflineData();
                break;
            case R.id.action_report:
                fragment = new TeachersReport();
                break;
            case R.id.action_downloads:
                fragment = new DpeoDownloads();
                break;
            case R.id.action_logout:
                // Logout ends the session before leaving, and adds nothing to the back stack.
                prefs.Logout();
                leaveHome();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Each pick adds one back-stack entry. Picking Profile and then Report gives two entries,
        // so back shows Profile, then the dashboard, then leaves.
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.addToBackStack("home");
        mFragmentTransaction.replace(R.id.containerView, fragment).commit();
        return true;
    }

    @Override
    public void onBackPressed() {
        //Back first returns through the screens the menu opened, then leaves Home
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            // Pops one entry, which restores the fragment shown before it.
            super.onBackPressed();
            return;
        }
        leaveHome();
    }

    private void leaveHome() {
        // Starts HomePage anew and finishes this activity, so Home is not left beneath it; the
        // transition is set after finish so that it applies to this exit.
        startActivity(new Intent(Home.this, HomePage.class));
        finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
}
