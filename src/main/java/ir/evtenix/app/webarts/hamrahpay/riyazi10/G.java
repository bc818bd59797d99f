/*
 * Holds the app's process-wide state in static fields and performs startup. onCreate builds the
 * Volley queue, preferences, fonts and database paths, restores the saved server choice and runs a
 * one-time data wipe. Two seconds later it reads the encrypted purchase flag from the local
 * database to set the buyer status and possibly start an update check. The other methods post form
 * requests to whichever server base changeServer or changeServerTo_1 last selected, keep counters
 * in the shared preferences, or open activities and download dialogs from currentActivity. Every
 * helper assumes onCreate has already set context, requestQueue and sharedPreferences.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import ir.evtenix.app.webarts.hamrahpay.riyazi10.helper.CryptoHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an Application subclass, its onCreate fills the static fields that the rest of the code
 * reads. Until that has run, those fields hold null or their declared defaults.
 */
public class G extends Application {
    /**
     * Application context, set first in onCreate. The database helpers, toasts and display metrics
     * here use it, so they cannot work before onCreate.
     */
    public static Context context;
    /** The one Volley queue of the process: every request goes through it. */
    public static RequestQueue requestQueue;
    public static LayoutInflater inflater;
    /**
     * Opened on the private preferences file "MyDataStack". Counters, login data, the server
     * choice and old-purchase state are all kept there.
     */
    public static SharedPreferences sharedPreferences;
    /**
     * Sent as app_version in the updater counter request. paye_id and field_id below are sent as
     * paye and level in the updater and ad requests.
     */
    public static String db_code = "100";
    public static String paye_id = "10";
    public static String field_id = "1";
    /**
     * Sent as product_id with the lock report and the push-token sync.
     */
    public static String product_id = "166";
    /**
     * Holds 1 or 2. changeServer and changeServerTo_1 set it together with the address fields
     * below.
     */
    public static int server = 1;
    /**
     * The instance last opened by checkDbVersion. y, getsetting and xxxx2 use their own local
     * references instead.
     */
    public static DatabaseAccess databaseAccess;

    /**
     * Reports the locked state to the server at most once per stored flag. The flag is written
     * only inside onResponse, so a failed request leaves it false and the next call tries again.
     * If the user is not logged in, username and api go out as empty strings.
     */
    public static void sayToserverThisUserAppLocked() {
        if (G.sharedPreferences.getBoolean("tell_server_lock_app", false) == false) {

            StringRequest request = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_LOCKED_APP + "setlock", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    SharedPreferences.Editor editor = G.sharedPreferences.edit();
                    editor.putBoolean("tell_server_lock_app", true);
                    editor.commit();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("username", G.sharedPreferences.getString("username", ""));
                    map.put("api", G.sharedPreferences.getString("api", ""));
                    map.put("product_id", G.product_id + "");
                    return map;
                }
            };
            G.requestQueue.add(request);
        }
    }

    /**
     * Opens the product screen on top of the current activity, so currentActivity must not be
     * null.
     */
    public static void goProduct() {
        Intent intent = new Intent(G.currentActivity, ActivityProduct.class);
        G.currentActivity.startActivity(intent);
    }


    public static final int MARKET_TYPE = 1;
    public static final int TYPE_PURCHASE_ATTEMPT = 100;
    public static final int TYPE_REACTIVATE_NO_PAYMENT = 102;
//application

    public static final String SERVER_FILES_OLD_DB = "https://primary.example/database/";
    public static final String SERVER_FILES_OLD_DB_SERVER2 = "https://appsite.example/database/";

    public static final String DOWNLOAD_BOOK_ADDRESS_1 = "https://mirror.example/uploads/book/";
    public static final String DOWNLOAD_BOOK_ADDRESS_2 = "https://www.primary.example/uploads/book/";

    public static final String SERVER_ADDRESS_SERVER_1 = "https://1405.primary.example/";
    public static final String SERVER_ADDRESS_SERVER_2 = "https://1405.backup.example/";

    public static final String SERVER_ADDRESS_SERVER_API = "https://appsite.example/wp-json/custom/v2/";
    public static final String SERVER_ADDRESS_SERVER_API_CAT_LEARN = "cat_learn/";
    public static final String SERVER_ADDRESS_SERVER_API_COUNTS = "counts/";
    public static final String SERVER_ADDRESS_SERVER_API_HIGHLITE = "highlite/";
    public static final String SERVER_ADDRESS_SERVER_API_LIST_ASKS = "asks/";
    public static final String SERVER_ADDRESS_SERVER_API_LIST_CONTENT = "list/";
    public static final String SERVER_ADDRESS_SERVER_API_MINI_LEARN = "mini_learn/";
    public static final String SERVER_ADDRESS_SERVER_API_STORY = "story/";
    public static final String SERVER_ADDRESS_SERVER_API_VIDEO = "video/";

    /**
     * These are plain static fields rather than constants, so changeServer can repoint them. They
     * are initialised in textual order, so each URL_ field must stay below the base it appends to.
     * Otherwise it would read null and start with "null".
     */
    public static String SERVER_ADDRESS_LOCKED_APP = SERVER_ADDRESS_SERVER_1 + "api_99_00_locked_app/";
    public static String SERVER_ADDRESS_ISSUE = SERVER_ADDRESS_SERVER_1 + "api_99_00_issue/";
    public static String SERVER_ADDRESS_AD = SERVER_ADDRESS_SERVER_1 + "api_99_00_ad/";
    public static String SERVER_ADDRESS_SETUP = SERVER_ADDRESS_SERVER_1 + "api_99_00_setup/";
    public static String SERVER_ADDRESS_COMMENT = SERVER_ADDRESS_SERVER_1 + "api_99_00_comment/";
    public static String SERVER_ADDRESS_OPTION = SERVER_ADDRESS_SERVER_1 + "api_99_00_option/";
    public static String SERVER_ADDRESS_TEACHER = SERVER_ADDRESS_SERVER_1 + "api_99_00_teacher/";
    public static String SERVER_ADDRESS_OFFLINE = SERVER_ADDRESS_SERVER_1 + "api_99_00_oflline/";
    public static String SERVER_ADDRESS_UPDATER = SERVER_ADDRESS_SERVER_1 + "api_99_00_updater/";
    public static String SERVER_ADDRESS_PRODUCT = SERVER_ADDRESS_SERVER_1 + "api_99_00_product/";
    public static String SERVER_ADDRESS_QUESTION = SERVER_ADDRESS_SERVER_1 + "api_99_00_question/";
    public static String SERVER_ADDRESS_OLD_BUY = SERVER_ADDRESS_SERVER_1 + "api_99_00_old_product/";
    public static String SERVER_ADDRESS_PAYMENT = SERVER_ADDRESS_SERVER_1 + "payment/";

    public static String URL_GET_COMMENTS = SERVER_ADDRESS_COMMENT + "get_comments";
    public static String URL_PRE_SELL = SERVER_ADDRESS_PAYMENT + "presell";
    public static String URL_GET_PRODUCT = SERVER_ADDRESS_PRODUCT + "get_product";
    public static String URL_VERIFY = SERVER_ADDRESS_PAYMENT + "verify";
    public static String URL_REACTIVE = SERVER_ADDRESS_PAYMENT + "reactive";
    public static String URL_INITIALIZE = SERVER_ADDRESS_PAYMENT + "initialize";

    /**
     * Filled by checkDbVersion from the db_version setting and stays 0 until that runs.
     * get_updater_count_data sends it as version.
     */
    public static int databaseVersion = 0;
    /**
     * Number of changed items reported by the updater counter endpoint; 0 until a response with
     * STATUS "1" arrives.
     */
    public static int needUpdate = 0;
    public static String userToken;
    public static Boolean x = false;
    public static String app_version = "";
    /**
     * Set to 1 by deleteDB when the database file still existed and the purchase check passed just
     * before the wipe.
     */
    public static int know_you_have_old_buy = 0;
    public static int init_download_again = 0;

    // payment addresses of previous years
    public static final String BEFORE_1400_HAMRAHPAY_URL_VERIFY = "https://hamrahpay.com/rest-api/trans-info";
    public static final String BEFORE_1400_SERVER_ADDRESS_SERVER_1 = "https://99.primary.example/payment/initialize_verify";
    public static final String BEFORE_1400_SERVER_ADDRESS_SERVER_2 = "https://99.backup.example/payment/initialize_verify";
    public static final String BEFORE_1400_URL_VERIFY = "https://99.primary.example/payment/verify";
    public static final String BEFORE_1401_1402_SERVER_ADDRESS_SERVER_1 = "https://1401.primary.example/payment/initialize_verify";
    public static final String BEFORE_1401_1402_SERVER_ADDRESS_SERVER_2 = "https://1401.backup.example/payment/initialize_verify";
    public static final String BEFORE_1401_1402_URL_VERIFY = "https://1401.primary.example/payment/verify";
    public static final String BEFORE_1401_SERVER_ADDRESS_SERVER_1 = "https://1400.primary.example/payment/initialize_verify";
    public static final String BEFORE_1401_SERVER_ADDRESS_SERVER_2 = "https://1400.backup.example/payment/initialize_verify";
    public static final String BEFORE_1401_URL_VERIFY = "https://1400.primary.example/payment/verify";
    public static final String BEFORE_1402_1403_SERVER_ADDRESS_SERVER_1 = "https://1402.primary.example/payment/initialize_verify";
    public static final String BEFORE_1402_1403_SERVER_ADDRESS_SERVER_2 = "https://1402.backup.example/payment/initialize_verify";
    public static final String BEFORE_1402_1403_URL_VERIFY = "https://1402.primary.example/payment/verify";
    public static final String BEFORE_1403_1404_SERVER_ADDRESS_SERVER_1 = "https://1403.primary.example/payment/initialize_verify";
    public static final String BEFORE_1403_1404_SERVER_ADDRESS_SERVER_2 = "https://1403.backup.example/payment/initialize_verify";
    public static final String BEFORE_1403_1404_URL_VERIFY = "https://1403.primary.example/payment/verify";
    public static final String BEFORE_1404_1405_SERVER_ADDRESS_SERVER_1 = "https://1404.primary.example/payment/initialize_verify";
    public static final String BEFORE_1404_1405_SERVER_ADDRESS_SERVER_2 = "https://1404.backup.example/payment/initialize_verify";
    public static final String BEFORE_1404_1405_URL_VERIFY = "https://1404.primary.example/payment/verify";

    /**
     * Filled by get_ad_type_1. The available flag also stops a second fetch of the same slot in
     * this process.
     */
    public static String ad_1_content = "";
    public static String ad_1_url = "";
    public static boolean ad_1_available = false;

    /**
     * Same scheme as the first slot, filled by get_ad_type_2.
     */
    public static String ad_2_content = "";
    public static String ad_2_url = "";
    public static boolean ad_2_available = false;

    /**
     * Set from the store option by get_ad_type_4, true only when the server's VALUE parses to 1.
     */
    public static boolean ad_4_available = false;
    /**
     * Evaluated once, when the class is initialised, from the external storage root. The three
     * paths below are built from it at that moment.
     */
    public static final String DIR_SDCARD =
            Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String DIR_APP =
            DIR_SDCARD + "/appfiles";
    public static final String DB_QUESTION =
            DIR_SDCARD + "/appfiles/question";
    public static final String DB_BOOK =
            DIR_SDCARD + "/appfiles/book";

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * initialises the class. onCreate uses it to delay the purchase check.
     */
    public static final Handler HANDLER = new Handler();
    public static final String BALE_CHANNEL_URL = "http://ble.ir/example_channel";
    public static final String TELEGRAM_CHANNEL_URL = "https://t.me/example_channel";
    /**
     * Filled in onCreate with the app's database directory plus a trailing slash. It is empty
     * before that, so file checks built from it would look in the wrong place.
     */
    public static String DB_PATH = "";
    public static String EXTERNAL_DB_PATH = "";
    // Application
    public static String APP_NAME_FA = "دهم ریاضی فیزیک";
    public static String APP_NAME_FA_MINI = "دهم ریاضی فیزیک";
    public static String APP_SCHEME = "riyazi10_refinder";
    public static String APP_SCHEME_OLD = "riyazi10_refinder_old";
    // app
    public static String degree_in_WP = "2445";
    public static String product_sku_old = "";
    public static int active_buy_old = 0;

    public static String product_id_old = "0";
    /**
     * The navigation, toast and dialog helpers here dereference it, so it must hold a live
     * activity when they run. Nothing in this class assigns it.
     */
    public static Activity currentActivity;

    /**
     * Banner list filled by get_ad_type_3. While it is non-empty, later calls skip the request.
     */
    public static ArrayList<ModelBooks> ads = new ArrayList<>();

    public static boolean VIDEO_PRACTICE_ACTIVE = false;
    public static boolean STORY_ACTIVE = false;
    public static boolean STORE_ACTIVE = false;

    public static boolean ASK_NEW_ACTIVE = false;
    public static boolean ASK_VIEW_ACTIVE = false;

    public static int off_active = 0;
    public static boolean mustGoShop = false;

    // Application
    public static String link_share = "http://appsite.example/apps/";
    public static String share_message = "اگر میخوای گام به گام و جواب همه تمرینات کتابتو داشته باشی ، از سایت زیر این برنامه گام به گام رو دانلود کن.\n" +
            link_share;
    public static final String LINK_OTHER_APPS = "http://appsite.example/apps/";
    /**
     * Loaded from assets in onCreate. iranSansXBold is read from the Black weight file.
     */
    public static Typeface rubik, iran, iranSansXRegular, iranSansXMedium, iranSansXBold;
    // app business
    public static boolean old_active = false;
    public static String old_active_year = "0";

    public static int install_id = 0;
    public static String firebaseClientID;
    public static String niceName;
    public static String device_id = "";
    public static int practice_id = 0;
    public static String username = "";
    public static String api = "";
    public static String mobile = "";
    public static int demo_counter = 10;
    public static int demo_counter_xxx = 10;
    public static int book_id = 0;
    public static int chapter_id = 0;
    public static String chapter_name = "";
    public static String payment_id = "";
    /**
     * The array index equals the digit value, so subtracting '0' from an ASCII digit gives the
     * matching Persian glyph.
     */
    private static final char[] PERSIAN_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};


    /**
     * Repoints every mutable address field at the second server base and saves the choice. The
     * base SERVER_ADDRESS_ fields are set first because the URL_ fields are built from them.
     */
    public static void changeServer() {
        server = 2;

        G.SERVER_ADDRESS_LOCKED_APP = G.SERVER_ADDRESS_SERVER_2 + "api_99_00_locked_app/";
        G.SERVER_ADDRESS_ISSUE = G.SERVER_ADDRESS_SERVER_2 + "api_99_00_issue/";
        G.SERVER_ADDRESS_AD = G.SERVER_ADDRESS_SERVER_2 + "api_99_00_ad/";
        G.SERVER_ADDRESS_SETUP = G.SERVER_ADDRESS_SERVER_2 + "api_99_00_setup/";
        G.SERVER_ADDRESS_COMMENT = G.SERVER_ADDRESS_SERVER_2 + "api_99_00_comment/";
        G.SERVER_ADDRESS_OPTION = G.SERVER_ADDRESS_SERVER_2 + "api_99_00_option/";
        G.SERVER_ADDRESS_TEACHER = G.SERVER_ADDRESS_SERVER_2 + "api_99_00_teacher/";
        G.SERVER_ADDRESS_OFFLINE = G.SERVER_ADDRESS_SERVER_2 + "api_99_00_oflline/";
        G.SERVER_ADDRESS_UPDATER = G.SERVER_ADDRESS_SERVER_2 + "api_99_00_updater/";
        G.SERVER_ADDRESS_PRODUCT = G.SERVER_ADDRESS_SERVER_2 + "api_99_00_product/";
        G.SERVER_ADDRESS_QUESTION = G.SERVER_ADDRESS_SERVER_2 + "api_99_00_question/";
        G.SERVER_ADDRESS_OLD_BUY = G.SERVER_ADDRESS_SERVER_2 + "api_99_00_old_product/";
        G.SERVER_ADDRESS_PAYMENT = G.SERVER_ADDRESS_SERVER_2 + "payment/";

        // The full URLs are rebuilt from the new bases. Assigning the bases alone would leave
        // these strings on the old server.
        G.URL_GET_COMMENTS = G.SERVER_ADDRESS_COMMENT + "get_comments";
        G.URL_GET_PRODUCT = G.SERVER_ADDRESS_PRODUCT + "get_product";
        G.URL_PRE_SELL = G.SERVER_ADDRESS_PAYMENT + "presell";
        G.URL_VERIFY = G.SERVER_ADDRESS_PAYMENT + "verify";
        G.URL_REACTIVE = G.SERVER_ADDRESS_PAYMENT + "reactive";
        G.URL_INITIALIZE = G.SERVER_ADDRESS_PAYMENT + "initialize";

        // Persisted so that setServer picks the same server on the next launch. commit writes
        // synchronously on the calling thread.
        SharedPreferences.Editor editor = G.sharedPreferences.edit();
        editor.putBoolean("server2", true);
        editor.commit();
    }

    /**
     * Mirror of changeServer that points every mutable address back at the first server and clears
     * the saved flag, so the next launch stays on server 1.
     */
    public static void changeServerTo_1() {
        server = 1;

        G.SERVER_ADDRESS_LOCKED_APP = G.SERVER_ADDRESS_SERVER_1 + "api_99_00_locked_app/";
        G.SERVER_ADDRESS_ISSUE = G.SERVER_ADDRESS_SERVER_1 + "api_99_00_issue/";
        G.SERVER_ADDRESS_AD = G.SERVER_ADDRESS_SERVER_1 + "api_99_00_ad/";
        G.SERVER_ADDRESS_SETUP = G.SERVER_ADDRESS_SERVER_1 + "api_99_00_setup/";
        G.SERVER_ADDRESS_COMMENT = G.SERVER_ADDRESS_SERVER_1 + "api_99_00_comment/";
        G.SERVER_ADDRESS_OPTION = G.SERVER_ADDRESS_SERVER_1 + "api_99_00_option/";
        G.SERVER_ADDRESS_TEACHER = G.SERVER_ADDRESS_SERVER_1 + "api_99_00_teacher/";
        G.SERVER_ADDRESS_OFFLINE = G.SERVER_ADDRESS_SERVER_1 + "api_99_00_oflline/";
        G.SERVER_ADDRESS_UPDATER = G.SERVER_ADDRESS_SERVER_1 + "api_99_00_updater/";
        G.SERVER_ADDRESS_PRODUCT = G.SERVER_ADDRESS_SERVER_1 + "api_99_00_product/";
        G.SERVER_ADDRESS_QUESTION = G.SERVER_ADDRESS_SERVER_1 + "api_99_00_question/";
        G.SERVER_ADDRESS_OLD_BUY = G.SERVER_ADDRESS_SERVER_1 + "api_99_00_old_product/";
        G.SERVER_ADDRESS_PAYMENT = G.SERVER_ADDRESS_SERVER_1 + "payment/";

        G.URL_GET_COMMENTS = G.SERVER_ADDRESS_COMMENT + "get_comments";
        G.URL_GET_PRODUCT = G.SERVER_ADDRESS_PRODUCT + "get_product";
        G.URL_PRE_SELL = G.SERVER_ADDRESS_PAYMENT + "presell";
        G.URL_VERIFY = G.SERVER_ADDRESS_PAYMENT + "verify";
        G.URL_REACTIVE = G.SERVER_ADDRESS_PAYMENT + "reactive";
        G.URL_INITIALIZE = G.SERVER_ADDRESS_PAYMENT + "initialize";
        SharedPreferences.Editor editor = G.sharedPreferences.edit();
        editor.putBoolean("server2", false);
        editor.commit();
    }

    public static boolean type = true;
    public static int unixTime = 0;
    public static String persianDate = null;

    /**
     * Builds a label for an older purchase: a fixed heading, then the level setting from the
     * database and the stored year with no separator. For example, level "2" and year "1401" give
     * the heading followed by "21401". It returns "" when buy_old is false, and exceptions from
     * getsetting propagate to the caller.
     */
    public static String OldList() throws Exception {
        if (G.sharedPreferences.getBoolean("buy_old", false)) {
            String s = "محصول خریداری شده: \n"
                    + G.getsetting("level")
                    + G.sharedPreferences.getString("year", "0");
            return s;
        } else {
            return "";
        }
    }

    @Override
    public void onCreate() {
        // The framework requires super.onCreate before any other work.
        super.onCreate();


        context = getApplicationContext();
        // The queue and preferences must exist before setServer and before any request is queued
        // below, since every request method dereferences both.
        requestQueue = Volley.newRequestQueue(context);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sharedPreferences = getSharedPreferences("MyDataStack", MODE_PRIVATE);


        // Runs before any request is queued, so the first requests already go to the saved server.
        setServer();


        // Installs a global view inflation interceptor so views without an explicit fontPath
        // attribute get the medium IRANSansX font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("IRANSansXMedium.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()

                ))
                .build());
        G.rubik = Typeface.createFromAsset(getAssets(), "rubik.ttf");
        G.iran = Typeface.createFromAsset(getAssets(), "iran.ttf");
        G.iranSansXRegular = Typeface.createFromAsset(getAssets(), "IRANSansXRegular.ttf");
        G.iranSansXMedium = Typeface.createFromAsset(getAssets(), "IRANSansXMedium.ttf");
        G.iranSansXBold = Typeface.createFromAsset(getAssets(), "IRANSansXBlack.ttf");// کلفت تر
        // Must be set before update_v_1405_1406, because deleteDB builds the database file path
        // from DB_PATH.
        G.DB_PATH = getDatabasePath("database.db").getParent() + "/";
        G.EXTERNAL_DB_PATH = G.DIR_SDCARD + "/Android/data/" + G.context.getPackageName() + "/files/database/";

        // One-time wipe of preferences and the local database. It also runs the purchase check
        // that may set know_you_have_old_buy.
        update_v_1405_1406();
        device_id = G.getDeviceID(G.context);
        // Loads username, api and mobile into statics; the ad requests queued below read mobile
        // from them.
        G.getUserMeta();


        // After two seconds, xxxx2(true) decrypts the is_buy setting. temp_is_buy becomes 1 if
        // either that or the buy_old preference is true. Only a current purchase leads to
        // checkUpdate. xxx is computed once so the database is opened only once.
        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean xxx = G.xxxx2(true);
                if (G.xxxx() || xxx) {
                    G.temp_is_buy = 1;
                }
                if (xxx) {
                    checkUpdate();
                }
            }
        }, 2000);

        // Ads are checked only while a connection is up, so ad_count counts online launches only.
        if (isNetworkAvailable(context)) {
            checkAD();
        }

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int versionCode = pInfo.versionCode;
            // Display label joining the version name, version code and a fixed suffix; name "2.1"
            // and code 21 give "2.1 , 21 , " followed by that suffix.
            app_version = version + " , " + versionCode + " , " + "17 Shahrivar 1405";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Loads the old-purchase state from preferences, after the possible wipe above, so later
        // screens can read it from statics.
        product_id_old = "" + G.sharedPreferences.getInt("db_number", 0);
        old_active = G.sharedPreferences.getBoolean("buy_old", false);
        old_active_year = G.sharedPreferences.getString("year", "0");
        product_id_old = "" + G.sharedPreferences.getInt("db_number", 0);
    }

    /**
     * Switches to server 2 only when the saved flag is set; otherwise the field initialisers
     * already point at server 1.
     */
    private void setServer() {
        if (G.sharedPreferences.getBoolean("server2", false)) { // ! read sharePrefrence server setting
            G.changeServer();
        }
    }

    /**
     * The count is read before it is incremented. Launches that start with ad_count 3, 6, 9 and so
     * on fetch the two banner slots, while the first launch (count 0) does not. The list-type
     * banners are requested every time the list is empty.
     */
    private void checkAD() {
        if (G.sharedPreferences.getInt("ad_count", 0) % 3 == 0 && G.sharedPreferences.getInt("ad_count", 0) != 0) {
            get_ad_type_1();
            get_ad_type_2();
        }
        increasecheckAD();
        get_ad_type_3();
    }

    /**
     * Adds one to the stored ad counter. A missing key counts as 0, so the first call stores 1.
     */
    public static void increasecheckAD() {
        SharedPreferences.Editor editor = G.sharedPreferences.edit();
        editor.putInt("ad_count", G.sharedPreferences.getInt("ad_count", 0) + 1);
        editor.commit();
    }

    /**
     * Same modulo scheme as checkAD with a step of 4: launches that start with update_count 4, 8
     * and so on query the updater. The query is sent only if database.db exists under DB_PATH. The
     * counter rises only while online.
     */
    private void checkUpdate() {
        if (isNetworkAvailable(G.context)) {
            if (G.sharedPreferences.getInt("update_count", 0) % 4 == 0 && G.sharedPreferences.getInt("update_count", 0) != 0) {
                if ((new File(DB_PATH + "database.db")).exists()) {
                    get_updater_count_data();
                }
            }
            increaseUpdate();
        }
    }

    /**
     * Asks the updater how many items changed since the local database version and shows the count
     * in a long toast. Errors and unparsable responses are ignored apart from a stack trace.
     */
    public static void get_updater_count_data() {
        // Must run first so that databaseVersion is current when getParams reads it at send time.
        G.checkDbVersion();
        StringRequest request = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_UPDATER + "counter", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // Only STATUS "1" updates needUpdate and shows the toast. Any other status
                        // leaves the previous value.
                        if (object.getString("STATUS").toString().equals("1")) {
                            G.needUpdate = object.getInt("VALUE");

                            Toast.makeText(G.context,
                                    G.needUpdate
                                            + " مورد تغییر یافته شده برای اپدیت اقدام کنید! "
                                    , Toast.LENGTH_LONG)
                                    .show();

                        }
                    } catch (JSONException e) {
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
                Map<String, String> map = new HashMap<>();
                map.put("paye", G.paye_id);
                map.put("level", G.field_id);
                map.put("version", databaseVersion + "");
                map.put("app_version", G.db_code);
                return map;
            }
        };
        G.requestQueue.add(request);
    }

    /**
     * Reads the db_version setting into databaseVersion. When the setting is null or empty, it
     * stores "1" and uses 1. The database is opened and closed within the call.
     */
    public static void checkDbVersion() {
        databaseAccess = DatabaseAccess.getInstance(context);
        databaseAccess.open();

        // get_setting is called up to three times here. A non-numeric stored value makes parseInt
        // throw NumberFormatException out of this method.
        if (databaseAccess.get_setting("db_version") != null && !databaseAccess.get_setting("db_version").toString().equals(""))
            databaseVersion = Integer.parseInt(databaseAccess.get_setting("db_version"));
        else {
            databaseAccess.insert_setting("db_version", "1");
            databaseVersion = 1;
        }
        databaseAccess.close();
    }

    /**
     * Adds one to update_count. A missing key counts as 0, so the first call stores 1.
     */
    public static void increaseUpdate() {
        SharedPreferences.Editor editor = G.sharedPreferences.edit();
        editor.putInt("update_count", G.sharedPreferences.getInt("update_count", 0) + 1);
        editor.commit();
    }

    /**
     * Requests banner type 1 unless a banner is already held. A "SUCCESS" status fills the
     * content, the URL and the available flag together, so a reader that checks the flag sees both
     * strings.
     */
    private void get_ad_type_1() {
        if (!ad_1_available) {
            StringRequest request = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_AD + "advertising", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("STATUS").toString().equals("SUCCESS")) {
                                G.ad_1_content = object.getString("BANNER_CONTENT").toString();
                                G.ad_1_url = object.getString("BANNER_URL").toString();
                                ad_1_available = true;
                            }
                        } catch (JSONException e) {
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
                    Map<String, String> map = new HashMap<>();
                    map.put("mobile", G.mobile);
                    map.put("paye", G.paye_id);
                    map.put("level", G.field_id);
                    // getParams runs when Volley builds the request body, so buyer is read at that
                    // moment and not when the request object is created.
                    map.put("buyer", temp_is_buy + "");
                    map.put("type", "1");
                    map.put("book_id", "0");
                    return map;
                }
            };

            G.requestQueue.add(request);
        }
    }

    /**
     * Same as get_ad_type_1, but for banner type 2 and its own three fields.
     */
    private void get_ad_type_2() {
        if (!ad_2_available) {
            StringRequest request = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_AD + "advertising", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("STATUS").toString().equals("SUCCESS")) {
                                G.ad_2_content = object.getString("BANNER_CONTENT").toString();
                                G.ad_2_url = object.getString("BANNER_URL").toString();
                                ad_2_available = true;
                            }
                        } catch (JSONException e) {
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
                    Map<String, String> map = new HashMap<>();
                    map.put("mobile", G.mobile);
                    map.put("paye", G.paye_id);
                    map.put("level", G.field_id);
                    map.put("buyer", temp_is_buy + "");
                    map.put("type", "2");
                    map.put("book_id", "0");
                    return map;
                }
            };

            G.requestQueue.add(request);
        }
    }

    /**
     * Requests the list of type-3 banners, but only while ads is empty. The response must be a
     * JSON array of objects with BANNER_ID, BANNER_TEXT, BANNER_CONTENT and BANNER_URL.
     */
    private void get_ad_type_3() {
        if (ads.isEmpty()) {
            StringRequest request = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_AD + "advertising", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        try {
                            JSONArray array = new JSONArray(response);
                            // The list is cleared before parsing. If an item fails to parse
                            // midway, the items added before it remain in the list.
                            G.ads.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                ModelBooks book = new ModelBooks(item.getInt("BANNER_ID"),
                                        item.getString("BANNER_TEXT"), item.getString("BANNER_CONTENT"),
                                        item.getString("BANNER_URL"));
                                G.ads.add(book);
                            }
                        } catch (JSONException e) {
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
                    Map<String, String> map = new HashMap<>();
                    map.put("mobile", G.mobile);
                    map.put("paye", G.paye_id);
                    map.put("level", G.field_id);
                    map.put("buyer", temp_is_buy + "");
                    map.put("type", "3");
                    map.put("book_id", "0");
                    return map;
                }
            };

            G.requestQueue.add(request);
        }
    }

    /**
     * Reads the "store" option. Only a GET_VALUE status changes ad_4_available, to true when VALUE
     * parses to 1 and false otherwise.
     */
    private void get_ad_type_4() {
        StringRequest request = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_OPTION + "get_option", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getString("STATUS").toString().equals("GET_VALUE")) {
                            if (Integer.valueOf(object.getString("VALUE").toString()).intValue() == 1) {
                                G.ad_4_available = true;
                            } else {
                                G.ad_4_available = false;
                            }
                        }
                    } catch (JSONException e) {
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
                Map<String, String> map = new HashMap<>();
                map.put("param", "store");
                return map;
            }
        };

        G.requestQueue.add(request);
    }

    /**
     * Runs deleteDB only while the update_1405_1406 flag is missing, so the wipe happens once per
     * install.
     */
    private void update_v_1405_1406() {
        if (!G.sharedPreferences.getBoolean("update_1405_1406", false)) {
            deleteDB();
        }
    }

    // clears stored data and the old database once after an update
    private static void deleteDB() {
        SharedPreferences.Editor editor = G.sharedPreferences.edit();
        // clear() removes every key, including login data and the server2 flag. The server choice
        // that setServer made earlier in this onCreate still holds in memory for this process.
        editor.clear().commit();
        // The flag is written after the wipe, because clear() would erase it if it were written
        // earlier.
        editor.putBoolean("update_1405_1406", true);
        editor.commit();
        File file = new File(DB_PATH + "database.db");
        // The purchase check runs only while the file exists and before it is deleted, because
        // afterwards there would be nothing to read.
        if (file.exists() && xxxx2(false)) {
            know_you_have_old_buy = 1;
        }
        // Deletion is tried through the plain path, then the canonical path, then
        // Context.deleteFile by name. Each later step runs only if the file is still there.
        file.delete();
        if (file.exists()) {
            try {
                file.getCanonicalFile().delete();
                if (file.exists()) {
                    context.deleteFile(file.getName());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the stored year of an older purchase, or "" when none is stored.
     */
    public static String yearOld() {
        return G.sharedPreferences.getString("year", "");
    }

    /**
     * True only when the decrypted is_buy setting equals "true" and install_pid is above 15;
     * install_pid 16 passes and 15 does not. Decryption failures propagate, unlike in xxxx2.
     */
    public static Boolean y() throws Exception {
        type = true;
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
        databaseAccess.open();
        String buy = databaseAccess.get_setting("is_buy");
        databaseAccess.close();
        return CryptoHelper.decrypt(buy).equals("true")
                && G.sharedPreferences.getInt("install_pid", 0) > 15;
    }

    /**
     * Returns one raw value from the settings table. The database is opened and closed on every
     * call, so repeated reads reopen it each time.
     */
    public static String getsetting(String s) throws Exception {
        type = true;
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
        databaseAccess.open();
        String result = databaseAccess.get_setting(s);
        databaseAccess.close();
        return result;
    }

    /**
     * Rebuilds the file name from product_id_old; "3" gives database3.db. A download is offered
     * only when that file is not yet in DB_PATH. The source is the second server's old-database
     * folder. The dialog cannot be dismissed by tapping outside or pressing back.
     */
    public static void startDownloadAgain() {
        String addressDb = "database" + product_id_old + ".db";
        if (!new File(DB_PATH + addressDb).exists()) {
            DownloadProgressDialog downloadDialog = new DownloadProgressDialog(
                    currentActivity,
                    SERVER_FILES_OLD_DB_SERVER2 + addressDb,
                    null,
                    addressDb,
                    "دانلود مجدد پایگاه داده",
                    false,
                    true
            );
            downloadDialog.setCancelable(false);
            downloadDialog.setResultListener(new DownloadProgressDialog.OnDownloadResultListener() {

                @Override
                public void onDownloadSuccess(File file) {
                    Toast.makeText(
                            currentActivity,
                            "دانلود کامل شد. به صفحه اول مراجعه کنید.",
                            Toast.LENGTH_LONG
                    ).show();
                }

                @Override
                public void onDownloadFailed(String message) {
                    Toast.makeText(currentActivity, message, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onDownloadCancelled() {
                    Toast.makeText(
                            currentActivity,
                            "دانلود لغو شد",
                            Toast.LENGTH_SHORT
                    ).show();
                }
            });

            downloadDialog.show();
            // The size is set after show(). It is 85% of the screen width and 45% of its height;
            // on a 1080×2400 screen that is 918×1080 pixels.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
            int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.45);
            downloadDialog.getWindow().setLayout(width, height);
        }
    }


    /**
     * The "" + url concatenation turns a null url into the string "null" rather than passing null.
     */
    public static void goPDF(String url) {
        Intent goPDF = new Intent(currentActivity, ActivityPdf.class);
        goPDF.putExtra("URL", "" + url);
        currentActivity.startActivity(goPDF);
    }

    /**
     * Every extra is concatenated with "", so null arguments arrive in the activity as the text
     * "null".
     */
    public static void goDownload(String url, String name, String location) {
        Intent goDOWNLOAD = new Intent(currentActivity, ActivityDownload.class);
        goDOWNLOAD.putExtra("URL", "" + url);
        goDOWNLOAD.putExtra("NAME", "" + name);
        goDOWNLOAD.putExtra("LOCATION", "" + location);
        currentActivity.startActivity(goDOWNLOAD);
    }

    /**
     * Shows a download dialog with an optional backup URL. On success it opens the saved file in
     * the PDF screen; on failure or cancel it shows a toast on currentActivity.
     */
    public static void goDownloadNew(String downloadUrl, String backupDownloadUrl, String fileName, String dirName) {
        DownloadProgressDialog downloadDialog = new DownloadProgressDialog(currentActivity, downloadUrl, backupDownloadUrl, fileName, dirName);
        downloadDialog.setCancelable(false);
        downloadDialog.setResultListener(new DownloadProgressDialog.OnDownloadResultListener() {

            @Override
            public void onDownloadSuccess(File file) {
                goPDF(file.getAbsolutePath());
            }

            @Override
            public void onDownloadFailed(String message) {
                Toast.makeText(currentActivity, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onDownloadCancelled() {
                Toast.makeText(
                        currentActivity,
                        "دانلود لغو شد",
                        Toast.LENGTH_SHORT
                ).show();
            }
        });

        downloadDialog.show();
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.45);
        downloadDialog.getWindow().setLayout(width, height);
    }

    /**
     * Convenience overload that passes null as the backup URL.
     */
    public static void goDownloadNew(String downloadUrl, String fileName, String dirName) {
        goDownloadNew(downloadUrl, null, fileName, dirName);
    }

    /**
     * Same flow as goDownloadNew but without a directory name, using the book text title for the
     * dialog; the downloaded file also opens in the PDF screen.
     */
    public static void goDownloadBook(String downloadUrl, String backupDownloadUrl, String fileName) {
        DownloadProgressDialog downloadDialog = new DownloadProgressDialog(currentActivity, downloadUrl, backupDownloadUrl, fileName,
                "دانلود متن کتاب", true);
        downloadDialog.setCancelable(false);
        downloadDialog.setResultListener(new DownloadProgressDialog.OnDownloadResultListener() {

            @Override
            public void onDownloadSuccess(File file) {
                goPDF(file.getAbsolutePath());
            }

            @Override
            public void onDownloadFailed(String message) {
                Toast.makeText(currentActivity, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onDownloadCancelled() {
                Toast.makeText(
                        currentActivity,
                        "دانلود لغو شد",
                        Toast.LENGTH_SHORT
                ).show();
            }
        });

        downloadDialog.show();
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.45);
        downloadDialog.getWindow().setLayout(width, height);
    }

    /**
     * Convenience overload that passes null as the backup URL.
     */
    public static void goDownloadBook(String downloadUrl, String fileName) {
        goDownloadBook(downloadUrl, null, fileName);
    }


    /**
     * For an older purchase, checks that database<db_number>.db exists in DB_PATH. If it is
     * missing, old_active is cleared, a toast is shown, and the old-activation screen opens with
     * NEED_DOWNLOAD set. Without buy_old, only the statics are refreshed.
     */
    public static void validationExistDB() {

        boolean oldBuy = G.sharedPreferences.getBoolean("buy_old", false);
        product_id_old = "" + G.sharedPreferences.getInt("db_number", 0);
        product_id_old = "" + G.sharedPreferences.getInt("db_number", 0);
        old_active_year = G.sharedPreferences.getString("year", "");
        if (oldBuy) {

            File file = new File(DB_PATH + "database" + product_id_old + ".db");
            if (file.exists() == false) {
                old_active = false;
                Toast.makeText(context, "فایل به خوبی دانلود نشده است ، مجدد اقدام کنید", Toast.LENGTH_SHORT).show();
                Intent goto_oldBuy = new Intent(G.currentActivity, ActivityOldActive.class);
                goto_oldBuy.putExtra("NEED_DOWNLOAD", true);
                G.currentActivity.startActivity(goto_oldBuy);
            }
        }


    }

    /**
     * Opens the old-activation screen with NEED_OLD and returns false in every case.
     */
    public static boolean verify_old_year() {

        Intent goto_oldBuy = new Intent(G.currentActivity, ActivityOldActive.class);

        goto_oldBuy.putExtra("NEED_OLD", true);
        G.currentActivity.startActivity(goto_oldBuy);
        return false;
    }

    // returns the demo count only when the two stored counters still match each other
    public static int xx() {
        // The pair is valid when (10 − demo_counter) × 10 + layout equals 136. For demo_counter 3
        // and layout 66: 7 × 10 + 66 = 136, so 3 is returned. For 10 and 136, the first branch
        // returns 10. A pair that breaks the rule returns 0.
        int demo_counter = G.sharedPreferences.getInt("demo_counter", 0);
        int layout = G.sharedPreferences.getInt("layout", 0);
        int xx = 10;

        xx = xx - demo_counter;
        // A demo_counter below 1 or a layout below 25 returns 0 without checking the rule. The
        // lowest valid pair is 1 and 46.
        if (demo_counter >= 1 && layout >= 25) {
            if ((xx == 0) && (layout == 136))
                xx = 10;
            else if (((xx) * 10) + layout == 136)
                xx = demo_counter;
            else
                xx = 0;
            return xx;
        } else
            return 0; // no change happen
    }

    /**
     * Lowers demo_counter by 1 and layout by 10 in one commit, which keeps the rule checked by xx:
     * from 10 and 136 to 9 and 126, since 1 × 10 + 126 = 136. Changing only one of the two would
     * make xx return 0.
     */
    public static void xyx() {
        int demo_counter = G.sharedPreferences.getInt("demo_counter", 0);
        int layout = G.sharedPreferences.getInt("layout", 0);
        SharedPreferences.Editor editor = G.sharedPreferences.edit();
        editor.putInt("demo_counter", demo_counter - 1);
        editor.putInt("layout", layout - 10);
        editor.commit();
    }

    /**
     * Records that the user has left a comment; setUserMeta resets this flag to false.
     */
    public static void commented() {
        SharedPreferences.Editor editor = G.sharedPreferences.edit();
        editor.putBoolean("comment", true);
        editor.commit();
    }

    /**
     * Adds one to comment_count. A missing key counts as 0, and setUserMeta resets the count to 0.
     */
    public static void increaseComment() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("comment_count", sharedPreferences.getInt("comment_count", 0) + 1);
        editor.commit();
    }


    /**
     * Decrypts the is_buy setting and compares it with "true". Any exception from decryption is
     * caught and gives false. The argument is stored in the shared type field before the database
     * is read.
     */
    public static boolean xxxx2(boolean type) {
        G.type = type;
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
        databaseAccess.open();
        String buy = databaseAccess.get_setting("is_buy");
        databaseAccess.close();
        try {
            return CryptoHelper.decrypt(buy).equals("true");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Refreshes the three old-purchase statics from preferences and returns buy_old, which is
     * false when the key is missing.
     */
    public static boolean xxxx() {
        G.product_id_old = "" + G.sharedPreferences.getInt("db_number", 0);
        G.old_active = G.sharedPreferences.getBoolean("buy_old", false);
        G.old_active_year = G.sharedPreferences.getString("year", "");
        return G.sharedPreferences.getBoolean("buy_old", false);
    }

    /**
     * True only when there is an active network and it reports connected; no active network gives
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Same test as isNetworkAvailable, but on failure it also shows a short toast on
     * currentActivity, which therefore must be set.
     */
    public static boolean isNetworkAvailableWithToast(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        } else {
            Toast.makeText(G.currentActivity, "به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Returns ANDROID_ID, or the fixed "DEVICE_ID_ERROR" text when the platform returns null.
     * onCreate stores the result in device_id.
     */
    public static String getDeviceID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null ? androidId : "DEVICE_ID_ERROR";
    }

    /**
     * On SDK above 28, where the telephony device ID is restricted to privileged apps, it returns
     * ANDROID_ID directly, with no error fallback.
     */
    public static String getDeviceIDTelephony(Context context) {
        if (Build.VERSION.SDK_INT > 28)
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        String deviceId = null;
        try {
            @SuppressLint("MissingPermission")
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
        }
        // A telephony ID starting with "00" is discarded so that the next step falls back to
        // ANDROID_ID.
        if (deviceId != null && (deviceId.startsWith("00") || deviceId.startsWith("000"))) {
            deviceId = null; // Invalid IMEI
        }

        // Falls back to ANDROID_ID when the telephony ID was missing, refused or discarded.
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if ("9774d56d682e549c".equals(deviceId) || deviceId == null) {
            // 9774d56d682e549c is an ANDROID_ID value shared by many devices
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        // Only a final null becomes "DEVICE_ID_ERROR"; any other value, including the shared
        // ANDROID_ID, is returned as it is.
        return deviceId != null ? deviceId : "DEVICE_ID_ERROR";
    }

    /**
     * Copies the login data from preferences into statics; the phone key feeds mobile. Missing
     * keys give empty strings.
     */
    public static void getUserMeta() {
        username = sharedPreferences.getString("username", "");
        api = sharedPreferences.getString("api", "");
        mobile = sharedPreferences.getString("phone", "");
    }

    /**
     * Stores the id under temp_book_id in preferences and leaves the static book_id unchanged.
     */
    public static void setBook_id(int id) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("temp_book_id", id);
        editor.commit();
    }

    /**
     * Saves login data and demo counters in one commit, and resets the comment count and flag.
     * demo_counter and layout must satisfy the rule in xx, for example 10 and 136, or xx will
     * return 0.
     */
    public static void setUserMeta(
            String username, String api, int demo_counter, boolean register, int layout, int demo_c, int text) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("username", username);
        editor.putString("api", api);
        editor.putInt("demo_counter", demo_counter);
        editor.putInt("layout", layout);
        editor.putInt("demo_counter_video", demo_c);
        editor.putInt("text", text);
        editor.putBoolean("check_register", register);
        editor.putInt("comment_count", 0);
        editor.putBoolean("comment", false);

        editor.commit();

        // After saving, it replaces the current screen with the book list, so currentActivity must
        // be set.
        Intent intent = new Intent(G.currentActivity, ActivityBookList.class);
        G.currentActivity.startActivity(intent);
        G.currentActivity.finish();
    }

    /**
     * Stores phone and name. getUserMeta reads phone back into mobile.
     */
    public static void setUserMeta2(String phone, String name) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("phone", phone);
        editor.putString("name", name);
        editor.commit();
    }

    /**
     * Opens the book list and finishes the current activity, so back does not return to it.
     */
    public static void goMainPageFromG() {
        Intent intent = new Intent(G.currentActivity, ActivityBookList.class);
        G.currentActivity.startActivity(intent);
        G.currentActivity.finish();
    }

    /**
     * Opens the curriculum editing screen on top of the current activity.
     */
    public static void goEditCurr() {
        Intent intent = new Intent(G.currentActivity, ActivityEditCurr.class);
        G.currentActivity.startActivity(intent);
    }

    /**
     * Replaces only the ASCII digits 0 to 9 and copies every other character unchanged; "a12"
     * becomes "a۱۲". A null input returns null.
     */
    public static String toPersianDigits(String input) {
        if (input == null) {
            return null;
        }
        final StringBuilder out = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c >= '0' && c <= '9') {
                c = PERSIAN_DIGITS[c - '0'];
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Sends a push token to the server under the lock-app base, tagged with the product id and
     * market "1". It reloads login data from preferences first, so a login saved earlier in this
     * process is used.
     */
    public static void syncNajvaTokenWithServer(String token) {
        G.getUserMeta();

        String user = G.username;
        String apiKey = G.api;

        // Returns without a request when username, api or the token is null or empty, so
        // unregistered users send nothing.
        if (user == null || user.isEmpty() || apiKey == null || apiKey.isEmpty() || token == null || token.isEmpty()) {
            return;
        }

        // The response and any error are ignored, so a failed sync is not retried from here.
        StringRequest request = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_LOCKED_APP + "update-najva-token", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("username", user);
                map.put("api", apiKey);
                map.put("product_id", G.product_id + "");
                map.put("najvaclient", token);
                map.put("market", "1");
                return map;
            }
        };
        G.requestQueue.add(request);
    }


    /**
     * Opens the product screen with NOTIFY_WITH_OFF_MESSAGE set to "YES".
     */
    public static void goShopWithNotifOff() {
        Intent intent = new Intent(G.currentActivity, ActivityProduct.class);
        intent.putExtra("NOTIFY_WITH_OFF_MESSAGE", "YES");
        G.currentActivity.startActivity(intent);
    }

    /**
     * 1 once the delayed check in onCreate finds either kind of purchase. The ad requests send it
     * as buyer.
     */
    public static int temp_is_buy = 0;

    /**
     * Clears only the old-purchase flag, in memory and in preferences; the stored db_number and
     * year are kept.
     */
    public static void reset_to_new_year() {
        old_active = false;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("buy_old", false);
        editor.commit();
    }

    /**
     * Chooses the database file name. With old_active true and db_number 5, it returns
     * "database5.db"; otherwise it returns "database.db". product_id_old is refreshed from
     * preferences before use.
     */
    public static String old_status() {
        if (old_active) {
            G.product_id_old = "" + G.sharedPreferences.getInt("db_number", 0);
            return "database" + product_id_old + ".db";
        } else {
            return "database.db";
        }
    }


}
