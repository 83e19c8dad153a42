/*
 * Drives the DPEO Desk and Knowledge Corner screens end to end against the portal that the test
 * base starts. It checks what the lists show, and what the detail screen shows for an image, a PDF
 * or no attachment. It also checks that PDF downloads land under ePEN in external storage and that
 * adding and deleting items change the portal's lists. Tests that add or delete first sign in,
 * with role "2" on DPEO Desk and "3" on Knowledge Corner; the others run with no one signed in.
 */
package cdac.org.staffattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** DPEO Desk and Knowledge Corner: lists, details, add and delete. */
public class DeskTest extends AppTestBase {

    /**
     * Text of the title view in the row at that position; rows are counted among the laid-out
     * children, so callers wait for the rows first.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.tvEmailTitle)).getText().toString();
    }

    /**
     * Waits until the adapter exists and has more than position entries, then selects and idles
     * the main looper so the work the selection posts runs.
     */
    private static void select(Spinner spinner, int position) throws Exception {
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsShowTheSeededItemsAndDetailsShowTheirAttachments() throws Exception {
        // No one is signed in here, and both floating buttons are expected to be hidden.
        DpeoDesk desk = Robolectric.buildActivity(DpeoDesk.class).setup().get();
        assertEquals(View.GONE, desk.findViewById(R.id.fabKnowledgeCorner).getVisibility());
        assertEquals(View.GONE, desk.fabDelete.getVisibility());
        RecyclerView messages = desk.mRecyclerView;
        // The portal holds two desk messages to begin with.
        waitFor(() -> messages.getChildCount() == 2);
        assertEquals("Attendance circular", title(messages, 0));
        assertEquals("Asha Patel", ((TextView) messages.getChildAt(0).findViewById(R.id.tvEmailSender)).getText().toString());

        // Row 1 has an image attachment: the details screen loads it with Glide and shows the
        // image card.
        tapRow(messages, 1);
        DpeoDetails image = next(desk, DpeoDetails.class);
        waitFor(() -> image.imageView.getDrawable() instanceof GlideBitmapDrawable);
        assertEquals("Cleanliness drive", image.txtTitle.getText().toString());
        assertEquals(View.VISIBLE, image.cardView.getVisibility());

        // Row 0 has a PDF: the attachment card replaces the image card, the download ends in a
        // success dialog, and the saved file has the portal's byte count.
        tapRow(messages, 0);
        DpeoDetails pdf = next(desk, DpeoDetails.class);
        waitFor(() -> pdf.cardViewAttachment.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pdf.cardView.getVisibility());
        pdf.imageViewDownload.performClick();
        confirmSweetAlert(SweetAlertDialog.SUCCESS_TYPE);
        File saved = new File(Environment.getExternalStorageDirectory(), "ePEN/circular.pdf");
        assertEquals(portal.files.get("circular.pdf").length, saved.length());
        // Expand offers the saved PDF through a chooser whose inner intent has type
        // application/pdf.
        pdf.imageViewExpand.performClick();
        Intent chooser = shadowOf(pdf).getNextStartedActivity();
        assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        KnowledgeCorner corner = Robolectric.buildActivity(KnowledgeCorner.class).setup().get();
        waitFor(() -> corner.mRecyclerView.getChildCount() == 2);
        assertEquals("Joyful learning", title(corner.mRecyclerView, 0));
        // Row 1 of Knowledge Corner has no attachment, so its attachment card stays hidden.
        tapRow(corner.mRecyclerView, 1);
        DpeoDetails plain = next(corner, DpeoDetails.class);
        waitFor(() -> plain.txtTitle.getText().toString().equals("Reading hour"));
        assertEquals(View.GONE, plain.cardViewAttachment.getVisibility());
    }

    @Test
    public void attachmentNamedWithSpacesIsDownloadedOnceAndAFailedDownloadIsTold() throws Exception {
        // With a space in the attachment name, the portal has no file under that name at first, so
        // the first download ends in the error dialog.
        portal.dpeodesk.get(0).put("filename", "attendance circular.pdf");
        DpeoDesk desk = Robolectric.buildActivity(DpeoDesk.class).setup().get();
        tapRow(desk.mRecyclerView, 0);
        DpeoDetails details = next(desk, DpeoDetails.class);
        waitFor(() -> details.cardViewAttachment.getVisibility() == View.VISIBLE);
        details.imageViewDownload.performClick();
        confirmSweetAlert(SweetAlertDialog.ERROR_TYPE);

        // Once the portal serves the same bytes under the spaced name, the download succeeds and
        // the saved file keeps the space in its name.
        portal.files.put("attendance circular.pdf", portal.files.get("circular.pdf"));
        details.imageViewDownload.performClick();
        confirmSweetAlert(SweetAlertDialog.SUCCESS_TYPE);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ePEN/attendance circular.pdf").exists());
        // A third press, with the file already on disk, is expected to give this toast.
        details.imageViewDownload.performClick();
        assertEquals("File has been downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dpeoDeletesAMessage() throws Exception {
        // Signed in with role "2" before the desk starts, so the delete button can be pressed.
        signIn("9876500001", "2", "Asha Patel", "101");
        DpeoDesk desk = Robolectric.buildActivity(DpeoDesk.class).setup().get();
        desk.fabDelete.performClick();
        DeleteDpeoMessage delete = next(desk, DeleteDpeoMessage.class);
        // Position 0 holds no title (the last test shows it is refused), so position 2 is the
        // second of the two messages. After the warning and success dialogs, the portal keeps one
        // message.
        select(delete.spinnerTitles, 2);
        delete.btnDelete.performClick();
        confirmSweetAlert(SweetAlertDialog.WARNING_TYPE);
        confirmSweetAlert(SweetAlertDialog.SUCCESS_TYPE);
        assertEquals(1, portal.dpeodesk.size());

        // Back from the delete screen starts a fresh desk, which reloads and lists only the
        // remaining message.
        delete.onBackPressed();
        DpeoDesk reloaded = next(delete, DpeoDesk.class);
        waitFor(() -> reloaded.mRecyclerView.getChildCount() == 1);
        assertEquals("Attendance circular", title(reloaded.mRecyclerView, 0));
    }

    @Test
    public void addedKnowledgeItemIsListedThenDeleted() throws Exception {
        // Signed in with role "3"; the new item is expected last in the list, with the signed-in
        // name as its sender.
        signIn("9876500002", "3", "Ravi Shah", "201");
        KnowledgeCorner corner = Robolectric.buildActivity(KnowledgeCorner.class).setup().get();
        corner.fab.performClick();
        AddKnowledgeData add = next(corner, AddKnowledgeData.class);
        add.edtTitle.setText("Story time");
        add.edtDescription.setText("A story every Friday.");
        add.btnSubmit.performClick();
        confirmSweetAlert(SweetAlertDialog.SUCCESS_TYPE);

        // Confirming success starts Knowledge Corner again, now with three rows.
        KnowledgeCorner listed = next(add, KnowledgeCorner.class);
        waitFor(() -> listed.mRecyclerView.getChildCount() == 3);
        assertEquals("Story time", title(listed.mRecyclerView, 2));
        assertEquals("Ravi Shah", ((TextView) listed.mRecyclerView.getChildAt(2).findViewById(R.id.tvEmailSender)).getText().toString());

        listed.fabDelete.performClick();
        DeleteKnowledgeCorner delete = next(listed, DeleteKnowledgeCorner.class);
        // With a title-less entry at 0, the three items sit at 1 to 3, and 3 is the one just
        // added.
        select(delete.spinnerTitles, 3);
        assertEquals("Story time", delete.spinnerTitles.getSelectedItem());
        delete.btnDelete.performClick();
        confirmSweetAlert(SweetAlertDialog.WARNING_TYPE);
        confirmSweetAlert(SweetAlertDialog.SUCCESS_TYPE);
        assertEquals(2, portal.knowledgecorner.size());
        // The portal's list is back to the two items it started with.
        assertFalse(portal.knowledgecorner.toString().contains("Story time"));
    }

    @Test
    public void emptyFieldsVisitorsAndNoChosenTitleAreRefused() throws Exception {
        // Title is checked before description; each empty field gives its own toast, and nothing
        // is sent.
        AddKnowledgeData add = Robolectric.buildActivity(AddKnowledgeData.class).setup().get();
        add.btnSubmit.performClick();
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast());
        add.edtTitle.setText("Story time");
        add.btnSubmit.performClick();
        assertEquals("Please enter description", ShadowToast.getTextOfLatestToast());
        add.edtDescription.setText("A story every Friday.");
        // With both fields filled but no one signed in, the submission ends in an error dialog:
        // nothing is added and no screen is started.
        add.btnSubmit.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals(SweetAlertDialog.ERROR_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType());
        assertEquals(2, portal.knowledgecorner.size());
        assertNull(shadowOf(add).getNextStartedActivity());

        signIn("9876500001", "2", "Asha Patel", "101");
        DeleteDpeoMessage deleteMessage = Robolectric.buildActivity(DeleteDpeoMessage.class).setup().get();
        // Position 0 carries no title, and both delete screens refuse it with a toast.
        select(deleteMessage.spinnerTitles, 0);
        deleteMessage.btnDelete.performClick();
        assertEquals("Please select title to delete", ShadowToast.getTextOfLatestToast());

        DeleteKnowledgeCorner deleteKnowledge = Robolectric.buildActivity(DeleteKnowledgeCorner.class).setup().get();
        select(deleteKnowledge.spinnerTitles, 0);
        // Cleared so that the check below cannot pass on the identical toast left by the first
        // delete screen.
        ShadowToast.reset();
        deleteKnowledge.btnDelete.performClick();
        assertEquals("Please select title to delete", ShadowToast.getTextOfLatestToast());
        assertEquals(2, portal.dpeodesk.size());
        assertEquals(2, portal.knowledgecorner.size());
    }
}
