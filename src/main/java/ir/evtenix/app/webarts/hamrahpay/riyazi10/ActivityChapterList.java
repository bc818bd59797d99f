/*
 * Shows a book's chapters in a grid, with the book's cover and title above them, in a
 * right-to-left layout. onCreate gives an AdapterChapter the shared static chapters list and reads
 * chapters from one of two database helpers, chosen by G.old_active. It takes the cover URL and
 * the name from the BOOK_ADDRESS and BOOK_NAME extras. Both values are also kept in static fields
 * that ActivityBookDownload reads for its own cover and title, so that screen relies on this one
 * having run first.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class ActivityChapterList extends AppCompatActivity {

    DatabaseAccess databaseAccess;
    DatabaseAccessOld databaseAccessOld;
    /**
     * Static and public, so this one list object outlives the activity; the same object is handed
     * to the adapter in onCreate.
     */
    static public ArrayList<ModelChapter> chapters = new ArrayList<>();
    ArrayAdapter<ModelChapter> listViewAdapter;
    GridView grdChapter;
    ImageView imgBookList;
    ImageView imgCloseDialog;
    TextView txtTitleListItemBook;
    TextView txtTitleNameBook;
    Animation rotate180;
    ImageView imgMoon;
    /**
     * Set only in onCreate when the BOOK_ADDRESS extra is present; otherwise it keeps the value
     * from an earlier launch or stays null. ActivityBookDownload loads its cover from it.
     */
    static public String bookAddress;
    /**
     * Holds the name with the same " کتاب " prefix shown in this screen's title, so
     * ActivityBookDownload shows it exactly as here.
     */
    static public String bookName;

    @Override
    protected void onResume() {
        // Picasso loads in these screens use G.currentActivity as their context.
        G.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        grdChapter = findViewById(R.id.grdChapter2);

        grdChapter.setHorizontalSpacing(0);
        txtTitleNameBook = findViewById(R.id.txtTitleNameBook);
        txtTitleListItemBook = findViewById(R.id.txtTitleListItemBook);
        imgBookList = findViewById(R.id.imgBookList);
        imgCloseDialog = findViewById(R.id.imgCloseDialog);
        // The adapter is given the static chapters list itself; the getChapter calls below do not
        // assign any result here.
        listViewAdapter = new AdapterChapter(chapters);


        // G.old_active selects which database helper supplies the chapters; the chosen helper is
        // opened, queried and closed, in that order, within onCreate.
        if(G.old_active){
            databaseAccessOld = DatabaseAccessOld.getInstance(G.context);
            databaseAccessOld.open();
            databaseAccessOld.getChapter();
            databaseAccessOld.close();
        }else{
            databaseAccess = DatabaseAccess.getInstance(G.context);
            databaseAccess.open();
            databaseAccess.getChapter();
            databaseAccess.close();
        }


        grdChapter.setAdapter(listViewAdapter);
        OnboardingManager.tryShowChapterStep(this, grdChapter);

        txtTitleNameBook.setTypeface(G.iranSansXMedium);
        txtTitleListItemBook.setTypeface(G.iranSansXMedium);
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(5)
                .oval(false)
                .build();
        Bundle bundle = getIntent().getExtras();
        // With no extras, or no BOOK_ADDRESS, the image, the title and both static fields are left
        // untouched.
        if (bundle != null)
            if (bundle.containsKey("BOOK_ADDRESS")) {
                String temp = bundle.getString("BOOK_ADDRESS", "");
                Picasso.with(G.currentActivity)
                        .load(temp)
                        .transform(transformation)
                        .into(imgBookList);
                // Example: a BOOK_NAME of "X" shows " کتاب X"; a missing name falls back to "",
                // leaving only the prefix.
                txtTitleNameBook.setText(" کتاب " + bundle.getString("BOOK_NAME", ""));
                bookAddress = temp;
                bookName = " کتاب " + bundle.getString("BOOK_NAME", "");
            }

        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Animate();

    }

    private void Animate() {
        imgMoon = findViewById(R.id.imgMoon);
        // load the animation
        rotate180 = AnimationUtils.loadAnimation(this,
                R.anim.rotate);
        // apply animation to image view
        imgMoon.startAnimation(rotate180);

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context so its interceptors apply to the views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
