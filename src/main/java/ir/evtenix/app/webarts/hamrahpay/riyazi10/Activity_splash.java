/*
 * Runs the splash screen: it plays an intro sound and animations, creates the notification
 * channels, and schedules a daily reminder alarm. It then decides where the user goes from flags
 * stored in the "MyDataStack" preferences. On a first run with network, main_function registers
 * the install with the server. A registered user is sent to the book list after five seconds;
 * anyone else gets the register dialog after four. A first run with no network only gets the
 * internet dialog. In parallel, getMainData loads server time and feature flags into G. The static
 * alarm and install helpers rely on onCreate having run first, because it sets alarmManager, the
 * pending intents and sharedPreferences.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessaging;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_splash extends AppCompatActivity {

    /**
     * Fallback for the boolean preference reads in starter, so a missing key reads as not
     * registered and not installed.
     */
    private static final boolean DEFAULT = false;
    /**
     * Filled by pre_install and sent as the "mobile" and "version" install parameters; static so
     * the static install_server_again can read them.
     */
    static String model_name = "";
    static String model_version = "";
    /**
     * Assigned in starter; the install response handlers and getMainData write through it, so they
     * must not run before starter.
     */
    private static SharedPreferences sharedPreferences;
    static String URL_INSTALL = "install";
    static String URL_LOAD = "setup_option";
    /**
     * Set in init_notif; every static alarm method uses it, so they need onCreate to have run
     * first.
     */
    static AlarmManager alarmManager;
    ProgressBar prgDownloader;
    boolean check_db = false;
    boolean check_register = false;
    boolean install = false;
    Animation fadein, fadeout, splash_rotion, slideup, animate, logo, apear;
    TextView txtPercent, txtMiniName, txtTitle, txtSemiTitle, txtSemiTitleg;
    ImageView logosplash, logobigblure, logominiblure, imgFooter, logobg, logooverflow, logolow, imgStudent;
    DialogInternet internet_dialog;
    DialogRegister register_dialog;
    /**
     * Set to true when the internet dialog is shown.
     */
    static boolean internetDialog;
    private long megAvailable = 0;
    int download_counter = 1;
    /**
     * Launch intent extras, read in onCreate for "type" and in go_book_list for the
     * discount-notification flag.
     */
    Bundle extras = null;
    /**
     * Lets install_server retry exactly once per activity instance after a network error.
     */
    boolean server2try = false;
    static PendingIntent pendingIntent_reOpen;
    static PendingIntent pendingIntent_buy;
    /**
     * Released either by its completion listener or in onDestroy.
     */
    MediaPlayer introPlayer;


    @Override
    protected void onResume() {
        // Publishes this activity through G; the list adapter, for example, loads images and
        // starts activities through G.currentActivity.
        G.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Must come before starter, because setAllNotif uses the alarm manager and pending intents
        // created here.
        init_notif();
        // Must come before starter so the install request has the device model and app version to
        // send.
        pre_install();

        play_intro_sound();

        animate = AnimationUtils.loadAnimation(this, R.anim.animate);
        splash_rotion = AnimationUtils.loadAnimation(this, R.anim.splash_rotion);
        logo = AnimationUtils.loadAnimation(this, R.anim.logo);
        fadein = AnimationUtils.loadAnimation(this, R.anim.fadein);
        fadeout = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        slideup = AnimationUtils.loadAnimation(this, R.anim.slideup);
        apear = AnimationUtils.loadAnimation(this, R.anim.apear);

        logobigblure = findViewById(R.id.logobigblure);
        logominiblure = findViewById(R.id.logominiblure);
        logosplash = findViewById(R.id.logosplash);
        logooverflow = findViewById(R.id.logooverflow);
        logolow = findViewById(R.id.logolow);
        imgStudent = findViewById(R.id.imgStudent);
        imgFooter = findViewById(R.id.imgFooter);
        logobg = findViewById(R.id.logobg);

        txtMiniName = findViewById(R.id.txtMiniName);
        txtTitle = findViewById(R.id.txtTitle);
        txtSemiTitle = findViewById(R.id.txtSemiTitle);
        txtSemiTitleg = findViewById(R.id.txtSemiTitleg);
        txtSemiTitleg.setText(" گام به گام " + G.APP_NAME_FA_MINI);

        logobigblure.startAnimation(animate);
        logominiblure.startAnimation(splash_rotion);
        logosplash.startAnimation(logo);
        imgStudent.startAnimation(slideup);
        txtMiniName.startAnimation(slideup);
        txtTitle.startAnimation(slideup);
        txtSemiTitle.startAnimation(slideup);
        txtSemiTitleg.startAnimation(slideup);
        imgFooter.startAnimation(apear);
        logobg.startAnimation(apear);
        logooverflow.startAnimation(fadeout);
        logolow.startAnimation(fadein);
        // Forces right-to-left layout for the Persian texts regardless of device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("type")) {
                // A launch intent with type "discount" sets G.mustGoShop; any other or missing
                // type leaves it unchanged.
                if (Objects.equals(extras.getString("type", ""), "discount"))
                    G.mustGoShop = true;
            }
        }
        starter();

        txtMiniName.setText(G.APP_NAME_FA);
    }

    /**
     * MediaPlayer.create returns null when the sound cannot be prepared, so the sound is skipped;
     * the player releases itself when playback ends.
     */
    private void play_intro_sound() {
        try {
            introPlayer = MediaPlayer.create(this, R.raw.intro);
            if (introPlayer != null) {
                introPlayer.setOnCompletionListener(MediaPlayer::release);
                introPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the player if the field is still set; any exception from the player
        // is printed and ignored, then the field is cleared.
        if (introPlayer != null) {
            try {
                if (introPlayer.isPlaying()) {
                    introPlayer.stop();
                }
                introPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            introPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * If the package lookup fails, model_version keeps its earlier value.
     */
    private void pre_install() {
        model_name = Build.MODEL;
        try {
            model_version = G.context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routing by stored state: not installed with network goes to main_function, which also
     * installs; not installed and offline only shows the internet dialog; installed always goes to
     * main_function.
     */
    private void starter() {

        sharedPreferences = getSharedPreferences("MyDataStack", MODE_PRIVATE);
        check_db = true;

        check_register = sharedPreferences.getBoolean("check_register", DEFAULT);
        install = sharedPreferences.getBoolean("install", DEFAULT);
        G.install_id = sharedPreferences.getInt("install_id", 0);

        if (!install) {
            if (G.isNetworkAvailable(G.context)) {
                main_function();
            } else {
                open_internet_dialog();
            }
        } else {
            main_function();
        }

        // Offline, or when the request fails, the server time falls back to the last stored value,
        // which is 0 if it was never fetched.
        if (G.isNetworkAvailable(G.context)) {
            getMainData();
        } else {
            // Offline, the server time falls back to the stored value without any request.
            G.unixTime = sharedPreferences.getInt("last_unix", 0);
        }

        setAllNotif();

    }

    /**
     * Both broadcasts use request code 0 but target different receiver classes, so the system
     * keeps them as two separate pending intents.
     */
    private void init_notif() {

        notification_channel();

        pendingIntent_reOpen = PendingIntent.getBroadcast(getApplicationContext(), 0,
                new Intent(this, broadcast_receiver.class), PendingIntent.FLAG_IMMUTABLE);
        pendingIntent_buy = PendingIntent.getBroadcast(getApplicationContext(), 0,
                new Intent(this, broadcast_receiver_buy.class), PendingIntent.FLAG_MUTABLE);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

    }

    /**
     * Both alarms are cancelled first so repeated launches never stack duplicates. Then only the
     * reopen reminder is set, once a day at a random time. nextInt(4) gives an hour of 16 to 19
     * and nextInt(28) a minute of 12 to 39, so draws of 1 and 18 give 17:30.
     */
    private void setAllNotif() {

        cancel_pendingIntent_buy();
        cancel_pendingIntent_reOpen();
        setRepeatingAlarmEveryXDays(1, 16 + new Random().nextInt(4), 12 + new Random().nextInt(28), pendingIntent_reOpen);

    }

    /**
     * Channels exist only from Android O on; older versions skip both blocks.
     */
    private void notification_channel() {

        // Create notificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id "Notification" at default importance.
            NotificationChannel notificationChannel = new NotificationChannel("Notification", "همیاربوک", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("برنامه همیاربوک");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Create notificationChannel2
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id "NotificationOff" at high importance, kept separate from the default
            // channel.
            NotificationChannel notificationChannel2 = new NotificationChannel("NotificationOff", "همیاربوک", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel2.setDescription("تخفیف های همیاربوک");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel2);
        }

    }

    /**
     * Repeats on elapsed time since boot, so wall-clock changes do not shift it. The first run
     * comes one interval from now; minutes = 5 gives 300000 ms for both.
     */
    public static void setRepeatingAlarmEveryXMinutes(int minutes, PendingIntent pendingIntent) {
        long intervalMillis = minutes * 60 * 1000;
        long firstTriggerMillis = SystemClock.elapsedRealtime() + intervalMillis;

        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                firstTriggerMillis,
                intervalMillis,
                pendingIntent
        );
    }

    /**
     * Fires at hour:minute wall-clock time every interval days, waking the device.
     */
    public static void setRepeatingAlarmEveryXDays(int interval, int hour, int minute, PendingIntent pendingIntent) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // A time of day already passed today moves to tomorrow; at 18:00, hour 16 and minute 20
        // give tomorrow at 16:20.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        long firstTriggerMillis = calendar.getTimeInMillis();
        // The trailing 1000L makes the product long; interval 1 gives 86400000 ms.
        long intervalMillis = interval * 24 * 60 * 60 * 1000L;

        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                firstTriggerMillis,
                intervalMillis,
                pendingIntent
        );
    }

    /**
     * Both cancel methods need init_notif to have set alarmManager and the pending intents.
     */
    public static void cancel_pendingIntent_buy() {
        alarmManager.cancel(pendingIntent_buy);
    }

    public static void cancel_pendingIntent_reOpen() {
        alarmManager.cancel(pendingIntent_reOpen);
    }

    private void main_function() {
        // Starts the install request, if one is needed, before routing; routing does not wait for
        // its result.
        start_install();

        if (check_register) {
            ensureNajvaTokenSynced();
            go_book_list();
        } else {
            open_register_popup();
        }
    }

    private void ensureNajvaTokenSynced() {
        // The token arrives asynchronously and is passed on only on success; a failure is silently
        // ignored.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> G.syncNajvaTokenWithServer(token));
    }

    private void getMainData() {
        // POST with no parameters; the response fills G's date, time and feature flags.
        StringRequest request = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_OPTION + URL_LOAD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.length() > 0) {
                            // getString throws JSONException when a key is missing; the catch then
                            // skips the remaining fields and the save of last_unix.
                            if (object.getString("STATUS").equals("SUCCESS")) {

                                G.persianDate = object.getString("DATE");
                                G.unixTime = Integer.parseInt(object.getString("UNIX_DATE"));

                                // Except ASK_VIEW_ACTIVE, these flags are only ever switched on
                                // here; a "0" leaves an earlier true value in G unchanged.
                                if (object.getString("STORY_ACTIVE").equals("1")) {
                                    G.STORY_ACTIVE = true;
                                }
                                if (object.getString("STORE_ACTIVE").equals("1")) {
                                    G.STORE_ACTIVE = true;
                                }
                                if (object.getString("ASK_VIEW_ACTIVE").equals("1")) {
                                    G.ASK_VIEW_ACTIVE = true;
                                } else {
                                    G.ASK_VIEW_ACTIVE = false;
                                }
                                if (object.getString("ASK_NEW_ACTIVE").equals("1")) {
                                    G.ASK_NEW_ACTIVE = true;
                                }
                                if (object.getString("VIDEO_PRACTICE_ACTIVE").equals("1")) {
                                    G.VIDEO_PRACTICE_ACTIVE = true;
                                }
                                // ACTIVE_BUY_OLD is optional; when it is absent or null,
                                // G.active_buy_old keeps its value.
                                if (object.has("ACTIVE_BUY_OLD") && !object.isNull("ACTIVE_BUY_OLD"))
                                    G.active_buy_old = object.optInt("ACTIVE_BUY_OLD", 0);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("last_unix", G.unixTime);
                                // commit writes synchronously, so the saved time is on disk before
                                // the handler returns.
                                editor.commit();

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
                // On a request failure, falls back to the last stored time, or 0 if none was
                // saved.
                G.unixTime = sharedPreferences.getInt("last_unix", 0);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();

                return params;
            }
        };

        G.requestQueue.add(request);
    }

    /**
     * After 4 s, shows a dialog the user cannot dismiss, sized to 90% of the screen; 1080x2340
     * pixels gives 972x2106.
     */
    private void open_internet_dialog() {

        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return; // the user has left the splash
                internetDialog = true;
                internet_dialog = new DialogInternet(Activity_splash.this);
                internet_dialog.setCancelable(false);
                internet_dialog.show();
                int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * .9);
                int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * .9);
                internet_dialog.getWindow().setLayout(width, height);

            }
        }, 4000);
    }

    private void start_install() {

        // Nothing happens once the install flag is stored.
        if (!install) {
            if (G.isNetworkAvailable(G.context)) {
                install_server();
            } else {
                open_internet_dialog();
            }
        }

    }

    // Install server //

    private void install_server() {

        StringRequest request = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_SETUP + URL_INSTALL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);

                        // INSTALL_SUCCESS and DATA_REPETITIVE are handled alike: the returned
                        // install_id and the install flag are stored. Any other status changes
                        // nothing.
                        if (object.getString("STATUS").toString().equals("INSTALL_SUCCESS")
                                || object.getString("STATUS").toString().equals("DATA_REPETITIVE")) {

                            G.install_id = Integer.parseInt(object.getString("install_id"));
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("install", true);
                            editor.putInt("install_id", G.install_id);
                            editor.commit();

                        }

                        if (object.getString("STATUS").toString().equals("INSTALL_FAILED")) {

                        }

                        if (object.getString("STATUS").toString().equals("DATA_NOT_VALID")) {

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Switches server through G on every error, then waits 2 s. The first error
                // retries once with a toast; a second error shows a toast and stops.
                G.changeServer();
                G.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!server2try) {
                            Toast.makeText(G.context, "درحل تلاش مجدد", Toast.LENGTH_LONG).show();
                            server2try = true;
                            install_server();
                        } else {
                            Toast.makeText(G.context, "مشکل در اتصال به سرور از برنامه خارج و چند دقیقه بعد تلاش کنید", Toast.LENGTH_LONG).show();
                            return;
                        }

                    }
                }, 2000);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();

                params.put("device", G.device_id);
                params.put("mobile", model_name);
                params.put("type", "1");
                params.put("version", model_version);

                return params;
            }
        };

        G.requestQueue.add(request);

    }

    /**
     * Static copy of install_server without the retry, using the same stored fields. It depends on
     * starter having set sharedPreferences and on model_name and model_version being filled.
     */
    public static void install_server_again() {

        StringRequest request = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_SETUP + URL_INSTALL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);

                        if (object.getString("STATUS").toString().equals("INSTALL_SUCCESS")
                                || object.getString("STATUS").toString().equals("DATA_REPETITIVE")) {

                            G.install_id = Integer.parseInt(object.getString("install_id"));
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("install", true);
                            editor.putInt("install_id", G.install_id);
                            editor.commit();

                        }

                        if (object.getString("STATUS").toString().equals("INSTALL_FAILED")) {

                        }

                        if (object.getString("STATUS").toString().equals("DATA_NOT_VALID")) {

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

                HashMap<String, String> params = new HashMap<>();

                params.put("device", G.device_id);
                params.put("mobile", model_name);
                params.put("type", "1");
                params.put("version", model_version);

                return params;
            }
        };

        G.requestQueue.add(request);

    }

    /**
     * Same delay, sizing and non-cancelable setup as the internet dialog, but shows the register
     * dialog.
     */
    private void open_register_popup() {

        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return; // the user has left the splash

                register_dialog = new DialogRegister(Activity_splash.this);
                register_dialog.setCancelable(false);
                register_dialog.show();
                int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * .9);
                int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * .9);
                register_dialog.getWindow().setLayout(width, height);

            }
        }, 4000);
    }

    /**
     * After 5 s, a true NOTIFY_WITH_OFF_MESSAGE extra goes to G.goShopWithNotifOff and leaves this
     * activity open. Otherwise it opens ActivityBookList and finishes the splash, so Back does not
     * return to it.
     */
    private void go_book_list() {

        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (extras != null && extras.containsKey("NOTIFY_WITH_OFF_MESSAGE") &&
                        extras.getBoolean("NOTIFY_WITH_OFF_MESSAGE", false)) {
                    G.goShopWithNotifOff();
                } else {
                    Intent intent = new Intent(Activity_splash.this, ActivityBookList.class);
                    startActivity(intent);
                    finish();
                }

            }
        }, 5000);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so this activity's view inflation passes through
        // ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
