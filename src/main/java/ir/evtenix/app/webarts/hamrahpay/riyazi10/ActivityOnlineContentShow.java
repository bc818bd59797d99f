/*
 * Shows one piece of online lesson content. onCreate reads an "ID_CONTENT" int extra, getDataItem
 * fetches that item as JSON through the shared Volley queue in G, and show_data wraps its HTML in
 * a page header and loads it into a WebView. The header string part_one carries a CSS rule that
 * sets every image's width to imageWidthPercent, so the zoom buttons rebuild part_one and call
 * show_data again to re-render the stored content. The activity also hosts a navigation drawer
 * whose items open other activities, external links, a share sheet or a support dialog, and it
 * registers itself in G.currentActivity on each resume.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOnlineContentShow extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onResume() {
        // G.currentActivity is static shared state that the drawer handlers read, so setting it on
        // every resume keeps it pointing at this screen after returning from another activity.
        G.currentActivity = this;
        super.onResume();
    }

    ViewGroup lytAdvertise, lytPractice_box, lytbtnVideo;
    WebView standrad_banner_practice;
    Button btnBig, btnLow, btnissue;
    SharedPreferences sharedPreferences;
    /**
     * Filled from the "ID_CONTENT" extra and appended to the request URL; stays 0 when the extra
     * is missing.
     */
    int content_id = 0;
    WebView webPracticeShow;
    /**
     * Raw HTML body of the fetched item; it stays empty until a successful response, so an earlier
     * show_data would render only the header.
     */
    String content = "";
    /**
     * Percent width applied to every img through the CSS in part_one; it starts at 100 and moves
     * in steps of 30 through the zoom buttons.
     */
    int imageWidthPercent = 100;

    /**
     * Built once at construction from the initial 100, so it reads "width: 100% !important"; a
     * later width change only takes effect once part_one is rebuilt, which btnMidQ and btnBigQ do.
     */
    String part_one = "<!DOCTYPE html>" +
            "<html><head>" +
            "<meta charset=\"UTF-8\">" +
            "<style>" +
            "img{" +
            "width: " + imageWidthPercent + "% !important;" +
            "height: inherit !important}" +
            " </style>" +
            "<body dir=rtl> ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_show);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        getSupportActionBar().setTitle("نمایش");

        // Forces right-to-left layout for the whole window, matching the dir=rtl on the HTML body.
        this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu nav_Menu = navigationView.getMenu();
        MenuItem menu_item_old = nav_Menu.findItem(R.id.nav_old);
        MenuItem menu_item_old99 = nav_Menu.findItem(R.id.nav_old_99);

        // These two drawer entries are hidden on this screen.
        menu_item_old.setVisible(false);
        menu_item_old99.setVisible(false);
        //end drawer
        webPracticeShow = findViewById(R.id.webPracticeShow);
        standrad_banner_practice = findViewById(R.id.standrad_banner_practice);

        btnBig = findViewById(R.id.btnBig);
        btnLow = findViewById(R.id.btnLow);
        btnissue = findViewById(R.id.btnissue);

        // Without a bundle or without the "ID_CONTENT" key the activity calls G.goMainPageFromG
        // instead of requesting content, and the view setup below still runs in both cases.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("ID_CONTENT")) {
                content_id = extras.getInt("ID_CONTENT");
                // getDataItem only queues the request; Volley delivers the response later on the
                // main thread, after onCreate has finished finding the views.
                getDataItem();

            }else {
                G.goMainPageFromG();
            }
        }else {
            G.goMainPageFromG();
        }


        lytbtnVideo = findViewById(R.id.lytbtnVideo);
        lytAdvertise = findViewById(R.id.lytAdvertise);
        lytPractice_box = findViewById(R.id.lytPractice_box);

        // Hides the issue button, the video row, the banner WebView and the ad layout; nothing in
        // this class makes them visible again.
        btnissue.setVisibility(View.GONE);
        lytbtnVideo.setVisibility(View.GONE);
        standrad_banner_practice.setVisibility(View.GONE);
        lytAdvertise.setVisibility(View.GONE);

        disableAdvertise();

    }

    /**
     * Requests the item by id, so content_id 42 gives ".../mini_learn/id=42", and expects a JSON
     * array whose first object has a "content" string.
     */
    private void getDataItem() {
        final String url = "https://app.example/wp-json/custom/v2/mini_learn/id=" + content_id;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response != null) {
                            try {
                                JSONArray category_response = new JSONArray(response);

                                // isNull is true for an index past the end, so an empty array "[]"
                                // returns here without rendering anything.
                                if (category_response.isNull(0)) return;

                                JSONObject contentItem = category_response.getJSONObject(0);
                                // Only non-empty content is stored and rendered; an empty string
                                // shows a long toast and leaves the WebView as it was.
                                if (!contentItem.getString("content").isEmpty()) {
                                    content = contentItem.getString("content");
                                    show_data();
                                } else {

                                    Toast.makeText(G.context, "فعلا برای این تمرین ویدئو وجود ندارد", Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                // A malformed body or a first object without a "content" key ends
                                // up here and is only logged.
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        G.requestQueue.add(stringRequest);
    }

    /**
     * Collapses the ad area and gives lytPractice_box MATCH_PARENT in both directions with zero
     * margins, so the content fills the freed space.
     */
    private void disableAdvertise() {

        lytAdvertise.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        lytPractice_box.setLayoutParams(params);
    }

    /**
     * Zooms out one step but never below 100: from 130 it drops to 100, while at 100 the width
     * stays as it is and the page is just reloaded.
     */
    public void btnMidQ(View view) {
        if (imageWidthPercent > 100) {
            imageWidthPercent -= 30;
        }
        part_one = "<html><head>" +
                "<meta charset=\"utf-8\" />" +
                "<style>" +
                "img{" +
                "width: " + imageWidthPercent + "% !important;" +
                "height: inherit !important}" +
                " </style>" +
                "</head>" +
                "<body dir=rtl>";

        show_data();
    }

    /**
     * Zooms in with no upper bound: 100 becomes 130, then 160, and each step rebuilds the header
     * and re-renders the stored content.
     */
    public void btnBigQ(View view) {

        imageWidthPercent += 30;
        part_one = "<html><head>" +
                "<meta charset=\"utf-8\" />" +
                "<style>" +
                "img{" +
                "width: " + imageWidthPercent + "% !important;" +
                "height: inherit !important}" +
                "</style>" +
                "</head>" +
                "<body dir=rtl>";
        show_data();
    }


    /**
     * Joins header, stored content and closing tags, e.g. part_one + "<p>x</p>" +
     * "</body></html>", and loads the result with the asset folder as base URL so relative
     * resource paths in the content resolve to the app's bundled assets.
     */
    private void show_data() {
        String part_two = "</body></html>";
        String txtPracticeShow = part_one + this.content + part_two;

        webPracticeShow.loadDataWithBaseURL("file:///android_asset/",
                txtPracticeShow, "text/html", "UTF-8", "");
    }


    @Override
    public void onBackPressed() {
        //drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does it leave the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the toolbar with no option items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    //drawer
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The vip and teacher entries launch through G.currentActivity, which onResume set to this
        // activity, and finish it so it leaves the back stack.
        if (id == R.id.nav_vip) {
            Intent mainIntent = new Intent(G.currentActivity, ActivityProduct.class);
            G.currentActivity.startActivity(mainIntent);
            G.currentActivity.finish();
        } else if (id == R.id.nav_apps) {
            String url = "http://app.example/apps/";
            open_url(url);
        } else if (id == R.id.nav_teacher) {
            Intent mainIntent = new Intent(G.currentActivity, ActivityTeacher.class);
            G.currentActivity.startActivity(mainIntent);
            G.currentActivity.finish();
        } else if (id == R.id.nav_giud) {
            String url = "http://app.example/guide/";
            open_url(url);
        } else if (id == R.id.nav_questoin) {
            String url = "http://app.example/faq/";
            open_url(url);
        } else if (id == R.id.nav_support) {

            // Support needs a connection; without one a short toast is shown and no dialog opens.
            if (G.isNetworkAvailable(G.context)) {
                this.openSupport();
            } else {
                Toast.makeText(this, "به اینترنت متصل شوید.", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.nav_share) {
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.putExtra(Intent.EXTRA_TEXT, G.share_message);
            share_intent.setType("text/plain");
            startActivity(share_intent);
        } else if (id == R.id.nav_add_teacher) {
            String url = "http://advisor.example/teacher/";
            open_url(url);
        } else if (id == R.id.nav_site) {
            String url = "http://app.example/";
            open_url(url);
        } else if (id == R.id.nav_ad) {
            String url = "https://t.me/examplegroup";
            open_url(url);
        }
        // Every branch, including ids not listed above, ends by closing the drawer and reporting
        // the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //drawer
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it, such as a browser.
     */
    private void open_url(String url) {
        Intent dialogIntent = new Intent(Intent.ACTION_VIEW);
        dialogIntent.setData(Uri.parse(url));
        startActivity(dialogIntent);
    }

    public void openSupport() {

        final DialogSupport support_dialog = new DialogSupport(this);
        support_dialog.setCancelable(true);
        support_dialog.show();

        // The dialog is sized to 90% of screen width and height after show(), so a 1080x1920 pixel
        // display gives 972x1728; setting the layout after show keeps the dialog's default sizing
        // from overriding it.
        int dialogWidth = (int)(G.context.getResources().getDisplayMetrics().widthPixels *.9);
        int dialogHeight = (int)(G.context.getResources().getDisplayMetrics().heightPixels *.9);
        support_dialog.getWindow().setLayout(dialogWidth,dialogHeight);

    }


}
