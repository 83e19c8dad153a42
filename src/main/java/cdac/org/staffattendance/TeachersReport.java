/*
 * Lets the user pick a month and year, posts them with the stored user id to the server's
 * excel/school endpoint, and saves the returned spreadsheet into ePEN/MIS on external storage.
 * onCreateView wires up the picker and the download button and asks for storage permissions. The
 * download listener validates the field, turns the month name into a two-digit number and calls
 * generateExcel. generateExcel sends a Volley POST; on success it hands the returned path and name
 * to DownloadData, which writes the file and then offers a return to Dashboard. strMnth, strYear
 * and edtMnthYear are static, so every instance of the fragment shares them.
 */
package cdac.org.staffattendance;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeachersReport extends Fragment{

    /**
     * Set in onCreateView to the base URL from preferences with "excel/school" appended.
     */
    String Url;
    public static final String TAG="MyTag";
    public static final String KEY_USERID="userid";
    public static final String KEY_MONTH="month";
    public static final String KEY_YEAR="year";
    PackageInfo info;
    int target_sdk;
    /**
     * strMnth is the two-digit month sent as KEY_MONTH. Either populateSetDate or the download
     * listener writes it.
     */
    static String strMnth,strYear;
    int year,month,day;
    /**
     * Captured once, when the class is loaded, so the year, month and day read from it in
     * onCreateView reflect that moment rather than when the view is created.
     */
    static Calendar today = Calendar.getInstance();
    /**
     * Static so that the static populateSetDate can write to it; it holds the field from the most
     * recently created view.
     */
    static EditText edtMnthYear;
    Button btnDownload;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    /**
     * generateExcel and DownloadData both assign this field, so each dismiss acts on whichever
     * dialog was shown last.
     */
    ProgressDialog progress=null;
    StringRequest stringrequest;
    RequestQueue requestqueue;
    PreferenceManager prefs;
    MonthYearPicker monthYearPicker;
    /**
     * Set only when the picker's confirm button is clicked, so both values stay null until the
     * user has picked once.
     */
    String selectedMonth;
    String selectedYear;
    /**
     * Matched in onRequestPermissionsResult to recognise the storage permission request made by
     * getPermissions.
     */
    private static final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS=0;
    SweetAlertDialog sd;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){

        View view=inflater.inflate(R.layout.activity_teachers_report,container,false);
        ((Home) getActivity()).setActionBarTitle("Teachers Report");
        prefs=new PreferenceManager(getActivity());
        Url=prefs.getAppUrl()+"excel/school";
        monthYearPicker = new MonthYearPicker(getActivity());
        edtMnthYear =(EditText) view.findViewById(R.id.edtMnthYr);
        // On confirm, the field shows the month name, a dash and the year. The name and year are
        // also kept separately, because the download listener maps the name to a number and the
        // request sends selectedYear.
        monthYearPicker.build(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                edtMnthYear.setText(monthYearPicker.getSelectedMonthName() + "-" + monthYearPicker.getSelectedYear());
                selectedMonth=monthYearPicker.getSelectedMonthName();
                selectedYear= String.valueOf(monthYearPicker.getSelectedYear());
            }
        }, null);
        //Read the target SDK version of the app from its package info
        try {
            // getPermissions needs the target SDK. If this lookup fails, target_sdk stays 0, which
            // is below M, so no runtime permission request is made.
            info=getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0);
            target_sdk=info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //Get all the permissions from the user
        getPermissions();
        edtMnthYear =(EditText) view.findViewById(R.id.edtMnthYr);
        btnDownload= (Button) view.findViewById(R.id.btnDownloadReport);
        // Calendar.MONTH is zero-based, so January gives 0 here.
        year  = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH);
        day   = today.get(Calendar.DAY_OF_MONTH);
        edtMnthYear.setOnClickListener(dateListener);
        // strMnth and strYear are only set by populateSetDate or a previous download, so on first
        // load these print null.
        System.out.println("The month is.."+strMnth);
        System.out.println("The year is.."+strYear);

        btnDownload.setOnClickListener(downloadListener);

        return view;

    }

    //Onclick listener for the month/year picker
    public View.OnClickListener dateListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            monthYearPicker.show();
        }
    };


    /**
     * Date dialog that opens on the current date with the day spinner hidden. It forwards the
     * chosen date to populateSetDate with the month shifted from zero-based to one-based.
     */
    public static class MyDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(),AlertDialog.THEME_HOLO_LIGHT,this,year,month,day){
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    //Hide the day spinner so that only month and year can be picked
                    int day_id = getContext().getResources().getIdentifier("day", "id", "android");
                    if(day_id != 0)
                    {
                        View dayPicker = findViewById(day_id);
                        if(dayPicker != null) {
                            dayPicker.setVisibility(View.GONE);
                        }
                    }
                }
            };
        }

        @Override
        public void onDateSet(DatePicker view, int  year, int month, int day) {
            populateSetDate(year, month+1, day);
        }
    }

    /**
     * Stores the zero-padded month and the year in the statics and writes "MM/year" into the
     * field. For example, month 3 gives strMnth "03" and text "03/" followed by the year.
     */
    public static void populateSetDate(int year, int month, int day) {
        strMnth= String.valueOf(formatDate(month));
        strYear= String.valueOf(year);
        System.out.println("The month is.."+strMnth);
        System.out.println("The year is.."+strYear);
        edtMnthYear.setText( formatDate(month)+ "/" +year );
    }
    /**
     * Returns a String with a leading zero below 10 and the Integer itself otherwise, hence the
     * Object type; callers turn it into text. For example, 9 gives "09" and 11 gives 11.
     */
    public static Object formatDate(int date) {
        return (date < 10)?("0"+date):date;
    }

    //Validate the input month and year
    private boolean validateMonthYear() {
        // Only checks that the field is non-empty after trimming. The month name in selectedMonth
        // is not checked here.
        if (edtMnthYear.getText().toString().trim().isEmpty()) {
            requestFocus(edtMnthYear);
            Toast.makeText(getActivity(),"Please select Month & Year", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void requestFocus(View view) {
        // The soft keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    //Click listener for downloading the report
    public View.OnClickListener downloadListener=new View.OnClickListener() {
        // If the name matches none of the twelve English month names below, strMnth keeps whatever
        // value it already had. For example, "September" sets "09".
        @Override
        public void onClick(View v) {

            //Execute generate excel function only if validation is successful
            if (!validateMonthYear()) {
                return;
            }

            //Convert the text of month to its number form
            if(selectedMonth.equals("January"))
                strMnth="01";
            else if(selectedMonth.equals("February"))
                strMnth="02";
            else if(selectedMonth.equals("March"))
                strMnth="03";
            else if(selectedMonth.equals("April"))
                strMnth="04";
            else if(selectedMonth.equals("May"))
                strMnth="05";
            else if(selectedMonth.equals("June"))
                strMnth="06";
            else if(selectedMonth.equals("July"))
                strMnth="07";
            else if(selectedMonth.equals("August"))
                strMnth="08";
            else if(selectedMonth.equals("September"))
                strMnth="09";
            else if(selectedMonth.equals("October"))
                strMnth="10";
            else if(selectedMonth.equals("November"))
                strMnth="11";
            else if(selectedMonth.equals("December"))
                strMnth="12";

            // generateExcel reads strMnth and selectedYear only when Volley calls getParams, so
            // the values set just above are the ones sent.
            generateExcel();
        }
    };

    /**
     * Sends nothing when there is no connected network, and shows a toast instead. Otherwise it
     * blocks the screen with a progress dialog until Volley calls back.
     */
    private void generateExcel() {

        //checking network connection, if connected then interact with web server.
        if(isNetworkAvailable(getActivity())) {

            progress=ProgressDialog.show(getActivity(),"","Please wait...");
            // Not cancelable, so the back key does not close the dialog. Only the response or
            // error callbacks dismiss it.
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener(){
                public void onCancel(DialogInterface dialog){
                    progress.dismiss();
                }
            });
            progress.show();
            stringrequest=new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progress.dismiss();
                    System.out.println("The response for the server is....."+response);

                    try {
                        // The reply is JSON whose "success" field must be "1" for a file to be
                        // ready, with "filename" and "filepath". Any other value shows the
                        // server's "error" text. A missing key or non-JSON reply throws
                        // JSONException and falls to the generic toast.
                        JSONObject jsonObject=new JSONObject(response);
                        String status=jsonObject.getString("success");
                        if(status.equals("1"))
                        {
                            String fileName=jsonObject.getString("filename");
                            String filePath=jsonObject.getString("filepath");
                            //Replacing all the spaces in the name
                            String actualFileName=fileName.replace(" ","");
                            // Order matters: DownloadData reads the server path from params[0] and
                            // the local name from params[1].
                            new DownloadData().execute(filePath, actualFileName);
                        }
                        else
                        {
                            //Teacher No data view
                            String message=jsonObject.getString("error");
                            sd = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                            sd.setTitleText("No Data");
                            sd.setContentText(message);
                            sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    // Replaces this screen with a fresh TeachersReport, so the
                                    // picker and field start empty again; the old instance goes
                                    // onto the back stack under "home".
                                    mFragmentManager = getActivity().getSupportFragmentManager();
                                    mFragmentTransaction = mFragmentManager.beginTransaction();
                                    mFragmentTransaction.addToBackStack("home");
                                    mFragmentTransaction.replace(R.id.containerView, new TeachersReport()).commit();
                                }
                            })
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    progress.dismiss();
                    // Only a timeout with no network response gets the timeout message. Every
                    // other failure, including HTTP error responses, gets the generic request
                    // error.
                    if(error.networkResponse==null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(getActivity(), getString(R.string.strtimeouterror), Toast.LENGTH_LONG).show();
                            return;
                    }
                    }
                    Toast.makeText(getActivity(), getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                }
            }){
                @Override
                protected Map<String, String> getParams(){
                    Map<String, String> params=new HashMap<>();
                    System.out.println("The id ,....."+prefs.getUserId());
                    params.put(KEY_USERID, prefs.getUserId());
                    params.put(KEY_MONTH,strMnth);
                    params.put(KEY_YEAR,selectedYear);

                    return params;
                }
            };
            // 20-second timeout with zero retries, so a slow server produces one TimeoutError
            // rather than repeated submissions.
            stringrequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringrequest.setTag(TAG);
            // Created on the first download and reused for later clicks on the same fragment;
            // onDestroy stops it.
            if (requestqueue == null)
                requestqueue = Volley.newRequestQueue(getActivity());
            requestqueue.add(stringrequest);

        }
        else
            Toast.makeText(getActivity(),"Please connect to the internet",Toast.LENGTH_LONG).show();
    }

    /**
     * Shows its own progress dialog, downloads the file on a background thread, and reports the
     * outcome from onPostExecute using the downloaded flag.
     */
    class DownloadData extends AsyncTask<String, Void, Void> {
        /**
         * Stays false when the name check rejects the file, so a rejected name is reported as a
         * download error.
         */
        boolean downloaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress=ProgressDialog.show(getActivity(),"","Please wait...");
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener(){
                public void onCancel(DialogInterface dialog){
                    progress.dismiss();
                }
            });
            progress.show();
        }

        @Override
        protected Void doInBackground(String... params) {

            String filePath=params[0];
            String fileName=params[1];

            // Files go to ePEN/MIS under the external storage root. The folder is created on first
            // use; the result of mkdirs is not checked.
            String externalStorageDirectory= Environment.getExternalStorageDirectory().toString();
            File dir = new File( externalStorageDirectory, "ePEN/MIS");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            System.out.println("\nIn doinBackground function...");
            File outputFile=new File(dir,fileName);
            try {
                // Rejects names that resolve outside the folder. For example, "../x.xlsx" leaves
                // ePEN/MIS. The appended separator also rejects a sibling such as "ePEN/MISx" and
                // an empty name, whose canonical path equals the folder itself.
                if (!outputFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    Log.d(TAG, "File name outside the report folder: " + fileName);
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            try {
                // A failure here is only printed; the download is still attempted.
                outputFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The boolean result is kept for onPostExecute, which runs on the UI thread and
            // chooses the error or success dialog from it.
            downloaded = FileDownloader.downloadFile(filePath,outputFile);
            return null;
        }

        protected void onProgressUpdate(String... values) {
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismisses the dialog shown in onPreExecute, which progress points to at this time.
            progress.dismiss();
            if (!downloaded) {
                sd = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                sd.setTitleText(getString(R.string.strdownloaderror)).show();
                return;
            }

            sd = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
            sd.setTitleText("File Successfully Downloaded to internal storage");
            sd.setContentText("Folder: ePEN/MIS");
            sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    // After a successful download, confirming leaves for Dashboard, with this
                    // screen kept on the back stack under "home".
                    mFragmentManager = getActivity().getSupportFragmentManager();
                    mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction.addToBackStack("home");
                    mFragmentTransaction.replace(R.id.containerView, new Dashboard()).commit();
                }
            })
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused for the key listener below to receive the
        // back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP means one back press triggers one transaction rather
                // than one for the down event and another for the up event.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        System.out.println("Clicked on back button....");
                        mFragmentManager = getActivity().getSupportFragmentManager();
                        mFragmentTransaction = mFragmentManager.beginTransaction();
                        mFragmentTransaction.addToBackStack("home");
                        // Back goes to a new Dashboard instead of popping the back stack.
                        // Returning true consumes the key so the activity does not also handle it.
                        mFragmentTransaction.replace(R.id.containerView, new Dashboard()).commit();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    //Checking network is available or not
    public boolean isNetworkAvailable(Context mContext) {
        // Returns true only when the system service exists and reports an active network that is
        // connected; a null service or no active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }



    //Getting all the required permission from the user
    private void getPermissions()
    {
        System.out.print("The Android is......"+ Build.VERSION.SDK_INT);
        // Runs only on Marshmallow or later devices, and only when the app also targets
        // Marshmallow or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(target_sdk >= Build.VERSION_CODES.M){
                System.out.println("In requesting permission...");
                int per_read_external_storage=getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                int per_write_external_storage=getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                List<String> requestPermissions=new ArrayList<>();
                // Both storage permissions are requested together if either one is missing, so the
                // list is either empty or holds both.
                if(!(per_read_external_storage == PackageManager.PERMISSION_GRANTED &&  per_write_external_storage == PackageManager.PERMISSION_GRANTED)){
                    System.out.println("came for  permissions....");
                    requestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                else
                {
                    System.out.println("Permission already granted....");
                }
                if (!requestPermissions.isEmpty()) {
                    requestPermissions(requestPermissions.toArray(new String[requestPermissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are only logged. A denial neither stops the download button nor asks again;
        // other request codes go to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_SOME_FEATURES_PERMISSIONS: {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permissions", "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d("Permissions", "Permission Denied: " + permissions[i]);
                    }
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    //Each screen's queue stops with it
    @Override
    public void onDestroy() {
        super.onDestroy();
        // requestqueue is still null if no download was attempted, so there is nothing to stop.
        if (requestqueue != null) {
            requestqueue.stop();
        }
    }
}
