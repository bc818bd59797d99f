/*
 * Shows the book grid for the active school year together with a horizontal strip of story
 * highlights, ad dialogs and banners, update and notice dialogs, and a navigation drawer. onCreate
 * reads the OLD_YEAR extra, then createView asks DatabaseAccess or DatabaseAccessOld for books and
 * binds the static books list to the grid; onResume repeats that on every return. Highlights are
 * drawn first from the local database, then a Volley GET fetches newer ones, syncs them into the
 * database and redraws after a delay. Tapping a highlight fetches its stories the same way, stores
 * them, and plays them in a StoryView starting just after the last seen one. allowTouchStory lets
 * only one story fetch run at a time: a tap clears it, and a finished replay or a failed request
 * sets it again.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import omari.hamza.storyview.StoryView;
import omari.hamza.storyview.callback.OnStoryChangedCallback;
import omari.hamza.storyview.callback.StoryClickListeners;
import omari.hamza.storyview.model.MyStory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBookList extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Application context, stored statically in onCreate so code without an activity reference can
     * reach it.
     */
    public static Context conntex;
    public static ArrayList<ModelBooks> TEMPbooks = new ArrayList<ModelBooks>();
    /**
     * createView calls getBook on the active database and then wraps this list in the grid
     * adapter, so the list has to hold the books by the time that adapter is built.
     */
    public static ArrayList<ModelBooks> books = new ArrayList<ModelBooks>();
    ArrayAdapter<ModelBooks> listViewAdapter;
    GridView grdBookList;
    TextView txtMainTitle,txtDate;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later; a second press
     * while it is set leaves the activity.
     */
    boolean doubleBackToExitPressedOnce = false;
    DatabaseAccess databaseAccess;
    DatabaseAccessOld databaseAccessOld;
    public static DialogTools dialogTools;
    ImageView imgMoon ,imgLogoBookList,imgLogoOverBookList,imgLogoLowBookList;
    Animation rotate180;
    Animation fadein,fadeout;
    static DialogCurriculum Dialog_Curriculum;
    DialogUpdater d_update;
    static DialogAd dialog_add;
    static DialogMessage DialogMessage__know_you_have_old_buy;
    WebView standrad_banner;
    RecyclerView rclHighlite;
    /**
     * AdapterStory keeps this exact list object, so sortPinnedHighlights reorders it in place
     * instead of replacing it.
     */
    public static ArrayList<ModelHighlite> highlite = new ArrayList<>();
    /**
     * Cleared and then refilled from each highlight response before the database sync is started.
     */
    public static ArrayList<ModelHighlite> highliteFromServer = new ArrayList<>();
    /**
     * Stories of the highlight tapped last. The story response clears and refills this list, and
     * the player's click and change callbacks index into it by story position.
     */
    public static ArrayList<ModelStory> story = new ArrayList<>();
    AdapterStory RecyclerViewAdapterStory;
    ClickListiner listiner;
    /**
     * Gates highlight taps: true lets a tap start a story fetch, and false makes further taps show
     * only a wait toast.
     */
    public boolean allowTouchStory;

    /**
     * Held in an array so requestPermisition can check and request the same permission string
     * through NOTIFICATIONS[0].
     */
    private static final String[] NOTIFICATIONS = {
            Manifest.permission.POST_NOTIFICATIONS
    };
    /**
     * Registered during field initialisation because registerForActivityResult must be called
     * before the activity reaches STARTED. The callback records the outcome in post_notification.
     */
    private ActivityResultLauncher<String> _requestPermisstionLunchernoti = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    post_notification = true;
                } else {
                    post_notification = false;
                    // remind the user only on every fifth ad count
                    if (G.sharedPreferences.getInt("ad_count", 0) % 5 == 0) {
                        showPermisDilog("مجوز ارسال نوتیفیکیشن کتابینو");
                    }
                }
            });
    /**
     * Starts false on every new instance and is changed only by requestPermisition or the
     * permission callback.
     */
    private boolean post_notification=false;
    /**
     * The order of this array is the order in which these highlights are placed at the front of
     * the strip.
     */
    private static final int[] PINNED_HIGHLITE_IDS = {2488, 2556};
    /**
     * Sets G.currentActivity first because createView, the dialogs and the toasts read it.
     * Rebuilding the grid here means it reflects the current state on every return. On first
     * launch it also runs right after onCreate, so the grid is built twice.
     */
    @Override
    protected void onResume() {
        G.currentActivity = this;

        createView();

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        conntex = getApplicationContext();

        // Forces right-to-left layout for the whole window, whatever the device locale is.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        Animate();

        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);

        //---navigation
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's hamburger icon to the drawer. syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // Taps on highlights are allowed from the start, before any story request exists.
        changeAllowTouch(true);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // If the package lookup fails, the version menu item is titled with an empty string.
        String release_version = "";
        PackageInfo pInfo;
        try {
            pInfo = G.context.getPackageManager().getPackageInfo(getPackageName(), 0);
            release_version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        MenuItem nav_version = navigationView.getMenu().findItem(R.id.nav_version);
        nav_version.setTitle(release_version);

        //findViews
        grdBookList = findViewById(R.id.grdBookList);
        txtMainTitle = findViewById(R.id.txtMainApp);
        txtDate = findViewById(R.id.txtDate);
        if (G.persianDate != null)
            txtDate.setText(G.persianDate);

        //get intent
        Bundle b = getIntent().getExtras();
        // true selects the old-year mode and false the new year. If the extra is absent,
        // G.old_active keeps whatever value it already had. force_new_year is declared further
        // down, but field initialisers run before onCreate, so the assignment is valid.
        if (b != null) {
            if (b.containsKey("OLD_YEAR")) {
                if (b.getBoolean("OLD_YEAR", false) == true) {
                    // old year
                    force_new_year = false;
                    G.old_active = true;

                } else {
                    // new year
                    force_new_year = true;
                    G.old_active = false;

                }
            }
        }
        //create list
        createView();
        buyNotifSetup();

        //Advertise
        showAd1();
        showAd2();

        OnboardingManager.tryShowBookListStep(this, grdBookList);


        //Check version update
        if (G.needUpdate > 0) {
            open_update_dialog();
        }
        if (G.know_you_have_old_buy == 1) {
            open_know_you_have_old_buy();
        }
        //Notification PopUp Process
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !post_notification) {
            requestPermisition();
        }

        HandleHighlite();

        // The flag is cleared right after handling so that a later onCreate does not open the shop
        // again.
        if (G.mustGoShop) {
            G.goShopWithNotifOff();
            G.mustGoShop = false;

        }
    }


    /**
     * Schedules the repeating alarm with its fixed arguments unless one of the two checks turns it
     * off. Any exception is printed and ignored, so a failure only leaves the alarm unscheduled.
     */
    private void buyNotifSetup() {
        try {
            boolean active = true;

            //old buy deactive
            if (G.old_active && !G.xxxx())
                active = false;

            //user has already bought
            if (G.x)
                active = false;

            if (active)
                Activity_splash.setRepeatingAlarmEveryXDays(14, 20, 13, Activity_splash.pendingIntent_buy);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shows only a long toast. It has the single View parameter signature that android:onClick
     * handlers need.
     */
    public void openAsk(View view) {
        Toast.makeText(G.currentActivity,"ابتدا کتاب مورد نظر را انتخاب کنید",Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog is shown before its window is resized, because the window's layout is applied
     * once it exists. For example, a 1080×1920 screen gives a 972×1632 window (90% of width, 85%
     * of height).
     */
    public void openTools(View view) {
        dialogTools = new DialogTools(this,0,"");
        dialogTools.show();
        int width = (int)(G.context.getResources().getDisplayMetrics().widthPixels*0.9);
        int height = (int)(G.context.getResources().getDisplayMetrics().heightPixels*0.85);
        dialogTools.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogTools.getWindow().setLayout(width, height);
    }
    /**
     * Sized like openTools except that the height is also 90%. For example, a 1080×1920 screen
     * gives 972×1728.
     */
    public void openCurr(View view) {
        Dialog_Curriculum = new DialogCurriculum(G.currentActivity);
        Dialog_Curriculum.show();
        int width = (int)(G.context.getResources().getDisplayMetrics().widthPixels*0.9);
        int height = (int)(G.context.getResources().getDisplayMetrics().heightPixels*0.9);
        Dialog_Curriculum.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Dialog_Curriculum.getWindow().setLayout(width, height);
    }

    /**
     * Loads the stories of one highlight from the database and builds the StoryView list from
     * story. The start index is set to one past the story whose id matches the last seen id. For
     * example, with ids [5,8,9] and last seen 8 it starts at 9 (index 2). With last seen 9 the
     * index reaches 3, which equals the size, so playback restarts at 0. A stored 0 means nothing
     * has been seen yet.
     */
    private void CreateViewLocalStory(int myHighlite) {
        //fetch
        DatabaseAccess localAccess = DatabaseAccess.getInstance(G.context);
        localAccess.open();
        localAccess.getAllStoryWithHighlite(myHighlite);
        int lastSeenIDThisHighlite = localAccess.getlastSeenIDThisHighlite(myHighlite);
        localAccess.close();


        int lastSeenId =  0;
        //Play Locally
        ArrayList<MyStory> myStories = new ArrayList<>();
        for (int x = 0; x < story.size(); x++) {
            try {

                // No image is passed for any story; each entry carries only its URL and
                // description.
                String image = null;
                String description = "";
                if (story.get(x).getDes() != null && story.get(x).getDes() != "")
                    description = story.get(x).getDes();

                myStories.add(
                        new MyStory(
                                story.get(x).getUrl(),
                                image,
                                description
                        )
                );
                if (
                        lastSeenIDThisHighlite != 0 &&
                                lastSeenIDThisHighlite == story.get(x).get_id()
                ){
                    // the story was seen last
                    // so recomand to starte from next story
                    lastSeenId = x+1 ;
                }


            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // if had seen all for story for this highliet
        //revive all story to new
        if (lastSeenId == myStories.size())
        { lastSeenId =0;}
        // The player is attached to this activity's fragment manager. It opens only if this
        // activity is still the current one after the delayed load.
        if (G.currentActivity.getClass().getSimpleName().equals("ActivityBookList")) {
            if (!myStories.isEmpty()) {
                new StoryView.Builder(getSupportFragmentManager())
                        .setStoriesList(myStories) // Required
                        .setStoryDuration(5000)
                        .setStoryClickListeners(new StoryClickListeners() {
                            @Override
                            public void onDescriptionClickListener(int position) {
                                //open post link in browser if existed
                                if (story.get(position).getLink() != null && !story.get(position).getLink().isEmpty()) {
                                    Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(story.get(position).getLink()));
                                    startActivity(openUrl);
                                }

                            }

                            @Override
                            public void onTitleIconClickListener(int position) {

                            }
                        }) // Optional Listeners
                        .setOnStoryChangedCallback(new OnStoryChangedCallback() {
                            @Override
                            public void storyChanged(int i) {
                                //last seen each story
                                lastSeenPostOFHighlite(myHighlite,story.get(i).get_id());

                                // if the last story of this highlite was reached
                                if (i== story.size()-1
                                )
                                {
                                    //update age of highlite
                                    viewedThisHighlite(myHighlite);
                                }

                            }
                        }) // Optional CallBack
                        .setStartingIndex(lastSeenId)
                        .setRtl(true)
                        .build().show();
            } else
                Toast.makeText(this, "امروز محتوایی نداریم", Toast.LENGTH_SHORT).show();
        }
        // Re-enables highlight taps whether the player opened or the empty-content toast was
        // shown. This is how a successful fetch releases the gate.
        changeAllowTouch(true);
    }

    /**
     * Opens the shared DatabaseAccess instance, writes the single marker and closes it again, so
     * each story change costs one open/close cycle.
     */
    private void lastSeenPostOFHighlite(int highliteID,int postId) {
        databaseAccess = DatabaseAccess.getInstance(G.context);
        databaseAccess.open();
        databaseAccess.lastSeenPostOFHighlite(highliteID,postId);
        databaseAccess.close();
    }

    /**
     * Posts the database write 1000 ms later on the Looper of the calling thread instead of
     * writing immediately.
     */
    private void viewedThisHighlite(int highliteID) {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                //fetch
                databaseAccess = DatabaseAccess.getInstance(G.context);
                databaseAccess.open();
                databaseAccess.viewedThisHighlite(highliteID);
                databaseAccess.close();
            }
        }, 1000);

    }


    /**
     * The strip is shown only when there is a network connection and G.STORY_ACTIVE is set. In
     * that case the local highlights are drawn right away and a server update is requested;
     * otherwise the strip is removed from the layout.
     */
    private void HandleHighlite() {
         rclHighlite = findViewById(R.id.rclHighlite);

        // if user have internet connection and STORY_ACTIVE in server settings
        if (G.isNetworkAvailable(this)
                &&
                G.STORY_ACTIVE
        )
        {
            // View story
            rclHighlite.setVisibility(View.VISIBLE);
            //create View From Local
            CreateViewLocalHighlite();
            rclHighlite.setLayoutManager(new LinearLayoutManager(G.currentActivity) );

            LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            rclHighlite.setLayoutManager(horizontalLayoutManagaer);

            //and try Update from onlineServer
            UpdateHighlit();
        }
        else {
            //Hide Story
            rclHighlite.setVisibility(View.GONE);

        }

    }
    /**
     * Moves the ids in PINNED_HIGHLITE_IDS to the front in array order and keeps the others in
     * their existing order. For example, ids [7,2556,3,2488] become [2488,2556,7,3]. A pinned id
     * that is absent is skipped. If a pinned id appears twice, only its first copy is kept.
     */
    private void sortPinnedHighlights() {
        if (highlite == null || highlite.isEmpty()) return;

    ArrayList<ModelHighlite> sortedList = new ArrayList<>();

    // اول پین شده‌ها به ترتیب آرایه
    for (int pinnedId : PINNED_HIGHLITE_IDS) {
        for (int i = 0; i < highlite.size(); i++) {
            if (highlite.get(i).get_id() == pinnedId) {
                sortedList.add(highlite.get(i));
                break;
            }
        }
    }

    // بعد بقیه خبرها
    for (int i = 0; i < highlite.size(); i++) {
        ModelHighlite h = highlite.get(i);
        boolean isPinned = false;

        for (int pinnedId : PINNED_HIGHLITE_IDS) {
            if (h.get_id() == pinnedId) {
                isPinned = true;
                break;
            }
        }

        if (!isPinned) {
            sortedList.add(h);
        }
    }

    // Refills the same list object rather than assigning a new one, because the adapter holds this
    // reference.
    highlite.clear();
    highlite.addAll(sortedList);

    }

    /**
     * Reloads the highlights from the database, reorders them, and builds a fresh adapter around
     * highlite each time. Calling it again after a sync therefore redraws the whole strip.
     */
    private void CreateViewLocalHighlite() {
        //fetch
        DatabaseAccess localAccess = DatabaseAccess.getInstance(G.context);
        localAccess.open();
        localAccess.getAllHighlite();
        localAccess.close();
        // show pinned messages ontop of posts
        sortPinnedHighlights();
        //adapter
        RecyclerViewAdapterStory = new AdapterStory(highlite,getApplication(),listiner);
        rclHighlite.setAdapter(RecyclerViewAdapterStory);

    }

    /**
     * Reads the newest highlight id and story id stored locally and sends both in the request
     * path, so the server can reply relative to what the device already holds.
     */
    private void UpdateHighlit() {
        int myopenedHGL = GetLastHighliteFromLocal();
        int mynoseenStoriId = GetLastStoryFromLocal();
        Get_data_highlite(myopenedHGL,mynoseenStoriId);
    }

    private int GetLastHighliteFromLocal() {
        databaseAccess = DatabaseAccess.getInstance(G.context);
        databaseAccess.open();
        int myopenedHGL =  databaseAccess.GetLastHighliteFromLocal();
        databaseAccess.close();
        return  myopenedHGL;
    }
    private int GetLastStoryFromLocal() {
        databaseAccess = DatabaseAccess.getInstance(G.context);
        databaseAccess.open();
        int mynoSeeStoriId =  databaseAccess.GetLastStoryFromLocal();
        databaseAccess.close();
        return  mynoSeeStoriId;
    }
    private int GetLastStoryWithHighliteFromLocal(int highliteID) {
        databaseAccess = DatabaseAccess.getInstance(G.context);
        databaseAccess.open();
        int mynoSeeStoriId =  databaseAccess.GetLastStoryWithHighliteFromLocal(highliteID);
        databaseAccess.close();
        return  mynoSeeStoriId;
    }
    /**
     * A GET whose two ids are placed in the URL path. Network errors are ignored, so the locally
     * drawn strip simply stays as it is.
     */
    private void Get_data_highlite(int myopenedHGL, int mynoseenStoriId) {
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://study-portal.example/wp-json/custom/v2/highlite/highlite_id="
                        + myopenedHGL
                        + "/story_id="
                        + mynoseenStoriId ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONArray jsonArray = new JSONArray(response.toString());
                                // org.json treats an index outside the array as null, so an empty
                                // array is skipped here, as is an array whose first element is
                                // JSON null.
                                if (!jsonArray.isNull(0)) {
                                    int item_count = jsonArray.length();
                                    highliteFromServer.clear();
                                    for (int i = 0; i < item_count; i++) {
                                        JSONObject structure = jsonArray.getJSONObject(i);
                                        // data from serverdata
                                        ModelHighlite data = new ModelHighlite(
                                                structure.getInt("id"),
                                                structure.getString("name"),
                                                structure.getString("image"),
                                                0,
                                                0);

                                        //pars created array
                                        highliteFromServer.add(data);
                                    }
                                    // Runs only after every element has parsed. A JSONException
                                    // partway through leaves highliteFromServer partly filled and
                                    // skips the sync.
                                    HandleOnlineServerDataHighlite();                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                return MyData;
            }

        };
        G.requestQueue.add(request);
    }

    /**
     * Syncs the story data into the database, then waits 2000 ms before rebuilding the player from
     * local data.
     */
    private void HandleOnlineServerDataStory(int myGloshighlite) {
        // store the server data locally
        databaseAccess = DatabaseAccess.getInstance(G.context);
        databaseAccess.open();
        databaseAccess.syncStoreisData(myGloshighlite);
        databaseAccess.close();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                CreateViewLocalStory(myGloshighlite);
            }
        }, 2000);

    }
    /**
     * Syncs the highlight data into the database, then redraws the strip from local data 3000 ms
     * later.
     */
    private void HandleOnlineServerDataHighlite() {
        // store the server data locally
        databaseAccess = DatabaseAccess.getInstance(G.context);
        databaseAccess.open();
        databaseAccess.syncHighliteData();
        databaseAccess.close();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                CreateViewLocalHighlite();
            }
        }, 3000);

    }
    /**
     * Fetches the stories of one highlight, newer than the last story stored locally for it. A
     * non-empty reply replaces story; an empty one leaves story as it is but still runs the sync
     * and the local replay. Error and parse failures re-enable taps right away. On success, taps
     * are re-enabled only when CreateViewLocalStory runs after its delay.
     */
    private void getStoriesThisHighlitID(int myGloshighlite) {

        int mynoSeeStoriId = GetLastStoryWithHighliteFromLocal(myGloshighlite);



        StringRequest request = new StringRequest(Request.Method.GET,
                "https://study-portal.example/wp-json/custom/v2/story/highlite_id="
            + myGloshighlite
                + "/story_id="
                + mynoSeeStoriId,
            new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response.toString());
                        if (jsonArray.length() > 0)
                        {
                                int item_count = jsonArray.length();
                                //clean
                                story.clear();
                                for (int i = 0; i < item_count; i++) {
                                    JSONObject structure = jsonArray.getJSONObject(i);
                                    // data from serverdata
                                    ModelStory data = new ModelStory(
                                            structure.getInt("id"),
                                            myGloshighlite,
                                            structure.getString("link_media"),
                                            structure.getString("link_name"),
                                            structure.getString("link_referral"),
                                            structure.getString("time"));

                                    //pars created array
                                    story.add(data);
                            }
                        }
                        //insert in db
                        HandleOnlineServerDataStory(myGloshighlite);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        changeAllowTouch(true);
                    }
                }
            }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    changeAllowTouch(true);
                }
            }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                return MyData;
            }

        };
        G.requestQueue.add(request);

    }

    /**
     * The single setter for the tap gate, used by the click handler, the request failures and the
     * end of the story replay.
     */
    public void changeAllowTouch(boolean isAllow) {
        this.allowTouchStory = isAllow;
    }

    /**
     * If the permission is already granted, it only sets post_notification. Otherwise it launches
     * the registered request, whose callback records the answer and may show the settings
     * reminder.
     */
    public void requestPermisition() {
                if (ContextCompat.checkSelfPermission(
                        this, NOTIFICATIONS[0]
                ) == PackageManager.PERMISSION_GRANTED) {
                    // You can use the API that requires the permission.
                    post_notification = true;

                } else {
                    // You can directly ask for the permission.
                    // The registered ActivityResultCallback gets the result of this request.
                    _requestPermisstionLunchernoti.launch(
                            NOTIFICATIONS[0]);
                }
    }


    /**
     * The positive button opens this package's app details page in system settings, where the user
     * can grant the permission. The negative button only closes the dialog.
     */
    public void showPermisDilog(String title) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setPositiveButton("تایید در تنظیمات", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("بیخیال", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //dismiss
                    }
                })
                .show();
    }


    /**
     * Shown from onCreate when G.know_you_have_old_buy is 1, sized to 90% of the screen in both
     * directions after show().
     */
    private void open_know_you_have_old_buy() {

        DialogMessage__know_you_have_old_buy = new DialogMessage(this,
                "اطلاعیه نسخه جدید",
                "کاربر عزیز شما نسخه جدید برنامه را به روز رسانی کرده اید " + "ولی خرید قبلی شما مرتبط با سال های تحصیلی گذشته هست" + "\n"
                        + "بنابراین فقط می توانید از سال تحصیلی خریداری شده استفاده کنید" + "\n\n"

                        + "دکمه منو سمت راست بالا را بزنید ؛ سال های گذشته را انتخاب کنید و سپس سال تحصیلی که قبلا خرید کرده بودید را فعال سازی و استفاده بفرمایید.\n"

                        + "\n"
                        + "در صورتی که در این فرایند مشکلی داشتید به پشتیبانی برنامه پیام بدهید."
                );

        DialogMessage__know_you_have_old_buy.show();
        int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
        int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
        DialogMessage__know_you_have_old_buy.getWindow().setLayout(width, height);
    }

    boolean force_new_year = false;

    /**
     * Refreshes G.x from G.y(); if that throws, G.x keeps its previous value. When G.x is false,
     * the title and book source follow the year mode: an old year reads DatabaseAccessOld, and the
     * new year reads DatabaseAccess. When G.x is true, any old-year mode is reset and the new-year
     * database is always used.
     */
    private void createView() {
        try {
            G.x=G.y();
        }catch (Exception e)
        {e.printStackTrace();}
        // check whether the user has bought
        if (G.x==false) {
            // not x_buy
            // fill book list

            G.validationExistDB();
            // Each year string is compared separately. Because the values differ, at most one
            // title applies; for example, "1402" gives the name_1402 title. An unlisted year
            // leaves the title unchanged.
            if (G.old_active) {
                //  old seeson
                if (G.old_active_year.toString().equals("97"))
                    txtMainTitle.setText(G.toPersianDigits(G.APP_NAME_FA+" " + getString(R.string.name_97)));

                if (G.old_active_year.toString().equals("98"))
                    txtMainTitle.setText(G.toPersianDigits(G.APP_NAME_FA+" " + getString(R.string.name_98)));

                if (G.old_active_year.toString().equals("99"))
                    txtMainTitle.setText(G.toPersianDigits(G.APP_NAME_FA+" " + getString(R.string.name_99)));

                if (G.old_active_year.toString().equals("1400"))
                    txtMainTitle.setText(G.toPersianDigits(G.APP_NAME_FA+" " + getString(R.string.name_1400)));
                if (G.old_active_year.toString().equals("1401"))
                    txtMainTitle.setText(G.toPersianDigits(G.APP_NAME_FA+" " + getString(R.string.name_1401)));
                if (G.old_active_year.toString().equals("1402"))
                    txtMainTitle.setText(G.toPersianDigits(G.APP_NAME_FA+" " + getString(R.string.name_1402)));
                if (G.old_active_year.toString().equals("1403"))
                    txtMainTitle.setText(G.toPersianDigits(G.APP_NAME_FA+" " + getString(R.string.name_1403)));
                if (G.old_active_year.toString().equals("1404"))
                    txtMainTitle.setText(G.toPersianDigits(G.APP_NAME_FA+" " + getString(R.string.name_1404)));
                // fetch old db
                databaseAccessOld = DatabaseAccessOld.getInstance(G.context);
                databaseAccessOld.open();
                databaseAccessOld.getBook();
                databaseAccessOld.close();

            } else {
                // no force new year
                txtMainTitle.setText(G.toPersianDigits(G.APP_NAME_FA+" " + getString(R.string.name_1405)));
                // fetch new db
                databaseAccess = DatabaseAccess.getInstance(G.context);
                databaseAccess.open();
                databaseAccess.getBook();
                databaseAccess.close();

            }
        } else {
            // x_buy
            if (G.old_active ) {

                // Here G.x is true while the old-year mode is on, so a toast is shown and
                // G.reset_to_new_year() switches to the new year before the new database is read.
                Toast.makeText(this, "اولویت مشاهده با آخرین سال تحصیلی فعال شده است.", Toast.LENGTH_LONG).show();

                // active new seson
                G.reset_to_new_year();
            }
            // no force new year
            txtMainTitle.setText(G.toPersianDigits(G.APP_NAME_FA+" " + getString(R.string.name_1405)));

            // fetch new db
            databaseAccess = DatabaseAccess.getInstance(G.context);
            databaseAccess.open();
            databaseAccess.getBook();
            databaseAccess.close();
        }
        //fill grid view

        listViewAdapter = new AdapterBooks(books);
        grdBookList.setAdapter(listViewAdapter);

    }

    /**
     * The dialog is built 2000 ms later with G.currentActivity as its host, so it opens on
     * whichever activity is current when the delay ends.
     */
    private void showAd1() {

        if (G.ad_1_available) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    //dialog Ad
                    dialog_add = new DialogAd(G.currentActivity, G.ad_1_content);
                    dialog_add.show();
                    int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
                    int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
                    dialog_add.getWindow().setLayout(width, height);
                }
            }, 2000);


        }
    }
    /**
     * G.ad_2_available is checked when the task runs, 1000 ms after the call, not at the time of
     * the call. The URL and image source are HTML-encoded before being placed in the markup.
     * Loading with the asset folder as base URL lets style.css resolve from the app's assets.
     */
    private void showAd2() {
        standrad_banner = findViewById(R.id.standrad_banner);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                if (G.ad_2_available) {
                    standrad_banner.setVisibility(View.VISIBLE);
                    String mHtml = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">" +
                            "<link rel=\"stylesheet\" href=\"style.css\">" +
                            "</head><body dir=rtl><table id=\"wrapper\">" +
                            "<tr><td>" +
                            "<a href=\" " + TextUtils.htmlEncode(String.valueOf(G.ad_2_url)) + " \">" +
                            " <img target=\"_blank\"  \" src=\" " + TextUtils.htmlEncode(String.valueOf(G.ad_2_content)) + " \" >" +
                            "</a></td></tr>" +
                            "</table></body></html>";

                    standrad_banner.loadDataWithBaseURL("file:///android_asset/", mHtml, "text/html", "UTF-8", "");
                } else {
                    disableAdvertise();
                }
            }
        }, 1000);
    }

    /**
     * Loads the three animations and starts only the rotation on imgMoon.
     */
    private void Animate() {
        imgMoon = findViewById(R.id.imgMoon);
        rotate180 = AnimationUtils.loadAnimation(this,R.anim.rotate);
        fadein =  AnimationUtils.loadAnimation(this,R.anim.fadein);
        fadeout =  AnimationUtils.loadAnimation(this,R.anim.fadeout);
        imgMoon.startAnimation(rotate180);


    }

    /**
     * Gives the grid wrap-content layout params with zero margins, which replaces whatever params
     * it had from the layout file, and then hides the banner. An exception while hiding the banner
     * is ignored.
     */
    private void disableAdvertise() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        grdBookList.setLayoutParams(params);

        //hide web view standerd_banner
        try {
            standrad_banner.setVisibility(View.GONE);
        } catch (Exception e) {}


    }

    /**
     * Shown 2000 ms later through G.HANDLER and bound to this activity instead of
     * G.currentActivity.
     */
    private void open_update_dialog() {
        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                d_update = new DialogUpdater(ActivityBookList.this);
                d_update.setCancelable(true);
                d_update.show();
                int width = (int)(G.context.getResources().getDisplayMetrics().widthPixels*0.9);
                int height = (int)(G.context.getResources().getDisplayMetrics().heightPixels*0.9);
                d_update.getWindow().setLayout(width, height);
            }
        }, 2000);
    }

    /**
     * Returns true without inflating anything, so the toolbar shows no options menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * The first press closes an open drawer. Otherwise the first press shows a toast, and a second
     * press within 2000 ms leaves the activity; after that delay the flag resets and the next
     * press starts over.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(G.currentActivity, "برای خروج مجدد بازگشت بزنید.", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Switching year restarts this activity with the OLD_YEAR extra and finishes the current
     * instance, so onCreate applies the new mode. Entry into the old year also needs
     * G.verify_old_year() to pass. Every branch falls through to closing the drawer and returning
     * true.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_old_99) {

            Intent intent = new Intent(G.currentActivity, ActivityBookList.class);
            intent.putExtra("OLD_YEAR", false);
            G.currentActivity.startActivity(intent);
            G.currentActivity.finish();

        } else if (id == R.id.nav_old) {
            if (G.verify_old_year()) {
                Intent intent = new Intent(G.currentActivity, ActivityBookList.class);
                intent.putExtra("OLD_YEAR", true);
                G.currentActivity.startActivity(intent);
                G.currentActivity.finish();
            }
        } else if (id == R.id.nav_vip) {
            //open shooping list
            Intent intent_shop = new Intent(G.currentActivity, ActivityProduct.class);
            G.currentActivity.startActivity(intent_shop);

        } else if (id == R.id.nav_apps) {
            //open apps site
            open_url("http://study-portal.example/apps/");


        } else if (id == R.id.nav_teacher) {
            // open new class for teacher
            Intent intent_teacher = new Intent(G.currentActivity, ActivityTeacher.class);
            G.currentActivity.startActivity(intent_teacher);


        } else if (id == R.id.nav_giud) {
            //open site link g
            open_url("http://study-portal.example/guide/");


        } else if (id == R.id.nav_work) {
            //open site link g
            open_url("http://study-portal.example/work/");


        } else if (id == R.id.nav_questoin) {
            //open site link g
            open_url("http://study-portal.example/faq/");


        } else if (id == R.id.nav_support) {

            // Support opens only with a network connection; otherwise a short toast is shown.
            if (G.isNetworkAvailable(G.context)) {
                openSupport();

            } else {
                Toast.makeText(this, "به اینترنت متصل شوید.", Toast.LENGTH_SHORT).show();

            }


        } else if (id == R.id.nav_share) {
            //share app in programe

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT,G.share_message);
            shareIntent.setType("text/plain");
            startActivity(shareIntent);


        } else if (id == R.id.nav_add_teacher) {
            //open site link g
            open_url("http://advisor-portal.example/teacher/");

        }else if (id == R.id.nav_site) {
            //open site link g
            open_url("http://study-portal.example/");


        }else if (id == R.id.nav_ad) {
            //open site link g
            open_url("https://t.me/example_group");


        }else if (id == R.id.nav_version) {

        }
        else if (id == R.id.nav_setting) {

            //open settings activity
            Intent intent_setting = new Intent(G.currentActivity, ActivitySetting.class);
            G.currentActivity.startActivity(intent_setting);
        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it, usually a browser.
     */
    private void open_url(String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * The dialog is cancelable and sized to 90% of the screen after show(), in the same way as the
     * other dialogs here.
     */
    public void openSupport() {
        DialogSupport dialogSupport = new DialogSupport(this);
        dialogSupport.setCancelable(true);
        dialogSupport.show();
        int width = (int)(G.context.getResources().getDisplayMetrics().widthPixels*0.9);
        int height = (int)(G.context.getResources().getDisplayMetrics().heightPixels*0.9);
        dialogSupport.getWindow().setLayout(width, height);
    }
    /**
     * Wraps the base context with ViewPump so that view inflation in this activity goes through
     * its interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Binds each highlight to a story_cart row. The list is the same object as highlite, so
     * changes to that list show up once the adapter is rebuilt or notified.
     */
    private class AdapterStory extends RecyclerView.Adapter<highliteViewHolder> {
        Context context;
        ClickListiner listiner;
        ArrayList<ModelHighlite> list = new ArrayList<>();
        public AdapterStory(ArrayList<ModelHighlite> highlite, Context applicationContext, ClickListiner listiner) {
            this.list = highlite;
            this.context = applicationContext;
            this.listiner = listiner;
        }

        @NonNull
        @Override
        public highliteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.story_cart,
                    parent,
                    false);
            return new highliteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull highliteViewHolder holder, int position) {
            // Captured here because the click listener below needs the id after binding has
            // finished.
            int highliteId = list.get(position).get_id();


            // An image is loaded only when the link is non-blank.
            if (list.get(position).getLink()!= null && !list.get(position).getLink().trim().isEmpty()) {
                Picasso.with(G.currentActivity)
                        .load(list.get(position).getLink())
                        .into(holder.imgStory);

                }
            holder.imgStory.setClipToOutline(true);

            // Highlights whose viewed value is 0 show imgHasStory; any other value hides it.
            if (list.get(position).getViewed() == 0) {
                holder.imgHasStory.setVisibility(View.VISIBLE);
                holder.imgHasStory.setClipToOutline(true);
            }else {
                holder.imgHasStory.setVisibility(View.GONE);

            }

            holder.txtStoryNamed.setText(list.get(position).getName());

            // A tap needs a network connection and an open gate. The gate is closed right after
            // the request is queued, so further taps only show a wait toast until the replay or a
            // failure reopens it.
            holder.lytHighliteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (G.isNetworkAvailable(G.context)) {

                        if(allowTouchStory) {
                            Toast.makeText(G.currentActivity,"در حال آماده سازی",Toast.LENGTH_LONG).show();

                            getStoriesThisHighlitID(highliteId);
                            changeAllowTouch(false);
                        }
                        else
                            Toast.makeText(G.currentActivity,"صبر کنید ، در حال دریافت اطلاعات",Toast.LENGTH_LONG).show();

                    } else
                    {
                        Toast.makeText(G.currentActivity,"اینترنت موبایل را روشن کنید",Toast.LENGTH_LONG).show();

                    }

                }
            });




        }

        /**
         * The count follows the shared list, so it changes whenever highlite is refilled.
         */
        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }
}
