/*
 * Covers sign-in from the mobile-number screen: MainActivity requests an OTP, Otp verifies it, and
 * the user lands on Home directly or through Multirole when the number has several roles. Each OTP
 * is read from the SMS kept in the portal's outbox via lastOtp. The tests also check refusals for
 * wrong codes and unknown numbers, and that a signed-in user skips the OTP step.
 */
package cdac.org.staffattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /**
     * Enters the number, taps login and returns the Otp activity that MainActivity started.
     */
    private Otp requestOtp(String phno) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.edtMobile)).setText(phno);
        main.findViewById(R.id.btnLogin).performClick();
        return next(main, Otp.class);
    }

    private void enterOtp(Otp otp, String code) {
        otp.edtOtp.setText(code);
        otp.btnSubmit.performClick();
    }

    @Test
    public void oneRoleNumberSignsInThroughOtpToHome() throws Exception {
        Otp otp = requestOtp("9876500001");
        // The mobile number is stored in preferences as soon as the OTP is requested, before
        // verification.
        assertEquals("9876500001", prefs().getMobile());
        enterOtp(otp, portal.lastOtp("9876500001"));
        next(otp, Home.class);
        assertTrue(prefs().isLogin());
        assertEquals("101", prefs().getUserId());
        assertEquals("2", prefs().getRole());
        assertEquals("Asha Patel", prefs().getName());
    }

    @Test
    public void severalRoleNumberPicksItsRoleInMultirole() throws Exception {
        Otp otp = requestOtp("9876500002");
        enterOtp(otp, portal.lastOtp("9876500002"));
        Multirole multirole = next(otp, Multirole.class);
        // With several roles, login stays incomplete until one is chosen.
        assertFalse(prefs().isLogin());
        waitFor(() -> multirole.listRoles.getAdapter() != null);
        ListView roles = multirole.listRoles;
        // Each entry reads role name, a hyphen and the user's name; School Head is expected first,
        // then Teacher.
        assertEquals("School Head - Ravi Shah", roles.getAdapter().getItem(0));
        assertEquals("Teacher - Ravi Shah", roles.getAdapter().getItem(1));
        // Picking position 1, Teacher, signs in as user 202 with role 1 and saves that position.
        shadowOf(roles).performItemClick(1);
        next(multirole, Home.class);
        assertTrue(prefs().isLogin());
        assertEquals("202", prefs().getUserId());
        assertEquals("1", prefs().getRole());
        assertEquals(1, prefs().getMultirolePosition());
    }

    @Test
    public void wrongOtpIsRefused() throws Exception {
        Otp otp = requestOtp("9876500001");
        String right = portal.lastOtp("9876500001");
        // OTPs are random six-digit codes, so the wrong code switches to 111111 in the rare case
        // that the real one is 000000.
        enterOtp(otp, right.equals("000000") ? "111111" : "000000");
        waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(otp).getNextStartedActivity());
        assertFalse(prefs().isLogin());

        // An empty code is refused locally with a different message from the portal's "Invalid
        // OTP".
        enterOtp(otp, "");
        assertEquals("Please enter correct OTP", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortOrUnknownMobileNumberIsRefused() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.edtMobile)).setText("98765");
        main.findViewById(R.id.btnLogin).performClick();
        // Five digits fail the local ten-digit check.
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.edtMobile)).setText("9000000000");
        main.findViewById(R.id.btnLogin).performClick();
        // A well-formed but unregistered number is refused by the portal asynchronously.
        waitFor(() -> "Mobile number is not registered".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
        // Neither refused number produced an SMS.
        assertTrue(portal.outbox.isEmpty());
    }

    @Test
    public void signedInUserGoesStraightToHome() throws Exception {
        signIn("9876500001", "2", "Asha Patel", "101");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next(main, Home.class);
        // No SMS is sent, since a signed-in user skips the OTP step.
        assertTrue(portal.outbox.isEmpty());
    }
}
