/*
 * Checks the launcher screen and back navigation. The launch intent resolves to HomePage, and each
 * of its five entries shows its label and starts its screen while finishing HomePage. Back on
 * HomePage asks before exiting, and back on each inner screen starts the screen that leads to it.
 */
package cdac.org.staffattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class HomePageTest extends AppTestBase {

    @Test
    public void launcherShowsFiveEntriesThatOpenTheirScreensAndBackAsksToExit() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cdac.org.staffattendance");
        assertEquals(HomePage.class.getName(), launch.getComponent().getClassName());

        int[] entries = {R.id.linearSchoolLogin, R.id.linearfeedback, R.id.linearDownload, R.id.linearDpeo, R.id.linearKnowledgecorner};
        String[] labels = {"School Login", "Feedback", "Download", "DPEO Desk", "Knowledge Corner"};
        Class<?>[] screens = {MainActivity.class, FeedbackActivity.class, Download.class, DpeoDesk.class, KnowledgeCorner.class};
        for (int i = 0; i < entries.length; i++) {
            // A new HomePage is built for each entry, because a click finishes the one it was made
            // on.
            HomePage home = Robolectric.buildActivity(HomePage.class, launch).setup().get();
            LinearLayout entry = home.findViewById(entries[i]);
            // The label is the entry's first child view.
            assertEquals(labels[i], ((TextView) entry.getChildAt(0)).getText().toString());
            entry.performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertTrue(home.isFinishing());
        }

        HomePage home = Robolectric.buildActivity(HomePage.class, launch).setup().get();
        // Back here starts nothing and shows the exit question instead.
        home.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Are you sure you want to exit the application",
                ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void backFromEachScreenReturnsToTheScreenThatLeadsThere() throws Exception {
        // Every route runs with this sign-in; Home, for one, leaves for HomePage because its
        // fragment back stack is empty.
        signIn("9876500001", "2", "Asha Patel", "101");
        Class<?>[][] routes = {{Home.class, HomePage.class}, {DpeoDesk.class, HomePage.class},
                {FeedbackActivity.class, HomePage.class}, {UploadFile.class, Download.class},
                {AddKnowledgeData.class, KnowledgeCorner.class}, {DeleteKnowledgeCorner.class, KnowledgeCorner.class},
                {DeleteDpeoMessage.class, DpeoDesk.class}};
        // Each screen is built on its own and backed out of at once; it must start its parent and
        // finish.
        for (Class<?>[] route : routes) {
            Activity screen = Robolectric.buildActivity(route[0].asSubclass(Activity.class)).setup().get();
            screen.onBackPressed();
            assertEquals(route[1].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
        // After logout, back from the login screen also leads to HomePage.
        prefs().Logout();
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        login.onBackPressed();
        assertEquals(HomePage.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
