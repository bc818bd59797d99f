/*
 * Shows a right-to-left grid of private teachers loaded from the teacher server with Volley POST
 * requests, and handles the shared navigation drawer. onCreate binds the grid to a static adapter
 * over the static teachers list and calls getTeacherList, which empties the list and loads the
 * page at offset 0. When the user scrolls to the last row, get_more_teacher fetches the next page.
 * Meanwhile cnt counts pages of cnt_multiple rows and isLoading stops requests from overlapping.
 * Both requests send the static book_id and city_id as filters, so setting them and calling the
 * static getTeacherList reloads the grid from the start with those filters.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTeacher extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static so that the static getTeacherList can fill it; the adapter draws from this same list.
     */
    public static ArrayList<ModelTeachers> teachers = new ArrayList<>();
    DialogSearchTeacher dialogSearchTeacher;
    /**
     * Set in each onCreate; both response handlers call notifyDataSetChanged on it, so onCreate
     * must have run before any response arrives.
     */
    static ArrayAdapter<ModelTeachers> listViewAdapterTeacher;
    private static final String URL_GET_TEACHERS = G.SERVER_ADDRESS_TEACHER + "get_teachers";
    /**
     * Number of pages loaded since the last reset; getTeacherList puts it back to 1 and each
     * parsed extra page adds 1.
     */
    static int cnt = 1;

    GridView grdTeacher;
    ProgressBar prgLoader;

    Button btnTeacherSearch;

    /**
     * Page size used by the paging math: the next offset is cnt * cnt_multiple.
     */
    int cnt_multiple = 10;
    /**
     * True while a next-page request is pending, so the repeated onScroll calls at the bottom send
     * one request rather than many.
     */
    boolean isLoading = false;

    /**
     * Sent as "book" and "city" in every request; empty strings unless other code assigns them.
     */
    public static String book_id = "";
    public static String city_id = "";

    @Override
    protected void onResume() {
        // Recorded on every resume because the search dialog and the drawer intents are built on
        // G.currentActivity.
        G.currentActivity = this;
        super.onResume();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Forces right-to-left layout whatever the device locale is, matching the Persian texts.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu nav_Menu = navigationView.getMenu();
        // These two items are hidden only in this screen's copy of the drawer menu.
        MenuItem drawer_old = nav_Menu.findItem(R.id.nav_old);
        MenuItem drawer_old_99 = nav_Menu.findItem(R.id.nav_old_99);
        drawer_old.setVisible(false);
        drawer_old_99.setVisible(false);


        //toolbar title setter
        getSupportActionBar().setTitle("معلم خصوصی ها");


        //regards to loader
        prgLoader = findViewById(R.id.prgLoader);
        prgLoader.setIndeterminate(true);
        // SRC_IN keeps the spinner's shape and replaces its color with the given RGB.
        prgLoader.getIndeterminateDrawable().setColorFilter(Color.rgb(242, 110, 79), PorterDuff.Mode.SRC_IN);

        grdTeacher = findViewById(R.id.grdTeacher);
        listViewAdapterTeacher = new AdapterTeachers(teachers);
        grdTeacher.setAdapter(listViewAdapterTeacher);

        // First page; the grid stays empty until the response arrives.
        getTeacherList();

        //scroller listener
        grdTeacher.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True when the last visible cell is the adapter's last item, i.e. the user
                // reached the bottom; onScroll keeps firing there, hence the checks below.
                if (view.getLastVisiblePosition() == totalItemCount - 1)
                {
                    // Asks for more only when the previous page came back full. Example: with cnt
                    // 1 and 10 rows, offset 10 is requested; if that page brings 5 rows the grid
                    // has 15 and cnt becomes 2, so 15 < 20 and no further request is made.
                    if(grdTeacher.getCount() >= cnt * cnt_multiple)
                    {
                        if(!isLoading)
                        {
                            int offset = cnt * cnt_multiple;
                            get_more_teacher("" + offset);
                        }
                    }
                }
            }
        });

        btnTeacherSearch = findViewById(R.id.btnTeacherSearch);
        btnTeacherSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built on G.currentActivity, which onResume set to this activity.
                dialogSearchTeacher = new DialogSearchTeacher(G.currentActivity);

                dialogSearchTeacher.show();
                // Example: on a 1080 by 1920 pixel screen the dialog is sized 972 by 1728 pixels;
                // the size is set after show.
                int dialogWidth = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9); // Width 90% of screen
                int dialogHeight = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9); // Height 90% of screen
                dialogSearchTeacher.getWindow().setLayout(dialogWidth, dialogHeight);
            }
        });
    }

    /**
     * Reloads from the first page: resets the page counter and empties the list before posting,
     * and the response appends the rows and refreshes the grid. Static, so it can be called
     * without an instance of this activity.
     */
    public static void getTeacherList(){
        cnt = 1;
        teachers.clear();
        StringRequest req = new StringRequest(Request.Method.POST, URL_GET_TEACHERS, new Response.Listener<String>() {

            public void onResponse(String response) {
                try {
                    if(response != null)
                    {
                        // The body must be a JSON array of teacher objects; a parse error stops
                        // the loop and keeps the rows already added.
                        JSONArray arr = new JSONArray(response);
                        for (int i = 0; i<arr.length(); i++)
                        {
                            JSONObject jsonTeacher = arr.getJSONObject(i);

                            ModelTeachers teacher = new ModelTeachers(
                                    jsonTeacher.getInt("teacher_id"),
                                    jsonTeacher.getString("teacher_name"),
                                    jsonTeacher.getString("teacher_avatar"),
                                    jsonTeacher.getString("teacher_city"),
                                    jsonTeacher.getString("teacher_book")
                            );

                            teachers.add(teacher);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //adapter notifier
                listViewAdapterTeacher.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            // A failed request is not retried here.
            public void onErrorResponse(VolleyError error) {
            }
        }
        ) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("paye_id", G.paye_id);
                params.put("field_id", G.field_id);
                // Always the first page; later pages go through get_more_teacher.
                params.put("offset", "0");
                params.put("book", book_id);
                params.put("city", city_id);
                return params;
            }
        };

        G.requestQueue.add(req);
    }

    /**
     * Loads the page starting at offset, showing the loader and holding isLoading while the
     * request is pending; rows are appended after those already in the list.
     */
    private void get_more_teacher(final String offset)
    {
        prgLoader.setVisibility(View.VISIBLE);
        isLoading = true;

        StringRequest req = new StringRequest(Request.Method.POST, URL_GET_TEACHERS, new Response.Listener<String>() {

            public void onResponse(String response) {
                try {
                    if(response != null)
                    {
                        JSONArray arr = new JSONArray(response);
                        for (int i = 0; i<arr.length(); i++)
                        {
                            JSONObject jsonTeacher = arr.getJSONObject(i);

                            ModelTeachers teacher = new ModelTeachers(
                                    jsonTeacher.getInt("teacher_id"),
                                    jsonTeacher.getString("teacher_name"),
                                    jsonTeacher.getString("teacher_avatar"),
                                    jsonTeacher.getString("teacher_city"),
                                    jsonTeacher.getString("teacher_book")
                            );

                            teachers.add(teacher);
                        }

                        //adapter notifier
                        listViewAdapterTeacher.notifyDataSetChanged();

                        // Advancing cnt raises the threshold checked in onScroll by one page, e.g.
                        // from 10 to 20 rows.
                        cnt += 1;
                        isLoading = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Hides the loader whether or not the body parsed.
                prgLoader.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                isLoading = false; // the next scroll to the end asks again
            }
        }
        ) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("paye_id", G.paye_id);
                params.put("field_id", G.field_id);
                params.put("offset", offset);
                params.put("book", book_id);
                params.put("city", city_id);
                return params;
            }
        };

        G.requestQueue.add(req);
    }


    @Override public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows no option items.
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_vip) {
            Intent intent = new Intent(G.currentActivity, ActivityProduct.class);
            G.currentActivity.startActivity(intent);
            // Finishing this activity keeps it off the back stack after the switch.
            G.currentActivity.finish();


        }

        else if (id == R.id.nav_apps) {
            String url = "http://publisher.example/apps/";

            open_url(url);

        }

        else if (id == R.id.nav_teacher) {
            // Restarts this screen; the new onCreate calls getTeacherList, which clears the static
            // list again.
            Intent intent = new Intent(G.currentActivity, ActivityTeacher.class);
            G.currentActivity.startActivity(intent);
            G.currentActivity.finish();

        }

        else if (id == R.id.nav_giud) {
            String url = "http://publisher.example/guide/";

            open_url(url);

        }
        else if (id == R.id.nav_questoin) {
            String url = "http://publisher.example/faq/";

            open_url(url);

        }
        else if (id == R.id.nav_support) {
            // The dialog opens only with a network connection; otherwise a toast asks the user to
            // connect.
            if(G.isNetworkAvailable(G.context)){
                openSupport();
            }else{
                Toast.makeText(ActivityTeacher.this, "به اینترنت متصل شوید.", Toast.LENGTH_SHORT).show();
            }

        }else if (id == R.id.nav_share) {

            // Hands G.share_message to whichever app the user picks for sharing plain text.
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, G.share_message);
            share.setType("text/plain");
            startActivity(share);

        }
        else if (id == R.id.nav_add_teacher) {
            String url = "http://tutors.example/teacher/";
            open_url(url);

        }
        else if (id == R.id.nav_site) {
            String url = "http://publisher.example/";
            open_url(url);

        }
        else if (id == R.id.nav_ad) {
            String url = "https://t.me/example_channel";
            open_url(url);

        }

        // The drawer is closed after any item, including ones that start another activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Opens url with ACTION_VIEW in whatever app handles it, usually a browser.
     */
    private void open_url(String url)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the context so its interceptors apply to views inflated by this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Shows the support dialog at 90% of the screen in each direction, sized after show like the
     * search dialog.
     */
    public void openSupport() {

        DialogSupport dialog = new DialogSupport(ActivityTeacher.this);
        dialog.setCancelable(true);
        dialog.show();

        int dialogWidth = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9); // Width 90% of screen
        int dialogHeight = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9); // Height 90% of screen
        dialog.getWindow().setLayout(dialogWidth, dialogHeight);
    }



}
