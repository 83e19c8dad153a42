/*
 * Exercises the Download list against the portal. With no one signed in, the upload button is
 * hidden, a PDF row is saved under ePEN in external storage and offered through a chooser, and an
 * image row opens ImageActivity. A failed download leaves no file behind. After a DPEO sign-in, a
 * picked file can be uploaded, and the list then shows it.
 */
package cdac.org.staffattendance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTestBase {

    /**
     * Row title text; rows here use R.id.title, unlike the desk rows.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void pdfIsDownloadedAndOfferedAndImageIsShown() throws Exception {
        Download download = Robolectric.buildActivity(Download.class).setup().get();
        assertEquals(View.GONE, download.fab.getVisibility());
        RecyclerView list = download.mRecyclerView;
        // The portal starts with two downloads, listed in this order.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Time table", title(list, 0));
        assertEquals("Holiday list", title(list, 1));

        tapRow(list, 0);
        //the storage permission request is started first, the chooser once the file is in
        waitFor(() -> Intent.ACTION_CHOOSER.equals(shadowOf(download).peekNextStartedActivity().getAction()));
        Intent chooser = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pdf = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", pdf.getType());
        // The shared file reaches the viewer as a content URI under the app's FileProvider
        // authority, and its bytes on disk equal the portal's.
        assertEquals("cdac.org.staffattendance.provider", pdf.getData().getAuthority());
        File saved = new File(Environment.getExternalStorageDirectory(), "ePEN/timetable.pdf");
        assertArrayEquals(portal.files.get("timetable.pdf"), Files.readAllBytes(saved.toPath()));

        // Row 1 is an image: it opens ImageActivity, which shows the picture loaded by Glide.
        tapRow(list, 1);
        ImageActivity image = next(download, ImageActivity.class);
        waitFor(() -> image.imageView.getDrawable() instanceof GlideBitmapDrawable);
    }

    @Test
    public void failedPdfDownloadIsToldAndNothingIsOpened() throws Exception {
        // Without the file on the portal, the download fails and the download-error toast appears.
        portal.files.remove("timetable.pdf");
        Download download = Robolectric.buildActivity(Download.class).setup().get();
        tapRow(download.mRecyclerView, 0);
        waitFor(() -> download.getString(R.string.strdownloaderror).equals(ShadowToast.getTextOfLatestToast()));
        // An activity is still started, but it is not a chooser, and no partial file stays on
        // disk.
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(download).getNextStartedActivity().getAction());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ePEN/timetable.pdf").exists());
    }

    @Test
    public void dpeoUploadsAFileThatTheListThenHolds() throws Exception {
        signIn("9876500001", "2", "Asha Patel", "101");
        Download download = Robolectric.buildActivity(Download.class).setup().get();
        // Role "2" shows the upload button.
        assertEquals(View.VISIBLE, download.fab.getVisibility());
        download.fab.performClick();
        UploadFile upload = next(download, UploadFile.class);

        upload.edtTitle.setText("Exam schedule");
        upload.btnChooseFile.performClick();
        // The file pick is started for a result with ACTION_GET_CONTENT. The test answers it with
        // a file URI to a temp file holding the circular's bytes, and the screen then shows that
        // file's name.
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = File.createTempFile("schedule", ".pdf");
        Files.write(picked.toPath(), portal.files.get("circular.pdf"));
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.getName(), upload.txtFileName.getText().toString());

        upload.btnUpload.performClick();
        confirmSweetAlert(SweetAlertDialog.SUCCESS_TYPE);
        // The portal stores the upload under the picked file's name with identical bytes, and
        // confirming success starts the list again with the new title last.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), portal.files.get(picked.getName()));
        Download listed = next(upload, Download.class);
        waitFor(() -> listed.mRecyclerView.getChildCount() == 3);
        assertEquals("Exam schedule", title(listed.mRecyclerView, 2));
    }

    @Test
    public void uploadNeedsATitleAndAFile() throws Exception {
        signIn("9876500001", "2", "Asha Patel", "101");
        UploadFile upload = Robolectric.buildActivity(UploadFile.class).setup().get();
        // Title is checked before the file, each with its own toast; nothing reaches the portal
        // and no screen starts.
        upload.btnUpload.performClick();
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast());
        upload.edtTitle.setText("Exam schedule");
        upload.btnUpload.performClick();
        assertEquals("Please choose a file", ShadowToast.getTextOfLatestToast());
        assertEquals(2, portal.downloads.size());
        assertNull(shadowOf(upload).getNextStartedActivity());
    }
}
