/*
 * Shows one image whose file path is read from PreferenceManager and loaded into an ImageView with
 * Glide. Both the toolbar's up button and the back key start the Download screen, finish this
 * activity and play a left-to-right slide.
 */
package cdac.org.staffattendance;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class ImageActivity extends AppCompatActivity {

    ImageView imageView;
    String filePath;
    PreferenceManager prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs=new PreferenceManager(this);

        imageView=(ImageView)findViewById(R.id.imageDownloadView);

        filePath=prefs.getSelectedFile();
        System.out.println("The image path is..."+filePath);

        Uri uri =Uri.fromFile(new File(filePath));

        Glide.with(this)
                .load(filePath)
                .into(imageView);
    }
    /**
     * Any menu item leads back to Download, not only the up arrow, because the selected item is
     * never checked.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(ImageActivity.this,Download.class));
        finish();
        overridePendingTransition(R.anim.enter_from_left,R.anim.exit_to_right);

        return super.onOptionsItemSelected(item);
    }
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity. The Download screen is then started
        // explicitly so that it is shown again.
        super.onBackPressed();
        startActivity(new Intent(ImageActivity.this,Download.class));
        finish();
        overridePendingTransition(R.anim.enter_from_left,R.anim.exit_to_right);
    }
}
