/*
 * Shows one item from the desk named in the saved preferences (dpeodesk, officedesk or
 * knowledgecorner). It also lets the user save the item's attached file to an ePEN folder on
 * external storage, or open that file. onCreate picks the endpoint and then calls getDetails,
 * whose Volley callback fills the title and description views. That callback also stores filePath,
 * fileName and fileExtension, and the two click listeners read those fields later. The download
 * icon runs DownloadData, which only saves the file. The expand icon, for PDFs only, opens a copy
 * already on disk or runs DownloadPdf to fetch it and then open it. The detail request and both
 * tasks share the single progress dialog field, and onDestroy stops the request queue when the
 * screen goes away.
 */
package cdac.org.staffattendance;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.bumptech.glide.Glide;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DpeoDetails extends AppCompatActivity {
    /**
     * Tag set on the detail request; onDestroy stops the whole queue rather than cancelling by
     * this tag.
     */
    public static final String TAG="MyTag";
    /**
     * Url is set once in onCreate from the desk name. The file fields are filled from the server
     * response in getDetails and read later by the click listeners, so they stay null until a
     * response has been parsed.
     */
    String Url,fileName,filePath,fileType,fileExtension;
    ImageView imageView,imageViewDownload,imageViewExpand;
    CardView cardView,cardViewAttachment;
    TextView txtTitle,txtDescription;
    /**
     * Assigned only inside onResponse, from the array stored under the key that matches the
     * current desk.
     */
    JSONArray jsonarray;
    PreferenceManager prefs;
    StringRequest stringrequest;
    RequestQueue requestqueue;
    /**
     * Shared by the detail request and both download tasks; each one replaces it with a new
     * dialog, so a dismiss call always acts on the most recently shown dialog.
     */
    ProgressDialog progress=null;
    /**
     * Form field names for the posted desk id; getParams sends exactly one of these three, chosen
     * by the desk name.
     */
    public static final String KEY_DPEODESK_ID="dpeodeskid";
    public static final String KEY_OFFICEDESK_ID="officedeskid";
    public static final String KEY_KNOWLEDGE_DESK_ID="knowledgecornerid";
    /**
     * Holds the result dialog of the latest DownloadData run, whether it shows success or an
     * error.
     */
    SweetAlertDialog sweetAlertDialog;

    /**
     * Looks for a saved copy before starting DownloadData, so repeated taps on a file already
     * saved only show a toast; unlike viewListener, it does no network check before downloading.
     */
    public View.OnClickListener downloadListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Builds the same path that the download tasks write to, e.g. fileName "notice.pdf"
            // gives <external storage>/ePEN/notice.pdf.
            File file = new File(Environment.getExternalStorageDirectory()+"/ePEN/"+ fileName);
            if (file.exists()){
                Toast.makeText(DpeoDetails.this, "File has been downloaded", Toast.LENGTH_LONG).show();

            }else {

                // Arguments go in the order URL, then file name, matching arg0[0] and arg0[1] in
                // doInBackground.
                new DownloadData().execute(filePath,fileName);
            }

        }
    };

    /**
     * Acts only when fileExtension is "pdf" in any letter case; taps on other extensions do
     * nothing. It opens a local copy when one exists, and otherwise hands over to DownloadPdf,
     * which opens the file after a successful download.
     */
    public  View.OnClickListener viewListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(fileExtension.equalsIgnoreCase("pdf")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //Use Content Uri for android n and above
                    File file = new File(Environment.getExternalStorageDirectory() + "/ePEN/" + fileName);
                    if (file.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri mUri = FileProvider.getUriForFile(DpeoDetails.this,
                                "cdac.org.staffattendance.provider",
                                new File(Environment.getExternalStorageDirectory() + "/ePEN/" + fileName));
                        intent.setDataAndType(mUri, "application/pdf");
                        // Gives the chosen viewer read access to the content URI; setFlags
                        // replaces any flags already set on the intent.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The chooser lets the user pick a PDF viewer; when no app can handle it,
                        // startActivity throws and the toast below is shown instead.
                        Intent chooser = Intent.createChooser(intent, "Open File");
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(DpeoDetails.this, "No Application to open this file", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Fetches the file only when a network is connected; otherwise the user
                        // gets only a toast.
                        if(isNetworkAvailable(DpeoDetails.this)) {
                            new DownloadPdf().execute(filePath, fileName);
                        }else {
                            Toast.makeText(DpeoDetails.this,"Please connect to internet",Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    File file = new File(Environment.getExternalStorageDirectory() + "/ePEN/" + fileName);
                    if (file.exists()) {
                        System.out.println("In the below Android N version**************");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String pathforPdf = Environment.getExternalStorageDirectory() + "/ePEN/";
                        intent.setDataAndType(Uri.fromFile(new File(pathforPdf + fileName)), "application/pdf");
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, "Open File");
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(DpeoDetails.this, "No Application to open this file", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if(isNetworkAvailable(DpeoDetails.this)) {
                            new DownloadPdf().execute(filePath, fileName);
                        }else {
                            Toast.makeText(DpeoDetails.this,"Please connect to internet",Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_dpeo_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Initialize the PReference manager
        prefs = new PreferenceManager(this);

        //Check for the cotent type desk
        if (prefs.getDeskName().equals("dpeodesk")) {
            //dpeo desk
            Url = prefs.getAppUrl() + "dpeodesk/viewsingle";
        }
        else if (prefs.getDeskName().equals("officedesk")) {
            //office desk
            Url = prefs.getAppUrl() + "officedesk/viewsingle";

        }
        else if (prefs.getDeskName().equals("knowledgecorner")) {
            //knowledgecorner
            Url = prefs.getAppUrl() + "knowledgecorner/viewsingle";
        }

        // These lookups run before getDetails, whose response callback writes into these views and
        // sets their visibility.
        cardView=(CardView)findViewById(R.id.imageCardview);
        txtTitle=(TextView)findViewById(R.id.txtTitleDetails);
        txtDescription=(TextView)findViewById(R.id.txtDescriptionDetails);
        imageViewDownload=(ImageView)findViewById(R.id.imageDownload);
        imageViewExpand=(ImageView)findViewById(R.id.imgView);
        imageView=(ImageView)findViewById(R.id.imagedpeodesk);
        cardViewAttachment=(CardView)findViewById(R.id.cardviewFileAttachment);



        // The request is asynchronous, so the listeners attached below can run before the file
        // fields have been filled.
        getDetails();

         imageViewDownload.setOnClickListener(downloadListener);
        imageViewExpand.setOnClickListener(viewListener);
        // Asks for storage access, which the download tasks need to write into the ePEN folder.
        checkForPermissions();


    }

    /**
     * Checking the app permissions for storgae
     */
    private void checkForPermissions() {
        // Dexter requests both storage permissions at once; the result callback only logs when all
        // are granted and takes no other action.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            System.out.println("Request granted previously....");
                        }


                        report.isAnyPermissionPermanentlyDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system permission dialog without showing any
                        // explanation first.
                        token.continuePermissionRequest();
                    }
                }).
                onSameThread()
                .check();

    }

    //function for getting the details of DPEO from backrnd
    private void getDetails() {

        // Without a connection no dialog is shown and no request is sent, so requestqueue stays
        // null.
        if (isNetworkAvailable(DpeoDetails.this)) {
            //Initiate the Progress bar
            progress = ProgressDialog.show(DpeoDetails.this, "", "Please wait...");
            // The dialog cannot be cancelled by the user; it is closed only by the success or
            // error listener.
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progress.dismiss();
                }
            });
            progress.show();

            //String Requests using Volley
            stringrequest = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progress.dismiss();

                    System.out.println("The response for the server is....." + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        // The response holds its items under a key that differs per desk:
                        // dpeoDesk, officedesk or knowledgecornerdesk. A missing key makes
                        // getJSONArray throw JSONException, which the catch below turns into the
                        // request error toast.
                        if (prefs.getDeskName().equals("dpeodesk")) {
                            //dpeo desk
                             jsonarray = object.getJSONArray("dpeoDesk");
                        }
                        else if (prefs.getDeskName().equals("officedesk")) {
                            //office desk
                            jsonarray = object.getJSONArray("officedesk");
                        }
                        else if (prefs.getDeskName().equals("knowledgecorner")) {
                            //knowledgecorner
                            jsonarray = object.getJSONArray("knowledgecornerdesk");
                        }
                        System.out.println("The response for the server is....." + jsonarray);
                        // Each element overwrites the text views and file fields, so when several
                        // items arrive, the last one is what the screen shows and what the
                        // listeners use.
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            //Get the title of the Dpeodesk
                            String title = jsonobject.getString("title");
                            //Get the Description of the DPEO DEsk
                            String description = jsonobject.getString("description");
                            //Get the Filetyep of the dpeodesk
                            fileType = jsonobject.getString("filetype");
                            //get the Path of the file of dpeodesk
                            filePath = jsonobject.getString("filepath");
                            //Get the name of the File
                            fileName= jsonobject.getString("filename");

                            System.out.println("Values are...."+ title);
                            System.out.println("Values are...."+ description);
                            txtTitle.setText(title);
                            txtDescription.setText(description);
                            // Takes the text after the last dot, e.g. "files/notice.PDF" gives
                            // "PDF", which the case-insensitive checks still match; a path with no
                            // dot yields the whole path, because lastIndexOf returns -1.
                            fileExtension=filePath.substring(filePath.lastIndexOf('.')+1,filePath.length());


                            // Only jpg, jpeg and png are shown inline; Glide loads them straight
                            // from filePath as a remote URL.
                            if(fileExtension.equalsIgnoreCase("jpg")||fileExtension.equalsIgnoreCase("jpeg")||fileExtension.equalsIgnoreCase("png")) {
                               cardView.setVisibility(View.VISIBLE);
                                Glide.with(DpeoDetails.this)
                                        .load(filePath)
                                        .into(imageView);
                            }
                            // Any path without the text "noattachment" reveals the attachment
                            // card, so an image item shows both the inline picture and the
                            // download and view icons.
                            if (!filePath.contains("noattachment")){
                                cardViewAttachment.setVisibility(View.VISIBLE);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(DpeoDetails.this, getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    // A timeout with no server response gets its own message; every other failure
                    // falls through to the generic request error.
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            // Show timeout error message
                            Toast.makeText(DpeoDetails.this, getString(R.string.strtimeouterror), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    Toast.makeText(DpeoDetails.this, getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                }

            }) {

                // Volley calls this when it builds the request body, so it reads the desk name and
                // desk id from preferences at send time.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    System.out.println("The id ,....." + prefs.getUserId());

                    if (prefs.getDeskName().equals("dpeodesk")) {
                        //dpeo desk
                        params.put(KEY_DPEODESK_ID, prefs.getDeskId());
                    }
                    else if (prefs.getDeskName().equals("officedesk")) {
                        //office desk
                        params.put(KEY_OFFICEDESK_ID, prefs.getDeskId());
                    }
                    else if (prefs.getDeskName().equals("knowledgecorner")) {
                        //knowledgecorner
                        params.put(KEY_KNOWLEDGE_DESK_ID, prefs.getDeskId());
                    }

                    return params;

                }
            };

            // Adding request to volley request queue
            stringrequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringrequest.setTag(TAG);
            // Each call creates a fresh queue and keeps it in the field so that onDestroy can stop
            // it.
            requestqueue = Volley.newRequestQueue(this);
            requestqueue.add(stringrequest);
        } else {
            Toast.makeText(DpeoDetails.this, "Please connect to the internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the appended separator keeps a sibling
     * such as "ePEN2" from matching the "ePEN" prefix. For example, fileName "../x.pdf" resolves
     * outside the folder and gives false, and so does an IOException, so the callers skip the
     * download.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * CHecking for the network connection
     */
    public boolean isNetworkAvailable(Context activity) {
        // Returns true only when there is an active network and it reports itself connected; a
        // missing ConnectivityManager counts as offline.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the Up arrow, closes the screen with a slide-out animation
        // before the default handling runs.
        finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Called after finish so the closing screen uses the left-to-right slide instead of the
        // default transition.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }


    /**
     * Saves the attachment into the ePEN folder and reports success or failure in a SweetAlert
     * dialog; it never opens the file.
     */
    class DownloadData extends AsyncTask<String, Void, Void> {
        /**
         * Written on the background thread and read in onPostExecute; it stays false when the path
         * check rejects the name or the download fails.
         */
        boolean downloaded;

        protected void onPreExecute() {
            super.onPreExecute();

            progress = ProgressDialog.show(DpeoDetails.this, "", "Please wait...");
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progress.dismiss();
                }
            });
            progress.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            String fileUrl= arg0[0];
            String fileName = arg0[1];
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, "ePEN");

            // mkdir creates only the last folder level, which is enough because the external
            // storage root already exists.
            if (!folder.exists())
                folder.mkdir();
            System.out.println("\nIn doinBackground function...");

            File pdfFile = new File(folder, fileName);
            // Returning early leaves downloaded false, so onPostExecute shows the download error
            // dialog.
            if (!isInsideFolder(folder, pdfFile)) {
                return null;
            }

            try {
                // A failure here is only logged; the download still runs and its own result
                // decides the outcome.
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The boolean returned by FileDownloader.downloadFile alone decides whether the
            // success or the error dialog appears.
            downloaded = FileDownloader.downloadFile(fileUrl, pdfFile);
            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Closes the dialog opened in onPreExecute through the shared field.
            progress.dismiss();
            if (!downloaded) {
                sweetAlertDialog=new SweetAlertDialog(DpeoDetails.this, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText(getString(R.string.strdownloaderror)).show();
                return;
            }
            sweetAlertDialog=new SweetAlertDialog(DpeoDetails.this, SweetAlertDialog.SUCCESS_TYPE);
            sweetAlertDialog.setTitleText("Successfully Downloaded file");
            // The message shows a fixed path string rather than one built from the storage
            // directory used for the download.
            sweetAlertDialog.setContentText("Path: "+"/storage/emulated/0/ePEN/");
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();

                }
            }).show();
        }
    }

    /**
     * Downloads the PDF the same way DownloadData does, then opens it in a viewer on success.
     */
    class DownloadPdf extends AsyncTask<String, Void, Void> {
        boolean downloaded;

        protected void onPreExecute() {
            super.onPreExecute();

            progress = ProgressDialog.show(DpeoDetails.this, "", "Please wait...");
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progress.dismiss();
                }
            });
            progress.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {

            String fileUrl= arg0[0];
            String fileName = arg0[1];
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, "ePEN");
            // Called whether or not the folder exists; when it already exists, mkdir just returns
            // false and nothing changes.
            folder.mkdir();

            System.out.println("\nIn doinBackground function...");

            // The same folder check as in DownloadData: a name that escapes ePEN ends the task
            // with downloaded left false.
            File pdfFile = new File(folder, fileName);
            if (!isInsideFolder(folder, pdfFile)) {
                return null;
            }

            try {
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            downloaded = FileDownloader.downloadFile(fileUrl, pdfFile);
            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.dismiss();
            // On failure the user gets only a toast and no viewer is launched.
            if (!downloaded) {
                Toast.makeText(DpeoDetails.this, getString(R.string.strdownloaderror), Toast.LENGTH_LONG).show();
                return;
            }
            // fileName here is the activity field, not the doInBackground local; both hold the
            // same value because viewListener passes that field in.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                System.out.println("In the Android N version**************");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri mUri = FileProvider.getUriForFile(DpeoDetails.this,
                        "cdac.org.staffattendance.provider",
                        new File(Environment.getExternalStorageDirectory() + "/ePEN/" + fileName));
                intent.setDataAndType(mUri, "application/pdf");
                // Grants the chosen viewer read access to the content URI built just above.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent, "Open File");
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(DpeoDetails.this, "No Application to open this file", Toast.LENGTH_LONG).show();
                }
            }else{
                System.out.println("In the below Android N version**************");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String pathforPdf = Environment.getExternalStorageDirectory() + "/ePEN/";
                intent.setDataAndType(Uri.fromFile(new File(pathforPdf + fileName)), "application/pdf");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent, "Open File");
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(DpeoDetails.this, "No Application to open this file", Toast.LENGTH_LONG).show();
                }
            }

            }
    }

    //Each screen's queue stops with it
    @Override
    protected void onDestroy() {
        // requestqueue is null when getDetails found no network; otherwise stopping it prevents
        // queued requests from being dispatched after the screen is gone.
        super.onDestroy();
        if (requestqueue != null) {
            requestqueue.stop();
        }
    }
}
