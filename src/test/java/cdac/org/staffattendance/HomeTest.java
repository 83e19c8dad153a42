/*
 * Checks Home as a whole, for user 101 signed in first: the dashboard counts loaded from the
 * portal, menu navigation and logout, the location reminder raised when GPS is off, and delivery
 * of the Firebase token. Each test builds its own Home or service, then waits on the portal's
 * state or the preferences.
 */
package cdac.org.staffattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppTestBase {

    private static String text(Home home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homeOpensWithTheDashboardOfTheUsersStaff() throws Exception {
        signIn("9876500001", "2", "Asha Patel", "101");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The counts load asynchronously, so the test waits on total staff before reading the
        // rest; 1 present + 0 absent + 1 on leave + 0 on duty + 2 without status add up to the 4
        // staff.
        waitFor(() -> text(home, R.id.txtTotalStaff).equals("4"));
        assertEquals("Dashboard", home.getSupportActionBar().getTitle());
        assertEquals("1", text(home, R.id.txtTotalPresent));
        assertEquals("0", text(home, R.id.txtTotalAbsent));
        assertEquals("1", text(home, R.id.txtTotalOnleave));
        assertEquals("0", text(home, R.id.txtTotalOnduty));
        assertEquals("2", text(home, R.id.txtTotalNostatus));
        // The no-status count is also saved to preferences, not only shown.
        assertEquals("2", prefs().getTotalNostatus());
    }

    @Test
    public void menuOpensEachScreenAndLogsOut() throws Exception {
        signIn("9876500001", "2", "Asha Patel", "101");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The two arrays run in parallel: menu item i must show the fragment class at index i. The
        // Dashboard comes last, so the loop also checks returning to it.
        int[] items = {R.id.action_profile, R.id.action_offline, R.id.action_report, R.id.action_downloads, R.id.action_dashboard};
        Class<?>[] screens = {MyProfile.class, OfflineData.class, TeachersReport.class, DpeoDownloads.class, Dashboard.class};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem gives true only when the activity handled the item.
            assertTrue(shadowOf(home).clickMenuItem(items[i]));
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.containerView);
            assertEquals(screens[i], shown.getClass());
        }
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_logout));
        assertFalse(prefs().isLogin());
        // Logout clears the login flag and starts HomePage.
        assertEquals(HomePage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstOpenWithGpsOffRemindsToEnableLocationAndSchedulesTheNextReminder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // GPS is turned off before Home is created, so its first start sees location disabled.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        signIn("9876500001", "2", "Asha Patel", "101");
        Robolectric.buildActivity(Home.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is posted under notification id 1.
        Notification reminder = shadowOf(notifications).getNotification(1);
        assertNotNull(reminder);
        assertEquals("Enable Location", reminder.extras.getString(Notification.EXTRA_TITLE));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        // Besides scheduling the next alarm, Home records in preferences that the alarm is set.
        assertTrue(prefs().getAlarmStatus());
    }

    @Test
    public void startedTokenServiceDeliversTheTokenForTheSignedInUser() throws Exception {
        signIn("9876500001", "2", "Asha Patel", "101");
        // Starting the service with the instance-id event intent is how the test triggers
        // TokenService's token refresh.
        Robolectric.buildService(TokenService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token reaches the portal over the network, so the test waits until it is stored
        // under user 101.
        waitFor(() -> token.equals(portal.tokens.get("101")));
        assertEquals(token, prefs().getFcmToken());
    }
}
