/*
 * Shows the saved class timetable for one weekday at a time, chosen by tabs. The list, the day
 * label, the adapter, the curriculum list and the selected day are all static, so the static
 * refreshList can redraw the screen from other code without an instance. onCreate resets the day
 * to the first tab, wires the tab listener and loads that day. Each load reopens the database for
 * dayPosition, sets the day label and binds a fresh AdapterCurriculum.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class ActivityEditCurr extends AppCompatActivity {

    ImageView imgCloseDialog;
    private TabLayout tabCurrItem;
    static ListView lstDayCurr;
    static DatabaseAccess databaseAccess;
    static ArrayAdapter<ModelCurriculum> listViewAdapter;
    static public ArrayList<ModelCurriculum> curriculum = new ArrayList<>();
    /**
     * Static, so it would carry the last chosen tab into a new screen; onCreate resets it to 0.
     */
    static public int dayPosition = 0;
    static TextView txtDayCurr;

    @Override
    protected void onResume() {
        G.currentActivity = this;
        super.onResume();
    }

    /**
     * Depends on lstDayCurr and txtDayCurr having been set by onCreate; before that they are null.
     */
    static public void refreshList() {
        getDataDailyCurr();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_curr);

        dayPosition = 0;

        tabCurrItem = findViewById(R.id.tabCurrItem);
        lstDayCurr = findViewById(R.id.lstDayCurr);
        txtDayCurr = findViewById(R.id.txtDayCurr);
        imgCloseDialog = findViewById(R.id.imgCloseDialog);

        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tabCurrItem.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                dayPosition = tab.getPosition();
                getDataDailyCurr();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Loads day 0 so the list is filled before any tab is tapped.
        getDataDailyCurr();

        // Apply the custom typeface to the text views inside each tab
        ViewGroup vg = (ViewGroup) tabCurrItem.getChildAt(0);
        // Casts assume the TabLayout's first child is the strip holding one ViewGroup per tab;
        // each TextView inside those gets the font.
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(G.iranSansXMedium, Typeface.NORMAL);
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private static void getDataDailyCurr() {

        databaseAccess = DatabaseAccess.getInstance(G.context);
        databaseAccess.open();
        // The call's result is not assigned here; the list shown is the static curriculum list
        // passed to the adapter below.
        databaseAccess.getAllCurriculumDay(dayPosition);
        databaseAccess.close();

        // Position 0 is Saturday and 5 is Thursday, following the tab order; any other position
        // leaves the previous label in place.
        switch (dayPosition) {
            case 5:
                txtDayCurr.setText("برنامه روز پنجشنبه");
                break;
            case 4:
                txtDayCurr.setText("برنامه روز چهارشنبه");
                break;
            case 3:
                txtDayCurr.setText("برنامه روز سشنبه");
                break;
            case 2:
                txtDayCurr.setText("برنامه روز دوشنبه");
                break;
            case 1:
                txtDayCurr.setText("برنامه روز یکشنبه");
                break;
            case 0:
                txtDayCurr.setText("برنامه روز شنبه");
                break;
        }

        // A new adapter is bound on every load instead of updating the old one, so the list shows
        // curriculum as it stands at this call.
        listViewAdapter = new AdapterCurriculum(curriculum);
        lstDayCurr.setAdapter(listViewAdapter);

    }
}
