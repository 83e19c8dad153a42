package cdac.org.staffattendance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import staffportal.StaffPortal;

/** Starts the portal stand-in for each test and drives the app's screens the way a user would. */
@RunWith(RobolectricTestRunner.class)
//The JDK's own TLS talks to the stand-in: with Conscrypt first among the providers, the JDK's TLS classes fail to load
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

    protected StaffPortal portal;

    @Before
    public void startPortal() throws Exception {
        // A fresh portal per test, so its seeded lists and files start the same in every test.
        portal = StaffPortal.start();
        //FileProvider keeps its roots across tests, while each test gets its own external storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Idles the main looper until the condition holds: Volley, Glide and AsyncTask post their results to it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds with a 20 ms sleep each, about 8 seconds plus the time spent idling.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the app did not get there in time");
    }

    protected static PreferenceManager prefs() {
        // A new instance each call, built on the application context, so it reads and writes the
        // same stored preferences the screens use.
        return new PreferenceManager(RuntimeEnvironment.getApplication());
    }

    protected static void signIn(String phno, String role, String name, String userId) {
        prefs().saveDetails(phno, role, name, userId);
        prefs().LoginIn();
    }

    /** The activity that the given one started next, started itself. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        final Activity activity = from;
        // The start can come from a posted callback, so wait until one is recorded before taking
        // it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        // setup drives the new activity through create, start and resume with the intent it was
        // started with.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static void tapRow(RecyclerView recyclerView, int position) throws Exception {
        waitFor(() -> recyclerView.getChildCount() > position);
        View row = recyclerView.getChildAt(position);
        // The row's centre in RecyclerView coordinates, which is where findChildViewUnder looks.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the same point are read by the GestureDetector as a single
        // tap.
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a SweetAlert dialog of that type and presses its confirm button. */
    protected static void confirmSweetAlert(int alertType) throws Exception {
        // Checking the type keeps an earlier dialog of another type, still the latest, from being
        // confirmed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((cn.pedant.SweetAlert.SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == alertType);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
