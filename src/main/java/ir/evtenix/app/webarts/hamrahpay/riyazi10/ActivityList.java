/*
 * Shows one scrollable list of chapter content (questions, practices, videos, pamphlets, Q&A asks
 * or online learning items), picked by the "TYPE" intent extra, alongside a navigation drawer.
 * onCreate picks the title and adapter. starter_data then loads the first page from a JSON
 * endpoint through Volley into static lists, while practices are read from a local database
 * instead. A scroll listener calls Get_data_posts for later pages, coordinated by the static
 * paged, isLoading and allowMoreData fields. For asks, an image picked via onActivityResult is
 * checked by getFileInfo for extension and size before it is kept in imageUri.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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

/**
 * Registers itself as the drawer's item listener, so taps on drawer entries arrive in
 * onNavigationItemSelected.
 */
public class ActivityList extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds rows for every type except asks and is shared by all instances. It is cleared in
     * onCreate and starter_data, and the same list object is handed to each adapter, so appending
     * and calling notifyDataSetChanged updates the screen.
     */
    public static ArrayList<ModelList> lists = new ArrayList<>();
    static ArrayAdapter<ModelList> listViewAdapter;
    /**
     * Number of the last page requested. onCreate resets it to 1, Get_data_posts raises it before
     * each further request, and it is lowered again when that request fails.
     */
    static int paged = 1;
    /**
     * True from the start of a request until its response or error arrives. onScroll checks it so
     * a second page is not requested while one is pending.
     */
    static boolean isLoading;
    /**
     * Rows for the ask type (type_content 5), shown through listViewAdapterAsk rather than
     * listViewAdapter.
     */
    public static ArrayList<ModelAsk> asks = new ArrayList<>();
    static ArrayAdapter<ModelAsk> listViewAdapterAsk;
    /**
     * Set from onActivityResult to the picked image, or to null when getFileInfo rejects the file.
     */
    public static Uri imageUri;
    /**
     * Request code that onActivityResult compares against before handling a picked image.
     */
    static final int PICK_IMAGE_REQUEST = 1;
    public ListView lstList;
    TextView txtNoContent;
    String type = "";
    ProgressBar prgLoader;
    DatabaseAccess databaseAccess;
    DatabaseAccessOld databaseAccessOld;
    ViewGroup lytAddAsk;
    TextView txtTitleAskType;
    SharedPreferences sharedPreferences;
    /**
     * Gates paging. onCreate sets it to true, the practice case sets it to false, and
     * Get_data_posts clears it once a later page comes back empty.
     */
    public static boolean allowMoreData;
    /**
     * Category id put into the online-content URL. It keeps "0" unless the ONLINE_CONTENT case
     * replaces it with the "ID" extra.
     */
    String catLearn="0";

    public int type_content = 0;// 1=GAMBEGAM_PRACTICE,2=QUESTION,3=VIDEO,4=PAMPHLET,5=ASK,6=ONLINE_CONTENT
    DialogAskCommit addAsk;

    /**
     * Records this activity in G.currentActivity, which the dialogs, toasts and drawer navigation
     * below use. It also redraws the shared list when the activity returns to the foreground.
     */
    protected void onResume() {
        G.currentActivity = this;
        super.onResume();
        if (listViewAdapter != null) {
            listViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Forces right-to-left layout for the whole window, whatever the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        prgLoader = findViewById(R.id.prgLoader);
        prgLoader.setIndeterminate(true);
        // Tints the indeterminate spinner with a fixed RGB colour; SRC_IN keeps the drawable's
        // shape and replaces its colour.
        prgLoader.getIndeterminateDrawable().setColorFilter(Color.rgb(242, 110, 79), PorterDuff.Mode.SRC_IN);

        txtNoContent = findViewById(R.id.txtNoContent);
        txtNoContent.setTypeface(G.iranSansXMedium);


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Connects the toolbar's drawer icon to the drawer, and syncState sets the icon to match
        // the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu nav_Menu=navigationView.getMenu();
        MenuItem nav_old=nav_Menu.findItem(R.id.nav_old);
        MenuItem nav_old_99=nav_Menu.findItem(R.id.nav_old_99);
        // Hides two drawer entries on this screen, so they cannot be selected from here.
        nav_old.setVisible(false);
        nav_old_99.setVisible(false);

        lstList = findViewById(R.id.lstList);

        // Resets the static paging state, because those values survive from any earlier list
        // screen in the same process.
        paged = 1;
        lists.clear();
        allowMoreData = true;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("TYPE")) {
                type = extras.getString("TYPE");
                // A TYPE value that matches no case sets no adapter and starts no request, so the
                // list stays empty.
                switch (type) {
                    case "QUESTION":
                        getSupportActionBar().setTitle("نمونه سوالات " + G.chapter_name);
                        type_content = 2;
                        // Questions and pamphlets share AdapterQuestion; both read from the
                        // network via starter_data with their own type_id.
                        listViewAdapter = new AdapterQuestion(lists);
                        lstList.setAdapter(listViewAdapter);
                        starter_data();
                        break;

                    case "GAMBEGAM_PRACTICE":
                        type_content = 1;
                        allowMoreData = false; // the whole list comes from the local database
                        getSupportActionBar().setTitle("تمرین های " + G.chapter_name);
                        if (G.old_active) {
                            // Reads from the old or the current database depending on
                            // G.old_active. The handle is opened and closed around the single
                            // call.
                            databaseAccessOld=DatabaseAccessOld.getInstance(G.context);
                            databaseAccessOld.open();
                            databaseAccessOld.getPracticeList(G.chapter_id);
                            databaseAccessOld.close();
                        } else {
                            databaseAccess = DatabaseAccess.getInstance(G.context);
                            databaseAccess.open();
                            databaseAccess.getPracticeList(G.chapter_id);
                            databaseAccess.close();
                        }

                        listViewAdapter = new AdapterPractice(lists);
                        lstList.setAdapter(listViewAdapter);

                        // The empty-content message is decided here from the list rather than from
                        // a server response, since no request is made for practices.
                        if (lists.isEmpty()) {
                            txtNoContent.setText("برای این درس تمرینی وجود ندارد.\nنکته: جواب تمریناتی که به عهده دانش آموزان است در برنامه ما پاسخ داده نشده است.");
                            txtNoContent.setVisibility(View.VISIBLE);
                        }

                        break;

                    case "ONLINE_CONTENT":
                        getSupportActionBar().setTitle(extras.getString("NAME"));
                        type_content = 6;
                        listViewAdapter = new AdapterLearnList(lists);
                        lstList.setAdapter(listViewAdapter);
                        // Read before starter_data, because starter_data builds the URL from
                        // catLearn.
                        catLearn = extras.getString("ID");
                        starter_data();
                        break;

                    case "VIDEO":
                        getSupportActionBar().setTitle("ویدئو آموزشی " + G.chapter_name);
                        type_content = 3;
                        listViewAdapter = new AdapterLearnList(lists);
                        lstList.setAdapter(listViewAdapter);
                        starter_data();
                        break;
                    case "PAMPHLET":
                        getSupportActionBar().setTitle(" جزوات " + G.chapter_name);
                        type_content = 4;
                        listViewAdapter = new AdapterQuestion(lists);
                        lstList.setAdapter(listViewAdapter);
                        starter_data();
                        break;
                    case "ASK":
                        // Only the ask screen shows the add-question bar. Its rows go to the
                        // separate asks list and AdapterAsksList.
                        lytAddAsk = findViewById(R.id.lytAddAsk);
                        txtTitleAskType = findViewById(R.id.txtTitleAskType);
                        txtTitleAskType.setTypeface(G.iranSansXMedium);
                        txtTitleAskType.setText("سوالت رو اینجا بپرس...");
                        lytAddAsk.setVisibility(View.VISIBLE);
                        getSupportActionBar().setTitle(" پرسش و پاسخ ");
                        type_content = 5;
                        listViewAdapterAsk = new AdapterAsksList(asks);
                        lstList.setAdapter(listViewAdapterAsk);
                        starter_data();
                        break;
                }

            } else {
                // Without a TYPE extra, or with no extras at all, control passes to
                // G.goMainPageFromG.
                G.goMainPageFromG();
            }
        } else {
            G.goMainPageFromG();
        }


        // Requests the next page once the last row is visible. With an empty list,
        // getLastVisiblePosition is -1 and totalItemCount - 1 is also -1, so the first test passes
        // and only the count check stops paging.
        lstList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Check if the last view is visible
                if (absListView.getLastVisiblePosition() == totalItemCount - 1) {
                    // Only page once the list holds at least a full first page
                    if (lstList.getCount() >= 10) {
                        // Example: with 10 rows and row 9 visible, 9 == 10 - 1 and the count is at
                        // least 10, so a page is fetched. It is fetched only when nothing is
                        // loading and allowMoreData is still true.
                        if (!isLoading) {
                            if (allowMoreData) {
                                Get_data_posts();
                            }
                        }
                    }
                }
            }
        });

        // Loads the saved user token and display name into G, with an empty token and a default
        // name when nothing has been stored.
        sharedPreferences = getSharedPreferences("MyDataStack", Context.MODE_PRIVATE);
        G.userToken = sharedPreferences.getString("username", "");
        G.niceName = sharedPreferences.getString("name", "مهمان");

    }

    /**
     * Opens the question dialog with "0" as its argument, but only when G.ASK_NEW_ACTIVE is set;
     * otherwise it shows a short toast.
     */
    public void addAsk(View view) {
        if (G.ASK_NEW_ACTIVE) {
            addAsk = new DialogAskCommit(G.currentActivity, "0");
            addAsk.show();
            // Sizes the dialog to 90% of the screen, after show(), so the window exists. On a
            // 1080×1920 screen, (int)(1080*0.9) = 972 and (int)(1920*0.9) = 1728.
            int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
            int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
            addAsk.getWindow().setLayout(width, height);
        } else {
            Toast.makeText(G.currentActivity, "فعلا امکان ارسال سوال نیست", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads page `paged` (1 after onCreate) for the current type_content. It clears both lists
     * first, then fills the matching list on the Volley response. isLoading stays true until
     * either listener runs.
     */
    private void starter_data() {
        isLoading = true;
        lists.clear();
        asks.clear();
        prgLoader.setVisibility(View.VISIBLE);
        // Default empty-list message; the ask case replaces it with its own text.
        String COMMENT_NO_ITEM = "به زودی محتوای این قسمت منشتر خواهد شد";
        final String final_URL;
        switch (type_content) {
            case 2://QUESTION
                // With book_id 7, chapter_id 3 and paged 1, the path ends in
                // type_id=2/book_id=7/season_id=3/paged=1. Videos use type_id=1 and pamphlets use
                // type_id=3.
                final_URL = "https://site.example/wp-json/custom/v2/list/type_id=2" + "/book_id=" + G.book_id + "/season_id=" + G.chapter_id + "/paged=" + paged;
                break;

            case 3://VIDEO
                final_URL = "https://site.example/wp-json/custom/v2/list/type_id=1" + "/book_id=" + G.book_id + "/season_id=" + G.chapter_id + "/paged=" + paged;
                break;

            case 4://PAMPHLET
                final_URL = "https://site.example/wp-json/custom/v2/list/type_id=3" + "/book_id=" + G.book_id + "/season_id=" + G.chapter_id + "/paged=" + paged;
                break;

            case 5://Ask
                final_URL = "https://site.example/wp-json/custom/v2/asks" + "/book=" + G.book_id + "/paged=" + paged;
                COMMENT_NO_ITEM = "هنوز همکلاسیات برای این کتاب سوالی نپرسیدن";
                break;

                case 6://ONLINE_CONTENT
                    final_URL = "https://site.example/wp-json/custom/v2/mini_learn/cat="+catLearn+"/paged="+paged;
                    break;

            // Any other type_content value, including 1 for practices, gets an empty URL.
            default:
                final_URL = "";
                break;
        }

        // Copied into a final local so the anonymous listener can capture it; COMMENT_NO_ITEM is
        // reassigned in the switch and cannot be captured itself.
        final String final_COMMENT_NO_ITEM = COMMENT_NO_ITEM;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, final_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only the exact text "[]" counts as empty. A differently spaced empty
                        // array would hide the message and then parse to zero items.
                        if(response.equals("[]")){
                            txtNoContent.setText(final_COMMENT_NO_ITEM);
                            txtNoContent.setVisibility(View.VISIBLE);
                        }else{
                            txtNoContent.setVisibility(View.GONE);
                        }
                        // An empty body skips parsing but still reaches the isLoading and spinner
                        // reset below.
                        if (!response.isEmpty()) {
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // The ask type builds ModelAsk from nine fields (its last
                                        // argument always 0). Every other type builds ModelList.
                                        if (type_content == 5) {
                                            ModelAsk currentItem = new ModelAsk(
                                                    jsonObject.getInt("id")
                                                    , jsonObject.getString("title")
                                                    , jsonObject.getString("content")
                                                    , jsonObject.getString("link_media")
                                                    , jsonObject.getString("author")
                                                    , jsonObject.getString("time")
                                                    , jsonObject.getInt("book")
                                                    , jsonObject.getInt("replay")
                                                    , 0);
                                            asks.add(currentItem);
                                            listViewAdapterAsk.notifyDataSetChanged();
                                        } else {
                                            // The third argument is 1 for online content (type 6)
                                            // and 0 for every other type.
                                            ModelList currentItem = new ModelList(
                                                    jsonObject.getInt("id")
                                                    , jsonObject.getString("title")
                                                    , type_content==6 ? 1 : 0
                                                    , jsonObject.getString("content"));
                                            lists.add(currentItem);
                                            listViewAdapter.notifyDataSetChanged();
                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                // Items parsed before a bad entry stay in the list. The resets
                                // below run anyway, because they sit after the try.
                                e.printStackTrace();
                            }
                        }

                        // Cleared only after all items are added, so onScroll cannot start the
                        // next page while this one is being parsed.
                        isLoading = false;
                        prgLoader.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the spinner is hidden and loading ends; the list
                // and the empty-content message are left unchanged.
                isLoading = false;
                prgLoader.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                return params;
            }

        };

        // Volley runs the request off the main thread and delivers both listeners back on the main
        // thread, which allows them to touch views directly.
        G.requestQueue.add(stringRequest);
    }

    /**
     * Fetches the next page and appends it. It builds the same URLs as starter_data but never
     * clears the lists and never shows the empty-content message.
     */
    private void Get_data_posts() {
        // Raised before the URL is built: after starter_data loaded page 1, the first call asks
        // for page 2, the next for page 3.
        paged=paged+1;
        // Set at once, not when the delayed request starts, so scroll events during the one-second
        // wait below do not schedule more requests.
        isLoading = true;
        final String final_URL;
        switch (type_content) {
            case 2://QUESTION
                final_URL = "https://site.example/wp-json/custom/v2/list/type_id=2" + "/book_id=" + G.book_id + "/season_id=" + G.chapter_id + "/paged=" + paged;
                break;

            case 3://VIDEO
                final_URL = "https://site.example/wp-json/custom/v2/list/type_id=1" + "/book_id=" + G.book_id + "/season_id=" + G.chapter_id + "/paged=" + paged;
                break;

            case 4://PAMPHLET
                final_URL = "https://site.example/wp-json/custom/v2/list/type_id=3" + "/book_id=" + G.book_id + "/season_id=" + G.chapter_id + "/paged=" + paged;
                break;

            case 5://Ask
                final_URL = "https://site.example/wp-json/custom/v2/asks" + "/book=" + G.book_id + "/paged=" + paged;
                break;

            case 6://ONLINE_CONTENT
                final_URL = "https://site.example/wp-json/custom/v2/mini_learn/cat="+catLearn+"/paged="+paged;
                break;

            default:
                final_URL = "";
                break;
        }

        // The request is sent one second later on the calling thread's looper, which is the main
        // thread, since onScroll invokes this method.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                StringRequest stringRequest = new StringRequest(Request.Method.GET, final_URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (!response.isEmpty()) {
                                    try {
                                        JSONArray jsonArray = new JSONArray(response);
                                        if (jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                if (type_content == 5) {
                                                    ModelAsk currentItem = new ModelAsk(
                                                            jsonObject.getInt("id")
                                                            , jsonObject.getString("title")
                                                            , jsonObject.getString("content")
                                                            , jsonObject.getString("link_media")
                                                            , jsonObject.getString("author")
                                                            , jsonObject.getString("time")
                                                            , jsonObject.getInt("book")
                                                            , jsonObject.getInt("replay")
                                                            , 0);
                                                    asks.add(currentItem);
                                                    listViewAdapterAsk.notifyDataSetChanged();
                                                } else {
                                                    ModelList currentItem = new ModelList(
                                                            jsonObject.getInt("id")
                                                            , jsonObject.getString("title")
                                                            , type_content==6 ? 1 : 0
                                                            , jsonObject.getString("content"));
                                                    lists.add(currentItem);
                                                    listViewAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        } else {
                                            // An empty array marks the end of the data:
                                            // allowMoreData turns false and onScroll stops
                                            // requesting pages.
                                            allowMoreData = false;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // An empty body ends paging in the same way as an empty array.
                                    allowMoreData = false;
                                }
                                isLoading = false;
                                prgLoader.setVisibility(View.GONE);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        paged = paged - 1; // the same page is asked again on the next scroll
                        isLoading = false;
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        HashMap<String, String> params = new HashMap<>();
                        return params;
                    }

                };
                G.requestQueue.add(stringRequest);
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // No item is handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_vip) {
            Intent intent = new Intent(G.currentActivity, ActivityProduct.class);
            G.currentActivity.startActivity(intent);
            // Finishes the activity stored in G.currentActivity, which onResume set to this
            // screen.
            G.currentActivity.finish();
        } else if (id == R.id.nav_apps) {
            open_url("http://site.example/apps/");
        } else if (id == R.id.nav_teacher) {
            Intent intent = new Intent(G.currentActivity, ActivityTeacher.class);
            G.currentActivity.startActivity(intent);
            G.currentActivity.finish();
        } else if (id == R.id.nav_giud) {
            open_url("http://site.example/guide/");
        } else if (id == R.id.nav_work) {
            open_url("http://site.example/work/");
        } else if (id == R.id.nav_questoin) {
            open_url("http://site.example/faq/");

        } else if (id == R.id.nav_support) {
            // The support dialog opens only when G reports an available network; otherwise a toast
            // asks the user to connect.
            if (G.isNetworkAvailable(G.context)) {
                openSupport();
            } else {
                Toast.makeText(this, "به اینترنت متصل شوید.", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Shares G.share_message as plain text, so the system offers apps that accept
            // ACTION_SEND for text/plain.
            sendIntent.putExtra(Intent.EXTRA_TEXT, G.share_message);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else if (id == R.id.nav_add_teacher) {
            open_url("http://portal.example/teacher/");
        } else if (id == R.id.nav_site) {
            open_url("http://site.example/");
        } else if (id == R.id.nav_ad) {
            open_url("https://t.me/example_group");
        }

        // The drawer is closed after every selection, including ids that match no branch.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so it can intercept view inflation in this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void open_url(String url) {
        // Opens the address with ACTION_VIEW in whatever app handles it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Shows the cancelable support dialog at 90% of the screen, sized after show() just as in
     * addAsk.
     */
    public void openSupport() {

        DialogSupport dialogSupport = new DialogSupport(this);
        dialogSupport.setCancelable(true);
        dialogSupport.show();

        int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
        int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
        dialogSupport.getWindow().setLayout(width, height);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the image-pick request code, a RESULT_OK result and non-null data. A
        // cancelled pick leaves imageUri unchanged.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            imageUri = getFileInfo(this, data.getData());
        }

    }


    /**
     * Checks a picked file's display name and size through the content resolver and writes the
     * outcome into DialogAskCommit.txtUploadValidtion. It returns the uri, or null when the
     * extension or size check fails. If no row can be read, the uri is returned unchanged.
     */
    static Uri getFileInfo(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Get file name
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            // With no display-name column the name becomes "image". That name has no dot, so the
            // extension is empty and the file is rejected below.
            String fileName = nameIndex >= 0 ? cursor.getString(nameIndex) : "image";

            // Get file size
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            // With no size column the size is taken as 0, which passes the size check.
            long fileSize = sizeIndex >= 0 ? cursor.getLong(sizeIndex) : 0;

            String fileExt;
            if (fileName.contains(".")) {
                // Takes the text after the last dot, lowercased: "photo.Final.JPG" gives "jpg",
                // and "scan.pdf" gives "pdf".
                fileExt = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
            } else {
                fileExt = "";
            }

            String[] fileExtAllow={
                    "jpg",
                    "jpeg",
                    "png"
            };

            // Only jpg, jpeg and png pass. Any other extension nulls the uri and shows a toast.
            if(fileExt.equals(fileExtAllow[0]) || fileExt.equals(fileExtAllow[1]) || fileExt.equals(fileExtAllow[2])){
                DialogAskCommit.txtUploadValidtion.setText("تصویر با موفقیت انتخاب شد.");
            }else{
                Toast.makeText(G.currentActivity, "تصویر با فرمت استاندارد انتخاب نشده است", Toast.LENGTH_SHORT).show();
                uri=null;
                DialogAskCommit.txtUploadValidtion.setText("تصویر ثبت نشد");
            }

            // The limit is 5,300,000 bytes. For example, 5,000,000 passes, while 6,000,000 shows a
            // toast and nulls the uri even when the extension passed.
            if(fileSize<=5300000){
            }else{
                Toast.makeText(G.currentActivity, "عکس با حجم کمتر انتخاب کنید، حداکثر 5 مگابایت", Toast.LENGTH_SHORT).show();
                uri=null;
                DialogAskCommit.txtUploadValidtion.setText("تصویر ثبت نشد؛ اندازه تصویر بیشتر از 5 مگابایت است.");
            }

            cursor.close();
        } else {
            DialogAskCommit.txtUploadValidtion.setText("تصویر ثبت نشد.");
        }
        // Returns the caller's uri when both checks pass or no row was read, and null when either
        // check failed.
        return uri;
    }


}
