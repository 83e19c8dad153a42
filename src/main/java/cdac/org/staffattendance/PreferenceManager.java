/*
 * Keeps the signed-in user's session and cached screen data in one private SharedPreferences file
 * called "userdetails", so values outlive the process. Each setter writes through the one shared
 * editor and calls commit, which writes to disk synchronously before returning. Each getter reads
 * straight from the file and falls back to null for strings, false for flags and -1 for the int.
 * Creating an instance writes the service base URL into the same file, so getAppUrl returns null
 * only after ClearAllData and before the next instance is built.
 */
package cdac.org.staffattendance;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every instance built on the same context opens the same named file, so values written through
 * one instance can be read through another.
 */
public class PreferenceManager {

    /**
     * Zero is the value of Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;
    Context _context;
    SharedPreferences prefs;
    /**
     * This editor is created once and reused by every setter, so any value put but not yet
     * committed is written by the next commit from any setter.
     */
    SharedPreferences.Editor editor;

    // Shared pref file name
    private static final String USER_DETAILS = "userdetails";

    // All Shared Preferences Keys
    private static final String IS_ALARMSET = "alarm";
    /**
     * The key under which the constructor stores the base URL; every other key is filled only by
     * callers.
     */
    private static final String APPLICATION_URL = "app";
    private static final String IS_LOGIN = "islogin";
    private static final String IS_ATTENDANCE_MARKED = "attendancemarked";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_OTP = "otp";
    private static final String KEY_ROLE = "role";
    private static final String KEY_NAME = "name";
    private static final String KEY_USERID = "userid";
    private static final String KEY_TEACHERID = "teacherid";

    /**
     * The six attendance totals are stored as text, so callers must parse them before doing
     * arithmetic, and an unset total reads back as null rather than zero.
     */
    private static final String KEY_TOTAL_STAFF = "totalstaff";
    private static final String KEY_TOTAL_PRESENT = "totalpresent";
    private static final String KEY_TOTAL_ABSENT = "totalabsent";
    private static final String KEY_TOTAL_ONLEAVE = "totalonleave";
    private static final String KEY_TOTAL_ONDUTY = "totalonduty";
    private static final String KEY_TOTAL_NOSTATUS = "totalnostatus";
    private static final String KEY_ATTENDANCE_JSON = "attendancejson";
    private static final String KEY_DASHBOARD_JSON = "dashboardjson";
    private static final String KEY_FILEID = "fileid";
    private static final String KEY_FEEDBACK_ID = "feedbackid";
    private static final String KEY_DESK_ID = "deskid";
    private static final String KEY_SELECTED_FILE = "selectedfile";
    private static final String KEY_DESK = "desk";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_LOCATION_ID = "locationid";
    private static final String KEY_SCHOOL_NAME = "schoolname";
    /**
     * Unlike the other keys this is an int, and its setter and getter turn it into the key string
     * "-1" through String.valueOf.
     */
    private static final int KEY_MULTIROLE_POSITION = -1;
    private static final String KEY_BLOCK = "selectedblock";
    private static final String KEY_BLOCK_ID = "selectedblockid";
    private static final String KEY_SCHOOL = "selectedschool";
    private static final String KEY_SCHOOL_ID = "selectedschoolid";
    private static final String KEY_DASHBOARD_POSITION = "dashboardposition";
    private static final String KEY_FCM_TOKEN = "fcmtoken";
    private static final String KEY_SCHOOL_LATITUDE = "schoollatitude";
    private static final String KEY_SCHOOL_LONGITUDE = "schoollongitude";

    // Constructor
    public PreferenceManager(Context context) {
        // The context is kept only so the preferences file can be opened here.
        this._context = context;
        prefs = _context.getSharedPreferences(USER_DETAILS, PRIVATE_MODE);
        editor = prefs.edit();
        // Written and committed on every construction, so a cleared URL comes back as soon as a
        // new instance is created.
        editor.putString(APPLICATION_URL,"https://api.staffportal.example/attendance/");
        editor.commit();
    }

    /**
     * Builds a fresh editor rather than using the shared one and removes every key, including the
     * login flag and the base URL. Afterwards isLogin returns false and getAppUrl returns null.
     */
    public void ClearAllData() {
        prefs.edit().clear().commit();
    }


    /**
     * Returns null only when the file was cleared after this instance was built.
     */
    public String getAppUrl() {
        return prefs.getString(APPLICATION_URL, null);
    }
    public void setMobile(String mobile) {
        editor.putString(KEY_MOBILE, mobile);
        editor.commit();
    }
    public String getMobile() {
        return prefs.getString(KEY_MOBILE, null);
    }

    public void setOtp(String otp) {
        editor.putString(KEY_OTP, otp);
        editor.commit();
    }
    public String getOtp() {
        return prefs.getString(KEY_OTP, null);
    }

    public void setRole(String role) {
        editor.putString(KEY_ROLE, role);
        editor.commit();
    }
    public String getRole() {
        return prefs.getString(KEY_ROLE, null);
    }

    public void setName(String Name) {
        editor.putString(KEY_NAME, Name);
        editor.commit();
    }
    public String getName() {
        return prefs.getString(KEY_NAME, null);
    }


    /**
     * Puts all four values and commits once, so they are written together; they share keys with
     * setMobile, setRole, setName and setUserId.
     */
    public void saveDetails(String mobile, String role, String name, String UserId) {
        editor.putString(KEY_MOBILE, mobile);
        editor.putString(KEY_ROLE, role);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_USERID, UserId);
        editor.commit();
    }

    /**
     * Only sets the login flag to false. Mobile, role, name and the cached data stay stored until
     * ClearAllData runs.
     */
    public void Logout() {
        editor.putBoolean(IS_LOGIN, false);
        editor.commit();
    }

    public void LoginIn() {
        editor.putBoolean(IS_LOGIN, true);
        editor.commit();
    }

    /**
     * Defaults to false, so a new install or a cleared file counts as logged out.
     */
    public boolean isLogin() {
        return prefs.getBoolean(IS_LOGIN, false);
    }


    /**
     * A stored flag only; nothing in this class resets it, so it stays true until a caller sets it
     * back to false.
     */
    public void setAttendanceStatus(boolean attendanceStatus) {
        editor.putBoolean(IS_ATTENDANCE_MARKED, attendanceStatus);
        editor.commit();
    }

    public boolean getAttendanceStatus() {
        return prefs.getBoolean(IS_ATTENDANCE_MARKED, false);
    }


    /**
     * Same pattern as the attendance flag: reads false until a caller stores true.
     */
    public void setAlarmStatus(boolean alarmStatus) {
        editor.putBoolean(IS_ALARMSET, alarmStatus);
        editor.commit();
    }

    public boolean getAlarmStatus() {
        return prefs.getBoolean(IS_ALARMSET, false);
    }


    public void setUserId(String userId) {
        editor.putString(KEY_USERID, userId);
        editor.commit();
    }
    public String getUserId() {
        return prefs.getString(KEY_USERID, null);
    }

    public void setTeacherId(String teacherId) {
        editor.putString(KEY_TEACHERID, teacherId);
        editor.commit();
    }
    public String getTeacherId() {
        return prefs.getString(KEY_TEACHERID, null);
    }

    /**
     * Each total setter commits on its own, so storing all six totals means six separate writes.
     */
    public void setTotalStaff(String TotalStaff) {
        editor.putString(KEY_TOTAL_STAFF, TotalStaff);
        editor.commit();
    }
    public String getTotalStaff() {
        return prefs.getString(KEY_TOTAL_STAFF, null);
    }

    public void setTotalPresent(String TotalPresent) {
        editor.putString(KEY_TOTAL_PRESENT, TotalPresent);
        editor.commit();
    }
    public String getTotalPresent() {
        return prefs.getString(KEY_TOTAL_PRESENT, null);
    }

    public void setTotalAbsent(String TotalAbsent) {
        editor.putString(KEY_TOTAL_ABSENT, TotalAbsent);
        editor.commit();
    }
    public String getTotalAbsent() {
        return prefs.getString(KEY_TOTAL_ABSENT, null);
    }

    public void setTotalOnleave(String TotalOnleave) {
        editor.putString(KEY_TOTAL_ONLEAVE, TotalOnleave);
        editor.commit();
    }
    public String getTotalOnleave() {
        return prefs.getString(KEY_TOTAL_ONLEAVE, null);
    }

    public void setTotalOnduty(String TotalOnduty) {
        editor.putString(KEY_TOTAL_ONDUTY, TotalOnduty);
        editor.commit();
    }
    public String getTotalOnduty() {
        return prefs.getString(KEY_TOTAL_ONDUTY, null);
    }

    public void setTotalNostatus(String TotalNostatus) {
        editor.putString(KEY_TOTAL_NOSTATUS, TotalNostatus);
        editor.commit();
    }
    public String getTotalNostatus() {
        return prefs.getString(KEY_TOTAL_NOSTATUS, null);
    }

    /**
     * Holds a whole JSON response as one string. It is neither parsed nor checked here, so any
     * text the caller passes is stored as given.
     */
    public void setAttendanceJson(String AttendanceJson) {
        editor.putString(KEY_ATTENDANCE_JSON, AttendanceJson);
        editor.commit();
    }
    public String getAttendanceJson() {
        return prefs.getString(KEY_ATTENDANCE_JSON, null);
    }

    public void setDashboardJson(String DashboardJson) {
        editor.putString(KEY_DASHBOARD_JSON, DashboardJson);
        editor.commit();
    }
    public String getDashboardJson() {
        return prefs.getString(KEY_DASHBOARD_JSON, null);
    }

    public void setFileId(String fileId) {
        editor.putString(KEY_FILEID, fileId);
        editor.commit();
    }
    public String getFileId() {
        return prefs.getString(KEY_FILEID, null);
    }

    public void setFeedbackId(String FeedbackId) {
        editor.putString(KEY_FEEDBACK_ID, FeedbackId);
        editor.commit();
    }
    public String getFeedbackId() {
        return prefs.getString(KEY_FEEDBACK_ID, null);
    }

    public void setDeskId(String deskId) {
        editor.putString(KEY_DESK_ID, deskId);
        editor.commit();
    }
    public String getDeskId() {
        return prefs.getString(KEY_DESK_ID, null);
    }

    public void setSelectedFile(String selectedFile) {
        editor.putString(KEY_SELECTED_FILE, selectedFile);
        editor.commit();
    }
    public String getSelectedFile() {
        return prefs.getString(KEY_SELECTED_FILE, null);
    }

    public void setDeskName(String deskName) {
        editor.putString(KEY_DESK, deskName);
        editor.commit();
    }

    public String getDeskName() {
        return prefs.getString(KEY_DESK, null);
    }

    /**
     * Latitude and longitude are stored as text under separate keys with separate commits, so a
     * reader can see a new latitude beside an old longitude between the two calls.
     */
    public void setLatitude(String latitude) {
        editor.putString(KEY_LATITUDE, latitude);
        editor.commit();
    }

    public String getLatitude() {
        return prefs.getString(KEY_LATITUDE, null);
    }

    public void setLongitude(String longitude) {
        editor.putString(KEY_LONGITUDE, longitude);
        editor.commit();
    }

    public String getLongitude() {
        return prefs.getString(KEY_LONGITUDE, null);
    }


    public void setLocationId(String locationId) {
        editor.putString(KEY_LOCATION_ID, locationId);
        editor.commit();
    }

    public String getLocationId() {
        return prefs.getString(KEY_LOCATION_ID, null);
    }

    public void setSchoolName(String schoolName) {
        editor.putString(KEY_SCHOOL_NAME, schoolName);
        editor.commit();
    }

    public String getSchoolName() {
        return prefs.getString(KEY_SCHOOL_NAME, null);
    }

    /**
     * The position is stored under the key "-1", the text form of the int constant.
     */
    public void setMultirolePosition(int position) {
        editor.putInt(String.valueOf(KEY_MULTIROLE_POSITION), position);
        editor.commit();
    }

    /**
     * Returns -1 until a position is stored, so callers can tell "no selection" apart from index
     * 0.
     */
    public int getMultirolePosition() {
        return prefs.getInt(String.valueOf(KEY_MULTIROLE_POSITION), -1); // -1 is passed as default
    }

    public void setBlock(String block) {
        editor.putString(KEY_BLOCK, block);
        editor.commit();
    }
    public String getBlock() {
        return prefs.getString(KEY_BLOCK, null);
    }

    public void setBlockId(String id) {
        editor.putString(KEY_BLOCK_ID, id);
        editor.commit();
    }
    public String getBlockId() {
        return prefs.getString(KEY_BLOCK_ID, null);
    }

    public void setSchool(String school) {
        editor.putString(KEY_SCHOOL, school);
        editor.commit();
    }
    public String getSchool() {
        return prefs.getString(KEY_SCHOOL, null);
    }

    public void setSchoolId(String id) {
        editor.putString(KEY_SCHOOL_ID, id);
        editor.commit();
    }
    public String getSchoolId() {
        return prefs.getString(KEY_SCHOOL_ID, null);
    }


    /**
     * Unlike the multirole position, this position is stored as a string and reads back as null
     * when unset.
     */
    public void setDashboardPosition(String position) {
        editor.putString(KEY_DASHBOARD_POSITION, position);
        editor.commit();
    }
    public String getDashboardPosition() {
        return prefs.getString(KEY_DASHBOARD_POSITION, null);
    }


    /**
     * Stored as given; an empty or null token is written with no check.
     */
    public void setFcmToken(String token) {
        editor.putString(KEY_FCM_TOKEN, token);
        editor.commit();
    }
    public String getFcmToken() {
        return prefs.getString(KEY_FCM_TOKEN, null);
    }


    /**
     * Both school coordinates go out in one commit, so they are written together, unlike
     * setLatitude and setLongitude.
     */
    public void setSchoolLatLong(String Latitude, String Longitude) {
        editor.putString(KEY_SCHOOL_LATITUDE, Latitude);
        editor.putString(KEY_SCHOOL_LONGITUDE, Longitude);
        editor.commit();
    }
    public String getSchoolLatitude() {
        return prefs.getString(KEY_SCHOOL_LATITUDE, null);
    }
    /**
     * Reads null until setSchoolLatLong has run once.
     */
    public String getSchoolLongitude() {
        return prefs.getString(KEY_SCHOOL_LONGITUDE, null);
    }


}
