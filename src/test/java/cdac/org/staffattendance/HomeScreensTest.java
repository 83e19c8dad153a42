/*
 * Drives Home through its options menu: each test signs in user 101, builds a fresh Home, opens
 * one screen into containerView and acts on its views. Screens that load over the network are
 * awaited with waitFor, and each dialog step is passed to confirmSweetAlert with the SweetAlert
 * type that step expects. Results are then checked in three places: the screen, the local
 * DatabaseHandler tables and the report folder ePEN/MIS under external storage. Server-side
 * effects are read back from the portal object's public collections, such as users,
 * locationRequests and tokens.
 */
package cdac.org.staffattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My Profile, Offline Data, Teachers Report and Downloaded Excels, each opened from Home's menu. */
public class HomeScreensTest extends AppTestBase {

    private Home home;

    @Before
    public void openHome() {
        // Signing in comes before Home is built, so the activity starts for user 101 with mobile,
        // role, name and id matching what LoginTest reads back after a real OTP sign-in.
        signIn("9876500001", "2", "Asha Patel", "101");
        home = Robolectric.buildActivity(Home.class).setup().get();
    }

    /**
     * T comes from the caller's variable type, so the cast is unchecked here; a menu item that
     * opens a different fragment fails with ClassCastException at the caller's assignment instead.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T open(int menuItem) {
        shadowOf(home).clickMenuItem(menuItem);
        // Runs whatever the click queued on the main thread, such as a fragment commit, so that
        // the lookup below sees the new screen rather than the previous one.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) home.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    /**
     * Reads the current fragment without clicking anything, to check where a screen moved after
     * its dialog.
     */
    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    @Test
    public void profileIsEditedAndReadBack() throws Exception {
        MyProfile profile = open(R.id.action_profile);
        // The profile fields are filled once the profile arrives, so the test polls until the name
        // appears before checking anything.
        waitFor(() -> profile.edtName.getText().toString().equals("Asha Patel"));
        assertEquals("9876500001", profile.edtMobile.getText().toString());
        // Fields stay read-only until the edit item in Home's menu is chosen.
        assertFalse(profile.edtName.isEnabled());

        shadowOf(home).clickMenuItem(R.id.action_edit);
        assertTrue(profile.edtName.isEnabled() && profile.edtDesignation.isEnabled() && profile.edtMobile.isEnabled());
        // District stays locked even in edit mode; only name, designation and mobile become
        // editable.
        assertFalse(profile.edtDist.isEnabled());
        profile.edtName.setText("Asha R. Patel");
        profile.edtMobile.setText("9876500011");
        profile.btnSubmit.performClick();
        confirmSweetAlert(SweetAlertDialog.SUCCESS_TYPE);
        // After a successful save, Home swaps back to the Dashboard.
        assertTrue(shown() instanceof Dashboard);

        // Reopening loads the profile again, so the new values shown here prove that the portal
        // stored the edit.
        MyProfile again = open(R.id.action_profile);
        waitFor(() -> again.edtName.getText().toString().equals("Asha R. Patel"));
        assertEquals("9876500011", again.edtMobile.getText().toString());
    }

    @Test
    public void profileNeedsNameDesignationAndTenDigitMobile() throws Exception {
        MyProfile profile = open(R.id.action_profile);
        waitFor(() -> profile.edtName.getText().length() > 0);
        shadowOf(home).clickMenuItem(R.id.action_edit);
        // Each row changes one field from a valid profile and gives the toast expected; "98765"
        // has five digits, short of the ten the form requires.
        String[][] cases = {{"", "Teacher", "9876500001", "Please enter name"},
                {"Asha", "", "9876500001", "Please enter designation"},
                {"Asha", "Teacher", "98765", "Please enter mobile number"}};
        for (String[] c : cases) {
            profile.edtName.setText(c[0]);
            profile.edtDesignation.setText(c[1]);
            profile.edtMobile.setText(c[2]);
            profile.btnSubmit.performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // The portal's record for 101 still holds the original name, so none of the three refused
        // submissions was sent.
        assertEquals("Asha Patel", portal.users.get("101").getString("name"));
    }

    @Test
    public void offlineRecordsAreSubmittedClearedAndCountedByThePortal() throws Exception {
        DatabaseHandler db = new DatabaseHandler(home);
        // Uses the same yyyy-MM-dd'T'HH:mm:ss form as the portal's creationdate values, so the
        // dashboard counts these records as today's.
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        // The fourth argument is the attendance status code: 1 counts as present and 4 as on duty.
        // HomeTest's dashboard starts at 1 present and 0 on duty, so after submission the test
        // expects 2 and 1.
        db.saveOfflineData("101", "206", now, 1, 2);
        db.saveOfflineData("101", "205", now, 4, 2);
        db.saveOfflineLocation("101", "22.55", "72.95");
        OfflineData offline = open(R.id.action_offline);
        // The screen shows counts as text: two attendance rows and one location row.
        assertEquals("2", offline.txtOfflineCount.getText().toString());
        assertEquals("1", offline.txtOfflineLocation.getText().toString());

        offline.btnSubmit.performClick();
        confirmSweetAlert(SweetAlertDialog.SUCCESS_TYPE);
        // A successful submission empties the local attendance table.
        assertEquals(0, db.getCount());
        // The submission returns to the Dashboard, which then reloads its counts from the portal
        // asynchronously.
        waitFor(() -> ((TextView) home.findViewById(R.id.txtTotalPresent)).getText().toString().equals("2"));
        assertEquals("1", ((TextView) home.findViewById(R.id.txtTotalOnduty)).getText().toString());

        // The screen is reopened because the first submit navigated away to the Dashboard.
        OfflineData again = open(R.id.action_offline);
        again.btnLocationSubmit.performClick();
        confirmSweetAlert(SweetAlertDialog.SUCCESS_TYPE);
        assertEquals(0, db.getLocationCount());
        // The location submit arrives as a form request whose latitude and longitude are kept as
        // the strings saved locally.
        JSONObject request = portal.locationRequests.get(0);
        assertEquals("22.55", request.getString("latitude"));
        assertEquals("72.95", request.getString("longitude"));
    }

    @Test
    public void registerDataIsSavedCountedReadAndDeleted() {
        DatabaseHandler db = new DatabaseHandler(home);
        // Exercises DatabaseHandler directly, with no screen involved. Only the artnumber column
        // is read back after the save.
        db.saveData("ART-7", "C-12", "Anand", "2026-12-01", "1234", "9876500001", "REF-3");
        assertEquals(1, db.getRegisterDataCount());
        Cursor saved = db.getAllRegisterData();
        assertTrue(saved.moveToFirst());
        assertEquals("ART-7", saved.getString(saved.getColumnIndex("artnumber")));
        // The cursor is closed before the delete so that no open read remains on the table.
        saved.close();
        db.deleteRegisterData();
        assertEquals(0, db.getRegisterDataCount());
    }

    @Test
    public void withoutOfflineRecordsNothingIsSent() {
        // With both local tables empty, each button shows its own toast instead of sending a
        // request.
        OfflineData offline = open(R.id.action_offline);
        offline.btnSubmit.performClick();
        assertEquals("No offline records to submit.", ShadowToast.getTextOfLatestToast());
        offline.btnLocationSubmit.performClick();
        assertEquals("No offline Location records to submit.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the month picker by tapping the field and moves only its year back by yearsBack. The
     * month stays at the picker's default, which the report test expects to be the current month.
     */
    private void pickMonth(TeachersReport report, int yearsBack) {
        report.edtMnthYear.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        report.monthYearPicker.yearNumberPicker.setValue(Calendar.getInstance().get(Calendar.YEAR) - yearsBack);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's confirm callback write the chosen month into the field before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportOfAMonthWithRecordsIsDownloadedIntoEpenMis() throws Exception {
        TeachersReport report = open(R.id.action_report);
        pickMonth(report, 0);
        Calendar today = Calendar.getInstance();
        // Builds the full English month name, a hyphen and the four-digit year, which is the text
        // the field is expected to show.
        String month = String.format(Locale.ENGLISH, "%tB-%d", today, today.get(Calendar.YEAR));
        assertEquals(month, report.edtMnthYear.getText().toString());
        report.btnDownload.performClick();
        confirmSweetAlert(SweetAlertDialog.SUCCESS_TYPE);
        File[] files = new File(Environment.getExternalStorageDirectory(), "ePEN/MIS").listFiles();
        // Exactly one report lands in ePEN/MIS, so a second or misnamed write would fail here.
        assertEquals(1, files.length);
        String sheet = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // The sheet is tab-separated; this row pairs a staff member's name with their school.
        assertTrue(sheet.contains("Kiran Joshi\tAnand Primary School"));
        assertTrue(shown() instanceof Dashboard);
    }

    @Test
    public void reportNeedsAMonthAndSaysWhenItHasNoData() throws Exception {
        TeachersReport report = open(R.id.action_report);
        // With no month picked, the download is refused locally with a toast.
        report.btnDownload.performClick();
        assertEquals("Please select Month & Year", ShadowToast.getTextOfLatestToast());

        // One year back gives the same month of the previous year, for which the test expects the
        // portal to have no records.
        pickMonth(report, 1);
        report.btnDownload.performClick();
        // The no-data answer comes back asynchronously, so the test waits until a SweetAlert is
        // the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        Dialog noData = ShadowDialog.getLatestDialog();
        assertEquals("No Data", ((TextView) noData.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        // On no data, not even the report folder is created.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ePEN/MIS").exists());
    }

    @Test
    public void reportThatCannotBeSavedIsNotClaimedSaved() throws Exception {
        File ePen = new File(Environment.getExternalStorageDirectory(), "ePEN");
        assertTrue(ePen.mkdirs());
        //a file stands where the report folder should be
        Files.write(new File(ePen, "MIS").toPath(), new byte[0]);
        TeachersReport report = open(R.id.action_report);
        pickMonth(report, 0);
        report.btnDownload.performClick();
        // The write fails, so an error dialog appears and the app stays on the report screen
        // instead of returning to the Dashboard.
        confirmSweetAlert(SweetAlertDialog.ERROR_TYPE);
        assertTrue(shown() instanceof TeachersReport);
    }

    @Test
    public void downloadedExcelIsListedViewedAndDeleted() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "ePEN/MIS");
        assertTrue(folder.mkdirs());
        // The name follows the Report_<userid>_<year-month>.xls pattern that the portal gives
        // reports.
        File excel = new File(folder, "Report_101_2026-11.xls");
        Files.write(excel.toPath(), "Teacher\n".getBytes(StandardCharsets.UTF_8));
        DpeoDownloads downloads = open(R.id.action_downloads);
        assertEquals("Downloaded Excels", home.getSupportActionBar().getTitle());
        RecyclerView list = downloads.mRecyclerView;
        // RecyclerView rows are laid out asynchronously; exactly one row is expected for the one
        // file.
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Report_101_2026-11.xls", ((TextView) row.findViewById(R.id.titlepdf)).getText().toString());

        // Viewing hands the file to another app through ACTION_VIEW, with a content URI under the
        // app's provider authority and the Excel MIME type.
        row.findViewById(R.id.btnViewFile).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("cdac.org.staffattendance.provider", view.getData().getAuthority());
        assertEquals("application/vnd.ms-excel", view.getType());

        row.findViewById(R.id.btnDeleteFile).performClick();
        // Deletion first asks for confirmation with a warning dialog and then reports success;
        // both steps must be confirmed before the file disappears.
        confirmSweetAlert(SweetAlertDialog.WARNING_TYPE);
        confirmSweetAlert(SweetAlertDialog.SUCCESS_TYPE);
        assertFalse(excel.exists());
        DpeoDownloads reloaded = (DpeoDownloads) shown();
        // The screen is rebuilt after deletion, and with no files left its empty-state layout is
        // visible.
        assertEquals(View.VISIBLE, reloaded.linearLayout.getVisibility());
    }

    @Test
    public void excelsSavedBeforeStorageIsGrantedAreListedOnceItIs() throws Exception {
        DpeoDownloads downloads = open(R.id.action_downloads);
        // Before storage is granted, the list stays empty and the empty-state layout shows, even
        // though a file is written right after.
        assertEquals(View.VISIBLE, downloads.linearLayout.getVisibility());
        File folder = new File(Environment.getExternalStorageDirectory(), "ePEN/MIS");
        assertTrue(folder.mkdirs());
        Files.write(new File(folder, "Report_101_2026-11.xls").toPath(), "Teacher\n".getBytes(StandardCharsets.UTF_8));
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Robolectric only records the grant; it does not call back the activity, so the result is
        // delivered by hand below, with one GRANTED entry for each of the two requested
        // permissions.
        shadowOf(home).grantPermissions(request.requestedPermissions);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> downloads.mRecyclerView.getChildCount() == 1);
        // Once the list has a row, the empty-state layout is hidden.
        assertEquals(View.GONE, downloads.linearLayout.getVisibility());
    }

    @Test
    public void excelRowsBuiltWithoutAListenerIgnoreTaps() {
        ArrayList<String> files = new ArrayList<>();
        files.add("Report_101_2026-11.xls");
        // The adapter is built without a click listener; the test passes as long as tapping both
        // buttons throws nothing.
        PdfAdapter.CustomViewHolder row = new PdfAdapter(home, files).onCreateViewHolder(new FrameLayout(home), 0);
        row.btnView.performClick();
        row.btnDelete.performClick();
    }
}
