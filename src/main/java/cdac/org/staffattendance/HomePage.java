/*
 * Acts as the app's landing screen. onCreate builds a full-screen layout with a toolbar and wires
 * five tappable panels to click listeners. Each listener opens one destination screen, finishes
 * this activity so it leaves the back stack, and plays a right-to-left slide. Pressing back shows
 * a confirmation dialog instead of leaving directly, and confirming sends the user to the device
 * home screen.
 */
package cdac.org.staffattendance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class HomePage extends AppCompatActivity {

    RecyclerView recyclerView;
    String[] colors= {"#41B4BC", "#FFA56C", "#F08080", "#8EB404", "#6CBBFF"};
    DashAdapter dashAdapter;
    private ArrayList<RecyclerViewItem> categories;
    LinearLayout linearLayoutDownload,linearLayoutKnowledgeCorner,linearLayoutDpeo,linearLayoutSchoolLogin,
            linearLayoutFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature and full-screen flags are set before setContentView because window
        // features must be requested before content is added; calling requestWindowFeature
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home_page);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        linearLayoutSchoolLogin=(LinearLayout) findViewById(R.id.linearSchoolLogin);
        linearLayoutFeedback=(LinearLayout) findViewById(R.id.linearfeedback);
        linearLayoutDownload=(LinearLayout) findViewById(R.id.linearDownload);
        linearLayoutDpeo=(LinearLayout) findViewById(R.id.linearDpeo);
        linearLayoutKnowledgeCorner=(LinearLayout) findViewById(R.id.linearKnowledgecorner);

        // The listeners are fields initialised when the activity object is constructed, so they
        // already exist here even though they are declared below onCreate.
        linearLayoutSchoolLogin.setOnClickListener(schoolLoginListener);
        linearLayoutFeedback.setOnClickListener(feedbackListener);
        linearLayoutDownload.setOnClickListener(downloadListener);
        linearLayoutDpeo.setOnClickListener(dpeoListener);
        linearLayoutKnowledgeCorner.setOnClickListener(knowledgeListener);
    }
    /**
     * Opens the knowledge corner screen. The four listeners below repeat the same start, finish
     * and animate steps, with only the target class changed.
     */
    public View.OnClickListener knowledgeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(HomePage.this, KnowledgeCorner.class));
            // Finishing here means pressing back on the new screen will not return to this page
            // unless that screen starts it again.
            finish();

            // Called right after startActivity and finish so the incoming screen slides in from
            // the right while this one leaves to the left, replacing the default transition.
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    };
    public View.OnClickListener dpeoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(HomePage.this, DpeoDesk.class));
            finish();

            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    };
    public View.OnClickListener downloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(HomePage.this, Download.class));
            finish();

            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    };
    public View.OnClickListener feedbackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(HomePage.this,FeedbackActivity.class));
            finish();

            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    };
    public View.OnClickListener schoolLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(HomePage.this, MainActivity.class));
            finish();

            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    };

    private void setData() {
        categories = new ArrayList<>();
        categories.add(new RecyclerViewItem(R.drawable.ic_assignment_black_24dp, "DPEO Desk /  જિલ્લા પ્રાથમિક શિક્ષણાધિકારીશ્રી", "Rs. 600/-"));
        categories.add(new RecyclerViewItem(R.drawable.ic_lock_black_24dp, "School Login", "Rs. 600/-"));
        categories.add(new RecyclerViewItem(R.drawable.ic_feedback_black_24dp, "Feedback", "Rs. 600/-"));
        categories.add(new RecyclerViewItem(R.drawable.ic_library_books_black_24dp, "Knowledge Corner", "Rs. 600/-"));
        categories.add(new RecyclerViewItem(R.drawable.ic_file_download_black_24dp,"Download" , "0"));

        dashAdapter = new DashAdapter(this, colors,categories);
        recyclerView.setAdapter(dashAdapter);
    }

    /**
     * Back is overridden without calling super, so it never closes this screen directly; it only
     * shows the exit dialog.
     */
    public void onBackPressed() {
        ImageView image =new ImageView(this);
        image.setImageResource(android.R.drawable.ic_dialog_alert);

        // The dialog is not cancelable, so touching outside it or pressing back does not dismiss
        // it. The user must pick Yes or No, and No, having a null listener, only closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setView(image)
                .setMessage("Are you sure you want to exit the application")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes launches the home intent as a new task, which puts the app in the
                        // background. It then finishes this activity so it is not resumed on
                        // return.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();

                    }
                }).setNegativeButton("No",null).show();
    }
}
