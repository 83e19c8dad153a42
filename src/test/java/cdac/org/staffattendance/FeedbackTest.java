/*
 * Checks that feedback with a mobile number reaches the portal and leads back to HomePage, that
 * empty feedback is refused, and that nothing is sent without a network.
 */
package cdac.org.staffattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTestBase {

    @Test
    public void feedbackReachesThePortalAndEmptyFeedbackIsRefused() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.edtMobile.setText("9876500003");
        // A mobile number alone is refused; only the feedback text is missing here.
        feedback.btnSubmit.performClick();
        assertEquals("Please enter feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(portal.feedback.isEmpty());

        feedback.edtFeedback.setText("Please add a holiday calendar.");
        feedback.btnSubmit.performClick();
        // The portal records both fields, and confirming the success dialog starts HomePage.
        confirmSweetAlert(SweetAlertDialog.SUCCESS_TYPE);
        assertEquals("Please add a holiday calendar.", portal.feedback.get(0).getString("feedback"));
        assertEquals("9876500003", portal.feedback.get(0).getString("phno"));
        next(feedback, HomePage.class);
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the connectivity check fails, so the toast carries the same text
        // that PortalRequest.post shows and nothing is sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.edtMobile.setText("9876500003");
        feedback.edtFeedback.setText("Please add a holiday calendar.");
        feedback.btnSubmit.performClick();
        assertEquals("Please connect to the internet", ShadowToast.getTextOfLatestToast());
        assertTrue(portal.feedback.isEmpty());
    }
}
