/*
 * Lists the files in the ePEN/MIS folder on external storage, shows an empty-state layout when
 * there are none, and lets the user open a file in an outside spreadsheet app or delete it after
 * confirming. onCreateView first reads the target SDK, because getPermissions depends on it. It
 * then asks for storage permissions, lists the folder into downloadedFiles and binds that list to
 * PdfAdapter, whose view and delete callbacks call viewFile and deleteFile with a position. Both
 * methods use that position as an index into downloadedFiles, so the list order must match what
 * the adapter shows. After a delete, or when no app can open a file, the screen replaces itself
 * with a new DpeoDownloads, and the back key goes to Dashboard.
 */
package cdac.org.staffattendance;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DpeoDownloads extends Fragment{
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    RecyclerView mRecyclerView;
    /**
     * Holds bare file names, not paths. The same list object is handed to PdfAdapter, and
     * onRequestPermissionsResult refills it in place and then notifies the adapter.
     */
    ArrayList<String> downloadedFiles= new ArrayList<>();
    PdfAdapter pdfAdapter;
    LinearLayout linearLayout;
    PackageInfo info;
    /**
     * Stays 0 if the package lookup fails, and then getPermissions skips its request because 0 is
     * below M.
     */
    int target_sdk;
    /**
     * Matched in onRequestPermissionsResult to pick out the answer to the storage request made in
     * getPermissions.
     */
    private static final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS=0;
    SweetAlertDialog sweetAlertDialog;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.activity_dpeo_downloads, container, false);

        ((Home)getActivity()).setActionBarTitle("Downloaded Excels");

        // Must run before getPermissions, which compares target_sdk with M.
        try {
            info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            target_sdk=info.applicationInfo.targetSdkVersion;
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        linearLayout=(LinearLayout)view.findViewById(R.id.linearDpeodownloads);

        // The request returns before the user answers, so the folder is listed straight away.
        // Without access, listFiles may give null and leave the list empty; the permission result
        // lists the folder again.
        getPermissions();
        getDownloadedFiles();

      // Only made visible here; onRequestPermissionsResult later sets it visible or gone to match
      // the list.
      if (downloadedFiles.size()==0){
          linearLayout.setVisibility(View.VISIBLE);
      }


        mRecyclerView =(RecyclerView) view.findViewById(R.id.rvDpeoDownloads);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setNestedScrollingEnabled(false);
        // Both callbacks receive the adapter position, which is used unchanged as an index into
        // downloadedFiles.
        pdfAdapter=new PdfAdapter(getActivity(), downloadedFiles, new PdfAdapter.AdapterListener() {
            @Override
            public void viewButtonOnClick(View v, int position) {
                viewFile(position);
            }

            @Override
            public void deleteButtonOnClick(View v, final int position) {

                // Only the confirm button reaches deleteFile, and it uses the position captured
                // when the delete button was pressed. Cancel just closes the dialog.
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You want to delete the file!")
                        .setCancelText("No,cancel")
                        .setConfirmText("Yes,delete!")
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();

                                deleteFile(position);
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();


            }
        });
        mRecyclerView.setAdapter(pdfAdapter);


        return view;
    }

    /**
     * Rebuilds the full path from the external storage root, ePEN/MIS and the name at the given
     * position. If File.delete returns false, an error dialog is shown. On success, the dialog's
     * confirm replaces this fragment with a new instance that lists the folder from disk again.
     */
    private void deleteFile(int position) {

        String extStorageDirectory = Environment.getExternalStorageDirectory().toString() + "/ePEN/MIS";

        Log.d("Files","Path: " + extStorageDirectory);
        File dirPath = new File(extStorageDirectory);
        // When the folder is missing, nothing is deleted and no dialog is shown at all.
        if (dirPath.isDirectory()) {
            File file = new File(dirPath,downloadedFiles.get(position));
            if (file.delete()) {
                 sweetAlertDialog= new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
                sweetAlertDialog.setTitleText("File deleted successfully");
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        // Reload this screen so the list no longer shows the deleted file
                        mFragmentManager = getActivity().getSupportFragmentManager();
                        mFragmentTransaction = mFragmentManager.beginTransaction();
                        // Each reload pushes another entry onto the back stack.
                        mFragmentTransaction.addToBackStack("home");
                        mFragmentTransaction.replace(R.id.containerView, new DpeoDownloads()).commit();
                    }
                })
                        .show();
            } else {
                sweetAlertDialog= new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText("unable to delete file");
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                    }
                })
                        .show();
            }
        }
    }

    public void viewFile(int position){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent intentExcel = new Intent(Intent.ACTION_VIEW);
            Uri contentUri = FileProvider.getUriForFile(getActivity(), "cdac.org.staffattendance.provider", new File(Environment.getExternalStorageDirectory() + "/ePEN/MIS/" +downloadedFiles.get(position)));
            intentExcel.setDataAndType(contentUri, "application/vnd.ms-excel");
            // setFlags replaces all flags, so the only flag left is the read grant, which lets the
            // receiving app open the content Uri.
            intentExcel.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                getActivity().startActivity(intentExcel);
            }

            catch (ActivityNotFoundException e) {
                sweetAlertDialog= new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText("No Application on your device to open this file ");
                sweetAlertDialog.setContentText("Download Microsoft Excel App from play store");
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        mFragmentManager = getActivity().getSupportFragmentManager();
                        mFragmentTransaction = mFragmentManager.beginTransaction();
                        mFragmentTransaction.addToBackStack("home");
                        mFragmentTransaction.replace(R.id.containerView, new DpeoDownloads()).commit();
                    }
                })
                        .show();
            }

        }

        else {
            Intent intentExcel = new Intent(android.content.Intent.ACTION_VIEW);

            String dir=Environment.getExternalStorageDirectory() + "/ePEN/MIS/";
            intentExcel.setDataAndType(Uri.fromFile(new File(dir+downloadedFiles.get(position))), "application/vnd.ms-excel");
            // Needed only on this path; the N and later branch sets just the read grant.
            intentExcel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getActivity().startActivity(intentExcel);
            } catch (ActivityNotFoundException e) {
                sweetAlertDialog= new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText("No Application on your device, to open this file ");
                sweetAlertDialog.setContentText("Download Microsoft Excel App from Google play store");
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        mFragmentManager = getActivity().getSupportFragmentManager();
                        mFragmentTransaction = mFragmentManager.beginTransaction();
                        mFragmentTransaction.addToBackStack("home");
                        mFragmentTransaction.replace(R.id.containerView, new DpeoDownloads()).commit();
                    }
                })
                        .show();
            }
        }
    }


    /**
     * Includes subfolders as well, since listFiles is called with no filter. When listFiles
     * returns null, because the folder is missing or unreadable, the list keeps its earlier
     * contents and is not cleared.
     */
    private void getDownloadedFiles() {

        String extStorageDirectory = Environment.getExternalStorageDirectory().toString() + "/ePEN/MIS";

        Log.d("Files","Path: " + extStorageDirectory);
        File dirPath = new File(extStorageDirectory);
        File[] files = dirPath.listFiles();
        if (files != null){
            downloadedFiles.clear();
            for (int i = 0; i < files.length; i++)
            {
                Log.d("Files","FileName:" + files[i].getName());
                System.out.println("The downloaded files are....."+files[i].getName());
                downloadedFiles.add(files[i].getName());
            }
            // java.io.File gives no order guarantee, so this is not a sort. If listFiles gives a,
            // b, c, the list becomes c, b, a.
            Collections.reverse(downloadedFiles);
        }

    }

    /**
     * Runtime requests apply only when both the device and the target SDK are M or later. Read and
     * write storage must both be granted; if either is missing, both are requested together.
     * Because the fragment's own requestPermissions is used, the answer comes back to this
     * fragment's onRequestPermissionsResult.
     */
    private void getPermissions()
    {
        System.out.print("The Android is......"+Build.VERSION.SDK_INT);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && target_sdk >= Build.VERSION_CODES.M){
            System.out.println("In requesting permission...");
            int permissionReadStorage=getActivity().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionWriteStorage=getActivity().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> listPermissionNeeded=new ArrayList<>();
            if(permissionReadStorage== PackageManager.PERMISSION_GRANTED && permissionWriteStorage==PackageManager.PERMISSION_GRANTED){
                System.out.println("Permission already granted....");
            }
            else{
                System.out.println("came for  permissions....");
                listPermissionNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                listPermissionNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if(!listPermissionNeeded.isEmpty()){
                requestPermissions(listPermissionNeeded.toArray(new String[listPermissionNeeded.size()]),REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            // grantResults can be empty when the request is interrupted, hence the length check
            // below before reading index 0.
            case REQUEST_CODE_SOME_FEATURES_PERMISSIONS:{
                for(int i=0;i<permissions.length;i++){
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        Log.d("Permissions", "Permission Granted: " + permissions[i]);
                    }
                    else if(grantResults[i] == PackageManager.PERMISSION_DENIED){Log.d("Permissions", "Permission Denied: " + permissions[i]);
                    }
                }
                //Once granted the folder can be read: list it again
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Index 0 is READ_EXTERNAL_STORAGE because getPermissions adds it first, so a
                    // granted read is enough to list again, even if write was denied.
                    getDownloadedFiles();
                    // Sets both states, so the empty view hides once files appear.
                    linearLayout.setVisibility(downloadedFiles.size()==0 ? View.VISIBLE : View.GONE);
                    pdfAdapter.notifyDataSetChanged();
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The root view is made focusable and given focus so that key events reach this listener. It
     * only receives them while it holds focus.
     */
    @Override
    public void onResume() {
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts on key release only, so one press triggers one navigation; the down event
                // returns false and is left unhandled. Back replaces this screen with Dashboard
                // and consumes the event.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        System.out.println("Clicked on back button....");
                        mFragmentManager = getActivity().getSupportFragmentManager();
                        mFragmentTransaction = mFragmentManager.beginTransaction();
                        mFragmentTransaction.addToBackStack("home");
                        mFragmentTransaction.replace(R.id.containerView, new Dashboard()).commit();
                        return true;
                    }

                    return false;
                }

             return false;
            }
        });
    }
}
