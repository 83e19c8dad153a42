/*
 * Lists downloadable documents fetched from the server, and opens or downloads the one the user
 * taps. onCreate reads the base URL and role from PreferenceManager and asks for storage
 * permissions. getDetails then posts to the downloads endpoint and fills three index-aligned lists
 * (titles, server paths, file names) that back the RecyclerView. Tapping a PDF row opens the local
 * copy in the app's folder on external storage if one exists; otherwise DownloadData fetches the
 * file in the background and opens it when it finishes. Any other file type hands off to
 * ImageActivity, and the single progress dialog field is reused by both the list request and the
 * download task.
 */
package cdac.org.staffattendance;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Download extends AppCompatActivity
{
    RecyclerView mRecyclerView;
    DownloadsAdapter adapter;
    /**
     * Shared by getDetails and DownloadData: each replaces it with a new dialog and dismisses that
     * dialog in its own callbacks.
     */
    private  ProgressDialog progress=null;
    public static final String TAG="MyTag";
    JSONArray jsonarray;
    StringRequest stringrequest;
    RequestQueue requestqueue;
    /**
     * Filled in the same loop in getDetails as filePathList and fileNamesList, so index i of all
     * three lists refers to the same server entry and to adapter row i.
     */
    ArrayList<String> downloadedFiles=new ArrayList<>();
    ArrayList<String> filePathList=new ArrayList<>();
    ArrayList<String> fileNamesList=new ArrayList<>();
    PreferenceManager prefs;
    String fileExtension;
    /**
     * Set on every tap and read again in DownloadData.onPostExecute to rebuild the local path, so
     * it must still hold the tapped row when the task finishes.
     */
    int selectedPosition;
    int pos;
    FloatingActionButton fab;
    String Url;
    PackageInfo info;
    /**
     * Stays 0 if the package lookup below fails, which makes getPermissions skip the runtime
     * request.
     */
    int target_sdk;
    private static final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 0;
    LinearLayout linearLayout;
    ArrayList<String> resources = new ArrayList();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs=new PreferenceManager(this);
        fab=(FloatingActionButton) findViewById(R.id.fabUpload);
        linearLayout=(LinearLayout) findViewById(R.id.linearnodownloads);
        Url=prefs.getAppUrl()+"downloads/viewall";
        try
        {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Read before getPermissions is called, because that method uses target_sdk to decide
            // whether to request anything.
            target_sdk = info.applicationInfo.targetSdkVersion; //Target sdk version
        }catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        if(prefs.getRole()!=null)
        {
            // Only role "2" gets the upload button; for any other role, or no role, it keeps the
            // visibility set in the layout.
            if (prefs.getRole().equals("2"))
                fab.setVisibility(View.VISIBLE);
        }
        getPermissions();
        mRecyclerView = (RecyclerView) findViewById(R.id.rvdownload);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setNestedScrollingEnabled(false);
        fab.setOnClickListener(fabListener);
        getDetails();
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                selectedPosition=position;

                final String selectedFilePath=filePathList.get(position);
                // Stored before the type check, so the chosen path is saved in preferences whether
                // the PDF branch or the ImageActivity branch runs.
                prefs.setSelectedFile(selectedFilePath);
                // The extension is whatever follows the last dot: "notes.v2.pdf" gives "pdf". For
                // a path with no dot, lastIndexOf returns -1, so substring starts at 0 and the
                // whole path is compared, which falls through to the non-PDF branch.
                fileExtension = selectedFilePath.substring(selectedFilePath.lastIndexOf('.') + 1, selectedFilePath.length());
                System.out.println("The file extension in recyclerview is..."+fileExtension);
                if(fileExtension.equalsIgnoreCase("pdf"))
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        // The local copy is looked up by the server-given file name, not by the
                        // server path.
                        File file=new File(Environment.getExternalStorageDirectory()+"/ePEN/"+fileNamesList.get(selectedPosition));
                        if(file.exists())
                        {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            //this function will return us the content uri for the file
                            Uri uri = FileProvider.getUriForFile(Download.this, "cdac.org.staffattendance.provider", new File(Environment.getExternalStorageDirectory() + "/ePEN/" + fileNamesList.get(selectedPosition)));
                            i.setDataAndType(uri, "application/pdf");
                            // Lets whichever viewer the user picks read the content URI without
                            // holding storage permission itself.
                            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(i, "Open File");
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(Download.this, "No Application to open this file", Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            if(isNetworkAvailable(Download.this)  )
                            {
                                // The remote path and the local file name become args[0] and
                                // args[1] in doInBackground; the file is opened by onPostExecute
                                // once the download ends.
                                new DownloadData().execute(selectedFilePath,fileNamesList.get(selectedPosition));
                            }
                            else
                            {
                                Toast.makeText(Download.this,"Please connect to internet",Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                    else
                    {
                        File file=new File(Environment.getExternalStorageDirectory()+"/ePEN/"+fileNamesList.get(selectedPosition));
                        if(file.exists())
                        {
                            System.out.println("In the below Android N version**************");
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            // Before N a plain file URI can still be handed to other apps, so no
                            // FileProvider is needed here.
                            Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/ePEN/" + fileNamesList.get(selectedPosition)));
                            i.setDataAndType(uri, "application/pdf");
                            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(i, "Open File");
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(Download.this, "No Application to open this file", Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            if(isNetworkAvailable(Download.this)  )
                            {
                                new DownloadData().execute(selectedFilePath,fileNamesList.get(selectedPosition));
                            }
                            else
                            {
                                Toast.makeText(Download.this,"Please connect to internet",Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                else
                {
                    // Every non-PDF file goes to ImageActivity, and this screen finishes rather
                    // than staying on the back stack.
                    Intent i=new Intent(Download.this,ImageActivity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                }
            }
        }));
    }
    /**
     * Opens the upload screen and closes this one; the button is shown only for the role checked
     * in onCreate.
     */
    public View.OnClickListener fabListener=new View.OnClickListener(){
        @Override
        public void onClick(View view)
        {
            Intent i=new Intent(Download.this,UploadFile.class);
            startActivity(i);
            finish();
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    };

    /**
     * Downloads one file into the app folder on a background thread, then opens it as a PDF on the
     * UI thread. The downloaded flag carries the result from doInBackground to onPostExecute.
     */
    class DownloadData extends AsyncTask<String, Void, Void>
    {
        boolean downloaded;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress=ProgressDialog.show(Download.this,"","Please wait...");
            // The back key cannot dismiss this dialog, so the screen stays blocked until
            // onPostExecute dismisses it.
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {

                    progress.dismiss();

                }

            });
            progress.show();
        }

        @Override
        protected Void doInBackground(String... args)
        {

            String fileUrl = args[0];
            String fileName = args[1];
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, "ePEN");
            // The result of mkdir is ignored; when the folder already exists it just returns false
            // and the work goes on.
            folder.mkdir();
            System.out.println("\nIn doinBackground function...");

            File pdfFile = new File(folder, fileName);
            // The canonical-path check rejects names that resolve outside the folder, such as
            // "../x.pdf". Returning here leaves downloaded false.
            if (!isInsideFolder(folder, pdfFile))
            {
                return null;
            }

            try{
                // The empty target file is created first; an IOException here is only logged, and
                // the download is still attempted.
                pdfFile.createNewFile();
            }catch (IOException e){
                e.printStackTrace();
            }
            // This result decides in onPostExecute whether the file is opened or the
            // download-error toast is shown.
            downloaded = FileDownloader.downloadFile(fileUrl, pdfFile);
            return null;
        }
        protected void onProgressUpdate(String... progress)
        {

        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();
            File ePenFolder = new File(Environment.getExternalStorageDirectory(), "ePEN");
            // Repeats the folder check with the tapped row's name. A rejected name also leaves
            // downloaded false, so without this check it would reach the error toast instead of
            // ending quietly here.
            if (!isInsideFolder(ePenFolder, new File(ePenFolder, fileNamesList.get(selectedPosition))))
            {
                return;
            }
            if (!downloaded)
            {
                Toast.makeText(Download.this, getString(R.string.strdownloaderror), Toast.LENGTH_LONG).show();
                return;
            }
            // Same URI split as in the tap handler: a content URI from N on, a file URI before
            // that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {

                System.out.println("In the Android N version**************");
                Intent i = new Intent(Intent.ACTION_VIEW);

                //this function will return us the content uri for the file
                Uri uri = FileProvider.getUriForFile(Download.this, "cdac.org.staffattendance.provider",new File(Environment.getExternalStorageDirectory()+"/ePEN/" + fileNamesList.get(selectedPosition)));

                i.setDataAndType(uri, "application/pdf");
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(i, "Open File");
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Download.this, "No Application to open this file", Toast.LENGTH_LONG).show();
                }

            }
            else
            {
                System.out.println("In the below Android N version**************");
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/ePEN/" + fileNamesList.get(selectedPosition)));
                i.setDataAndType(uri, "application/pdf");
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(i, "Open File");
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Download.this, "No Application to open this file", Toast.LENGTH_LONG).show();
                }
            }

        }
    }


    /**
     * Posts to the downloads URL and builds the list from the reply. Without a connection it shows
     * only a toast, and no request queue is created.
     */
    private void getDetails()
    {
        if (isNetworkAvailable(Download.this))
        {
            progress = ProgressDialog.show(Download.this, "", "Please wait...");
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    progress.dismiss();
                }
            });
            progress.show();
            stringrequest = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response)
                {
                    progress.dismiss();
                    System.out.println("The response for the server is....."+response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // Expects an object holding a "downloadsDesk" array whose entries each
                        // have title, filepath and filename. Any missing key throws JSONException
                        // and leads to the generic error toast.
                        jsonarray = json.getJSONArray("downloadsDesk");
                        // An empty array shows the no-downloads layout; the adapter is still set
                        // below, with an empty list.
                        if(jsonarray.length()==0)
                        {
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                        // Only the title list is cleared before the loop, so the path and name
                        // lists are appended to as they stand.
                        downloadedFiles.clear();
                        for (int i = 0; i < jsonarray.length(); i++)
                        {
                            JSONObject o = jsonarray.getJSONObject(i);
                            String title = o.getString("title");
                            String filePath=o.getString("filepath");
                            String fileName=o.getString("filename");
                            downloadedFiles.add(title);
                            filePathList.add(filePath);
                            fileNamesList.add(fileName);

                        }
                        // A new adapter is built on each successful reply instead of notifying the
                        // old one.
                        adapter = new DownloadsAdapter(Download.this, downloadedFiles);
                        mRecyclerView.setAdapter(adapter);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(Download.this, getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError)
                {
                    progress.dismiss();
                    // A timeout with no network response gets its own message; every other
                    // failure, including HTTP error responses, gets the generic request-error
                    // toast.
                    if (volleyError.networkResponse == null)
                    {
                        if(volleyError.getClass().equals(TimeoutError.class))
                        {
                            Toast.makeText(Download.this,getString(R.string.strtimeouterror),Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    Toast.makeText(Download.this, getString(R.string.strrequesterror), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // No body parameters are sent; the user id is only printed.
                    Map<String, String> params = new HashMap<String, String>();

                    System.out.println("The id ,....."+prefs.getUserId());
                    return params;
                }


            };

            // 20000 ms per attempt and 0 retries, so a single timeout ends the request and goes to
            // onErrorResponse.
            stringrequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
/**
 * Set the tag to the request
 */
            stringrequest.setTag(TAG);
/**
 * Instantiate the RequestQueue
 */
            requestqueue = Volley.newRequestQueue(Download.this);
            requestqueue.add(stringrequest);
        }
        else
        {
            Toast.makeText(Download.this,"Please connect to the internet",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Appending the separator makes the prefix test stop at a directory boundary: with base
     * "/sd/docs/", the path "/sd/docs/a.pdf" passes, while "/sd/docsx/a.pdf" and the folder itself
     * fail. An IOException while resolving either path counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file)
    {
        try
        {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException e)
        {
            return false;
        }
    }
    /**
     * Appends the names of files found in the app folder to downloadedFiles. If the folder is
     * missing or can't be listed, listFiles returns null and nothing is added.
     */
    private void getDownloadedFiles()
    {
        String path = Environment.getExternalStorageDirectory().toString()+"/ePEN";
        Log.d("Files", "Path: " + path);
        File directory = new File(path);
        File[] files = directory.listFiles();
        if(files!=null)
        {
            for (int i = 0; i < files.length; i++)
            {
                Log.d("Files", "FileName:" + files[i].getName());
                System.out.println("The downloaded files are....." + files[i].getName());
                downloadedFiles.add(files[i].getName());
            }
        }
    }
    private void getPermissions()
    {
        System.out.print("The Android is......"+Build.VERSION.SDK_INT);
        // The runtime request happens only when both the device and the target SDK are M or later;
        // older combinations are granted storage access at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && target_sdk >= Build.VERSION_CODES.M)
        {
            System.out.println("In requesting permission...");
            int read = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int write = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<>();
            // If either permission is missing, both are requested together.
            if (read == PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED)
            {
                System.out.println("Permission already granted....");
            } else
            {
                System.out.println("came for  permissions....");
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            }
            if (!permissions.isEmpty())
            {
                requestPermissions(permissions.toArray(new String[permissions.size()]),
                        REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }

    }
    /**
     * Results are only logged; a denial blocks nothing here, and later file access simply runs
     * without the permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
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
            // Request codes other than the one used by getPermissions go to the default handling.
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent i=new Intent(Download.this,HomePage.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // The default back handling runs first, and then HomePage is started explicitly with the
        // left-to-right transition.
        super.onBackPressed();
        Intent i=new Intent(Download.this,HomePage.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);

    }

    /**
     * Returns true only when there is an active network and it reports as connected; a null
     * ConnectivityManager counts as offline.
     */
    public boolean isNetworkAvailable(final Context context)
    {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager != null)
        {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if(activeNetwork != null && activeNetwork.isConnected())
            {
                return true;
            }
        }

        return false;
    }

    //Each screen's queue stops with it
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestqueue is created only in getDetails when a connection is present, so it can still
        // be null here.
        if (requestqueue != null) {
            requestqueue.stop();
        }
    }
}
