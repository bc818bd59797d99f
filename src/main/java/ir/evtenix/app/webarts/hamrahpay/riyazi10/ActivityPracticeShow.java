/*
 * Shows one practice exercise in a WebView, with a navigation drawer, an optional ad banner and
 * buttons for video, zooming images and reporting problems. onCreate reads PRACTICE_ID from the
 * intent and calls show_data, which loads the text, page and type from the old or new database.
 * show_data restores a short encrypted slice inside long content and wraps it in the HTML header
 * held in part_one. The zoom buttons change imageWidthPercent, rebuild part_one and call
 * show_data again, so every zoom re-reads the database. Several paths rely on G.currentActivity,
 * which onResume points at this activity.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.evtenix.app.webarts.hamrahpay.riyazi10.helper.CryptoHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPracticeShow extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    WebView webPracticeShow;
    WebView standrad_banner_practice;
    DatabaseAccess databaseAccess;
    DatabaseAccessOld databaseAccessOld;
    int practice_id = 0;
    Button btnLow;
    Button btnBig;
    /**
     * HTML header placed before the practice body; its CSS forces every image to
     * imageWidthPercent percent width, so it must be rebuilt whenever imageWidthPercent changes.
     */
    String part_one = "";
    String practice_page = "";
    String practice_type = "";
    String content = "";
    /**
     * Image width in percent used by part_one; it starts at 100 and changes in steps of 30.
     */
    int imageWidthPercent = 100;
    SharedPreferences sharedPreferences;
    ViewGroup lytAdvertise;
    ViewGroup lytPractice_box;
    ViewGroup lytbtnVideo;

    /**
     * G.currentActivity is set here, so getVideo, initVideoPractice and the navigation handlers
     * start and finish activities from whichever screen resumed last.
     */
    @Override
    protected void onResume() { G.currentActivity = this; super.onResume(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // part_one must be built before show_data runs further down, or the first page would load
        // with no image style.
        part_one = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><style>img{width: "+imageWidthPercent+"% !important;height: inherit !important} </style><body dir=rtl> ";
        setContentView(R.layout.activity_practice_show);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setTitle("نمایش تمرین");
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu nav_Menu = navigationView.getMenu();
        MenuItem navOld = nav_Menu.findItem(R.id.nav_old);
        MenuItem navOld99 = nav_Menu.findItem(R.id.nav_old_99);
        navOld.setVisible(false);
        navOld99.setVisible(false);
        sharedPreferences = getSharedPreferences("MyDataStack",Context.MODE_PRIVATE);
        boolean comment = sharedPreferences.getBoolean("comment", false);
        try {
            // The rating prompt is tried only when G.y() is true and the stored "comment" flag is
            // false; any exception is printed and onCreate carries on.
            if (G.y() && !comment) {
                int n = sharedPreferences.getInt("comment_count", 0);
                // A count of 10, 20 and so on opens the rating dialog and resets the count to 0; a
                // count of 0 or any other value goes to G.increaseComment instead, so 0 never
                // opens the dialog.
                if (n % 10 == 0 && n != 0) {
                    Toast.makeText(G.context, "کاربر عزیز نظرتون رو درباره این برنامه برای ما بفرستید.", Toast.LENGTH_LONG).show();
                    open_popup();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("comment_count", 0);
                    editor.commit();
                } else {
                    G.increaseComment();
                }
            }
        } catch (Exception err) {err.printStackTrace();}
        webPracticeShow = findViewById(R.id.webPracticeShow);
        standrad_banner_practice = findViewById(R.id.standrad_banner_practice);
        btnBig = findViewById(R.id.btnBig);
        btnLow = findViewById(R.id.btnLow);
        Bundle bundle = getIntent().getExtras();
        // Without a bundle or without PRACTICE_ID, G.goMainPageFromG is called, yet the rest of
        // onCreate still runs with practice_id left at 0.
        if (bundle != null) {
            if (bundle.containsKey("PRACTICE_ID")) {
                practice_id = bundle.getInt("PRACTICE_ID");
                show_data();
                // NUMBER_SHOW is read only after the practice has been shown, so DialogBuy opens
                // on top of content that is already loaded.
                if (bundle.containsKey("NUMBER_SHOW")) {
                    int free_question = bundle.getInt("NUMBER_SHOW");
                    DialogBuy dialogBuy = new DialogBuy(this, free_question,1);
                    dialogBuy.show();
                    // The dialog is sized after show() to 90 percent of the screen; a 1080 by 1920
                    // pixel display gives 972 by 1728.
                    int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
                    int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
                    dialogBuy.getWindow().setLayout(width, height);
                }
            } else { G.goMainPageFromG(); }
        } else { G.goMainPageFromG(); }
        lytAdvertise = findViewById(R.id.lytAdvertise);
        lytPractice_box = findViewById(R.id.lytPractice_box);
        // The banner is used only when G.ad_2_available is set and G.temp_is_buy is 0; in every
        // other case disableAdvertise gives its space to the practice box.
        if (G.ad_2_available && G.temp_is_buy==0) {
            lytAdvertise.setVisibility(View.VISIBLE);
            // The banner HTML is loaded one second later on the main thread, so the page appears
            // before the ad does.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The ad link and image source are HTML-encoded before being put inside
                    // attributes, and the asset base URL lets the relative style.css load from the
                    // app assets.
                    String wrapper = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">" +
                            "<link rel=\"stylesheet\" href=\"style.css\"></head><body dir=rtl>" +
                            "<table id=\"wrapper\"><tr><td><a href=\" " + TextUtils.htmlEncode(String.valueOf(G.ad_2_url)) +
                            " \"> <img target=\"_blank\"  \" src=\" " + TextUtils.htmlEncode(String.valueOf(G.ad_2_content)) +
                            " \" ></a></td></tr></table></body></html>";
                    standrad_banner_practice.loadDataWithBaseURL("file:///android_asset/", wrapper, "text/html", "UTF-8", "");
                }
            }, 1000);
        }  else { disableAdvertise(); }
        lytbtnVideo = findViewById(R.id.lytbtnVideo);
        // G.VIDEO_PRACTICE_ACTIVE alone decides whether the video button row is visible.
        if (G.VIDEO_PRACTICE_ACTIVE) {
            lytbtnVideo.setVisibility(View.VISIBLE);
        }
        else {
            lytbtnVideo.setVisibility(View.GONE);
        }
    }

    // -------------------------------------------------------------------------------------------------
    public void btnissue(View viwe){
        // The report dialog needs the network and is given practice_id so that the report refers
        // to the practice on screen.
        if(G.isNetworkAvailable(G.context)){
            DialogIssue dialogIssue = new DialogIssue(this, practice_id);
            dialogIssue.show();
            int width = (int)(G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
            int height = (int)(G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
            dialogIssue.getWindow().setLayout(width, height);
        }else {Toast.makeText(this,"برای گزارش مشکل در تمرین باید به اینترنت متصل باشید.", Toast.LENGTH_LONG).show();
        }
    }

    //--------------------------------------------------------------------------------------------------------------
    public void btnVideo(View view) {
        // The network check shows its own toast when offline, so no other message is needed here.
        if (G.isNetworkAvailableWithToast(G.currentActivity))
            getVideo();
    }

    private void getVideo() {
        // The GET address is built from G.book_id, G.chapter_id and practice_id, so all three must
        // already be set when the button is pressed.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://books.example/wp-json/custom/v2/video/book=" + String.valueOf(G.book_id) + "/season=" + String.valueOf(G.chapter_id) + "/practice=" + String.valueOf(practice_id),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response_string) {
                        if (response_string == null)
                            return;
                        try {
                            JSONArray response = new JSONArray(response_string);
                            // isNull(0) is also true for an empty array, so an empty reply returns
                            // without any message.
                            if (response.isNull(0)) {
                                return;
                            }
                            JSONObject jsonObject = response.getJSONObject(0);
                            // Only the first element's "content" is used; a non-empty value is
                            // treated as the video address, and an empty one shows a toast.
                            if (!jsonObject.getString("content").isEmpty())
                                initVideoPractice(jsonObject.getString("content"));
                            else Toast.makeText(G.context, "فعلا برای این تمرین ویدئو وجود ندارد", Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network and server errors are ignored, so the user gets no feedback when the request
            // fails.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                return MyData;
            }
        };

        // Add the request to the request queue.
        G.requestQueue.add(stringRequest);
    }
    // -----------------------------------------------------------------------------------------------------
    private void initVideoPractice(String videoAddress) {

        // The video address goes to ActivityWatchVideo under the "VIDEO" key.
        Intent intent = new Intent(G.currentActivity, ActivityWatchVideo.class);
        intent.putExtra("VIDEO", videoAddress);
        G.currentActivity.startActivity(intent);
    }

    // -----------------------------------------------------------------------------------------------------
    private void disableAdvertise() {
        // With the ad area hidden, the practice box gets match-parent size and zero margins so
        // that it fills the screen.
        lytAdvertise.setVisibility(View.GONE);
        LinearLayout.LayoutParams lytTemp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lytTemp.setMargins(0,0,0,0);
        lytPractice_box.setLayoutParams(lytTemp);
    }

    // -------------------------------------------------------------------------------------------------
    public  void btnMidQ(View view){
        // Shrinking stops at 100, so from 160 two presses give 130 and then 100, and further
        // presses leave the width at 100.
        if(imageWidthPercent > 100){
            imageWidthPercent -= 30 ;
        }
        part_one = "<html><head><meta charset=\"utf-8\" /><style>img{width: "+imageWidthPercent+"% !important;height: inherit !important} </style></head><body dir=rtl>";
        show_data();
    }
    // -------------------------------------------------------------------------------------------------
    public  void btnBigQ(View view){
            // Enlarging has no upper bound; three presses from 100 give 190 percent.
            imageWidthPercent += 30 ;
        part_one = "<html><head><meta charset=\"utf-8\" /><style>img{width: "+imageWidthPercent+"% !important;height: inherit !important}</style></head><body dir=rtl>";
        show_data();
    }


    // -------------------------------------------------------------------------------------------------
    private void show_data(){
        // G.old_active chooses the source database and G.type records that choice, false for old
        // and true for new. Each source is opened, read four times and closed within this call.
        if(G.old_active) {
            // ----------------------- ( play old database ) ---------------------------------------------------
            G.type = false;
            databaseAccessOld = DatabaseAccessOld.getInstance(G.context);
            databaseAccessOld.open();
            content = databaseAccessOld.getPractice(practice_id);
            practice_page = databaseAccessOld.getPractice_page(practice_id);
            // The type name is found in two steps, first the practice's type id and then that id's
            // name.
            int practice_type_id = databaseAccessOld.getPracticeTypeId(practice_id);
            practice_type = databaseAccessOld.getTypePractice(practice_type_id);
            databaseAccessOld.close();

        }else{
            // ------------------------ ( play new database ) ---------------------------------------------------
            G.type = true;
            databaseAccess = DatabaseAccess.getInstance(G.context);
            databaseAccess.open();
            content = databaseAccess.getPractice(practice_id);
            practice_page = databaseAccess.getPractice_page(practice_id);
            int practice_type_id = databaseAccess.getPracticeTypeId(practice_id);
            practice_type = databaseAccess.getTypePractice(practice_type_id);
            databaseAccess.close();
        }
        // The title joins the type name and page number around a fixed word and replaces the title
        // set in onCreate.
        getSupportActionBar().setTitle(practice_type + " صفحه " +  practice_page);

        // Long content holds an encrypted segment at characters 1950..1974
        int language = content.length();
        // Only content longer than 2000 characters is treated, so all three substring bounds are
        // valid. For a length of 2500, the pieces are 0 to 1950, the 24 characters from 1950 to
        // 1974 which are decrypted, and 1974 to 2500.
        if(language > 2000){
            String encryptedContent_1 = content.substring(0, 1950);
            String encryptedContent_2 = content.substring(1950, 1974);
            try {
                // If decryption throws, the 24 characters are kept as they were, and the page
                // still loads.
                encryptedContent_2 = CryptoHelper.decrypt(encryptedContent_2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String encryptedContent_3 = content.substring(1974, language);
            content = encryptedContent_1 + encryptedContent_2 + encryptedContent_3;
        }

        // The body is loaded with the asset folder as base URL, so relative references in the
        // content resolve against the app assets.
        String html = part_one + content + "</body></html>";
        webPracticeShow.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");
    }

    // -------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    // -------------------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar shows no option items.
        return true;
    }

    public boolean isPackageInstalled(String packagename) {
        PackageManager packageManager = getPackageManager();
        boolean installed = true;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is the only case that turns the result to false.
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                installed = false;
            }
        return installed;
    }

    // -------------------------------------------------------------------------------------------------
    private void open_popup(){
        DialogRating dialogRating = new DialogRating(this);
        dialogRating.show();
        int width = (int)(G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
        int height = (int)(G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
        // The transparent background lets the dialog's own layout show without the default window
        // frame. It is then set to 90 percent of the screen.
        dialogRating.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogRating.getWindow().setLayout(width, height);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // -------------------------------------------------------------------------------------------------
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_vip) {
            Intent intent = new Intent(G.currentActivity, ActivityProduct.class);
            G.currentActivity.startActivity(intent);
            G.currentActivity.finish();
        } else if (id == R.id.nav_apps) {
            open_url("http://books.example/apps/");
        } else if (id == R.id.nav_teacher) {
            Intent intent = new Intent(G.currentActivity, ActivityTeacher.class);
            G.currentActivity.startActivity(intent);
            G.currentActivity.finish();
        } else if (id == R.id.nav_giud) {
            open_url("http://books.example/guide/");
        } else if (id == R.id.nav_work) {
            open_url("http://books.example/work/");
        } else if (id == R.id.nav_questoin) {
            open_url("http://books.example/faq/");
        } else if (id == R.id.nav_support) {
            // Support opens only when the network is available; otherwise a short toast is shown.
            if(G.isNetworkAvailable(G.context)){openSupport();
            }else {Toast.makeText(this,"به اینترنت متصل شوید.",Toast.LENGTH_SHORT).show();}
        } else if (id == R.id.nav_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, G.share_message);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else if (id == R.id.nav_add_teacher) {
            open_url("http://counsel.example/teacher/");
        } else if (id == R.id.nav_site) {
            open_url("http://books.example/");
        } else if (id == R.id.nav_ad) {
            open_url("https://t.me/example_channel");
        }
        // The drawer is closed whatever item was picked, and returning true marks the item as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump makes views inflated by this activity pass
        // through ViewPump before they are used.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void open_url(String url) {
        // The address is handed to whatever app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }
    public void openSupport() {
        DialogSupport dialogSupport = new DialogSupport(this);
        // The support dialog can be dismissed with back or an outside touch, and after show() it
        // is sized to 90 percent of the screen like the other dialogs here.
        dialogSupport.setCancelable(true);
        dialogSupport.show();
        int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
        int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
        dialogSupport.getWindow().setLayout(width, height);
    }
    // -------------------------------------------------------------------------------------------------

}
