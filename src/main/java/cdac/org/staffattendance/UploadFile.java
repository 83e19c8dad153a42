/*
 * Uploads a file the user picks, together with a title. The choose button opens the system picker
 * for any openable content, and onActivityResult keeps the returned URI and works out a display
 * name. The upload button reads the whole file into memory and Base64-encodes it. It then sends
 * the file with the user id, title and file name to downloads/upload through PortalRequest.submit.
 * Back returns to Download.
 */
package cdac.org.staffattendance;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class UploadFile extends AppCompatActivity {
    /**
     * The request code links the picker's result back to onActivityResult; results with any other
     * code are ignored there.
     */
    private static final int PICK_FILE_REQUEST = 1;
    EditText edtTitle;
    TextView txtFileName;
    Button btnChooseFile, btnUpload;
    Uri fileUri;
    String fileName;
    PreferenceManager prefs;
    public static final String KEY_USERID = "userid";
    public static final String KEY_TITLE = "title";
    public static final String KEY_FILENAME = "filename";
    public static final String KEY_FILEDATA = "filedata";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_file);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = new PreferenceManager(this);
        edtTitle = (EditText) findViewById(R.id.edtUploadTitle);
        txtFileName = (TextView) findViewById(R.id.txtFileName);
        btnChooseFile = (Button) findViewById(R.id.btnChooseFile);
        btnUpload = (Button) findViewById(R.id.btnUploadFile);
        btnChooseFile.setOnClickListener(chooseListener);
        btnUpload.setOnClickListener(uploadListener);
    }

    public View.OnClickListener chooseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, PICK_FILE_REQUEST);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with another request code, leaves the previous choice in
        // place.
        if (requestCode == PICK_FILE_REQUEST && resultCode == RESULT_OK && data != null) {
            fileUri = data.getData();
            // The last path segment is the fallback name, used when the provider returns no row.
            fileName = fileUri.getLastPathSegment();
            Cursor cursor = getContentResolver().query(fileUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // DISPLAY_NAME is the provider's human-readable name, and it replaces the
                    // fallback whenever a row comes back.
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
                // The cursor is closed whether or not a row came back.
                cursor.close();
            }
            txtFileName.setText(fileName);
        }
    }

    public View.OnClickListener uploadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String strTitle = edtTitle.getText().toString().trim();
            if (strTitle.isEmpty()) {
                edtTitle.requestFocus();
                Toast.makeText(UploadFile.this, "Please enter title", Toast.LENGTH_LONG).show();
                return;
            }
            // The title is checked first and the file second, so only one prompt shows at a time.
            if (fileUri == null) {
                Toast.makeText(UploadFile.this, "Please choose a file", Toast.LENGTH_LONG).show();
                return;
            }
            Map<String, String> params = new HashMap<>();
            try {
                InputStream inputStream = getContentResolver().openInputStream(fileUri);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Reads in 8 KB chunks until read returns -1 at end of stream. The whole file sits
                // in memory before it is encoded.
                byte[] buffer = new byte[8192];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                inputStream.close();
                // Base64 turns each 3 bytes into 4 characters, so a 3,000-byte file becomes about
                // 4,000 characters. DEFAULT also inserts line breaks into the encoded text.
                params.put(KEY_FILEDATA, Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT));
            } catch (IOException e) {
                Toast.makeText(UploadFile.this, "Unable to read the file", Toast.LENGTH_LONG).show();
                return;
            }
            // The user id, title and file name are added only after the file has been read and
            // encoded.
            params.put(KEY_USERID, prefs.getUserId());
            params.put(KEY_TITLE, strTitle);
            params.put(KEY_FILENAME, fileName);
            PortalRequest.submit(UploadFile.this, prefs.getAppUrl() + "downloads/upload", params, "File uploaded sucessfully");
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back starts Download and finishes this screen, with the left-to-right animation.
        startActivity(new Intent(UploadFile.this, Download.class));
        finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
}
