/*
 * Settings screen that shows and shares a device code, applies server-driven content updates to
 * the local database, activates an offline code, shows account details and clears the
 * second-server preference. An update starts in startTimer, which first asks the "counter"
 * endpoint how many steps are pending and stores that in G.needUpdate. It then runs one
 * startUpdate request per step, and a one-second poller waits until the shared updating flag
 * clears before starting the next step. Each update reply carries the new database version, which
 * the next request sends back, so steps must run strictly one after another. Offline activation
 * posts the entered code and, on success, records the purchase through x().
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.evtenix.app.webarts.hamrahpay.riyazi10.helper.CryptoHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ActivitySetting extends AppCompatActivity implements
        EasyPermissions.PermissionCallbacks {
    private static final int RC_LOCATION_CONTACTS_PERM = 124;
    private static final String TAG = "TAG";
    /**
     * Holds only READ_PHONE_STATE and is passed as the whole permission list in
     * StorageandPhoneTask.
     */
    private static final String[] WRITE_AND_PHONE =
            {Manifest.permission.READ_PHONE_STATE};
    DialogPermistion permistion_dialog;
    /**
     * v_temp is the device-code text that is shown and shared, and it stays empty until a code is
     * built. _username and _api come from preferences in onCreate. _code is set by the activate
     * button, and all three are read when the activation request builds its parameters.
     */
    String v_temp = "", _username = "", _api = "", _code = "";
    /**
     * One-based number of the next update step. The counter reply resets it to 1, and each step
     * shows it as "_counter/needUpdate" before incrementing it.
     */
    int _counter = 1;
    boolean updating = false; // an update step's answer is still awaited
    TextView txtVersion, txtDeviceCode;
    Button btnActiveOffline, btnUpdate, btnSupport, btnPersonal, btnChangeServer;
    ImageView logooverflow, logolow, darkmoon;
    Animation fadein, fadeout, rotate180, apear;
    ViewGroup lytOffline, lytDownload, lytUpdate, lytServer, lytDevice;
    EditText edtCodeOffline;
    DatabaseAccess databaseAccess;
    /**
     * Debounce flag for the activate button, set on a valid tap and cleared five seconds later.
     */
    boolean btnPressed = false;
    ProgressBar progressBar_cyclic;
    private TextView textView;
    SharedPreferences sharedPreferences;


    @Override
    protected void onResume() {
        // Set before super.onResume so the server button's finish() and StorageandPhoneTask, which
        // both go through G.currentActivity, act on this screen.
        G.currentActivity = this;
        super.onResume();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        sharedPreferences = getSharedPreferences("MyDataStack", MODE_PRIVATE);

        txtDeviceCode = findViewById(R.id.txtDeviceCode);

        // SDK_INT above 28 means API 29 and later, where the code is built at once and tagged "A
        // >10". Older versions need READ_PHONE_STATE first, so the code is filled either now or
        // after onPermissionsGranted.
        if (Build.VERSION.SDK_INT > 28) {
            v_temp = G.getDeviceIDTelephony(G.context) + "\n" + G.APP_NAME_FA + getString(R.string.name_1405) + "\n" + "A >10";
            txtDeviceCode.setText(v_temp);

        } else {

            if (!hasPhonePermission()) {
                open_permistion_dialog();
            } else {
                getdeviceunder10();
            }
        }


        btnSupport = findViewById(R.id.btnSupport);
        btnSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shares v_temp as plain text, which is still empty on older versions if the
                // permission has not been granted yet.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, v_temp);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        // Missing username or api values default to empty strings, and they are sent that way on
        // activation.
        sharedPreferences = getSharedPreferences("MyDataStack", MODE_PRIVATE);
        _username = sharedPreferences.getString("username", "");
        _api = sharedPreferences.getString("api", "");

        textView = findViewById(R.id.txtProgressbar);
        lytDownload = findViewById(R.id.lytDownload);
        lytServer = findViewById(R.id.lytServer);
        progressBar_cyclic = findViewById(R.id.progressBar_cyclic);
        progressBar_cyclic.setIndeterminate(true);
        // Tints the spinner's indeterminate drawable with SRC_IN so only its drawn pixels take the
        // colour.
        progressBar_cyclic.getIndeterminateDrawable().setColorFilter(Color.rgb(242, 110, 79), android.graphics.PorterDuff.Mode.SRC_IN);

        btnUpdate = findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startTimer();
            }
        });

        // An ON_FORCE extra set to true starts the update as soon as the screen opens. A missing
        // key or a false value does nothing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("ON_FORCE")) {
                boolean doUpdate = extras.getBoolean("ON_FORCE", false);
                if (doUpdate) {
                    startTimer();
                }
            }
        }

        txtVersion = findViewById(R.id.txtVersion);
        // Any G.server value other than 2 shows the first label.
        String _server = "سرور یک";
        if (G.server == 2) {
            _server = "سرور دو";
        }
        txtVersion.setText(G.app_version + "\n" + _server);

        btnActiveOffline = findViewById(R.id.btnActiveOffline);
        btnPersonal = findViewById(R.id.btnPersonal);

        btnPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    open_DialogMessage_Personal();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnChangeServer = findViewById(R.id.btnChangeServer);
        btnChangeServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("server2", false);
                    editor.commit();

                    Toast.makeText(G.context, " با موفقیت انجام شد ", Toast.LENGTH_LONG).show();
                    G.currentActivity.finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        edtCodeOffline = findViewById(R.id.edtCodeOffline);
        btnActiveOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                _code = edtCodeOffline.getText().toString();

                // The code must be exactly 16 characters. Any other length shows the error toast,
                // and no request is made.
                if (_code.length() != 16) {
                    Toast.makeText(G.context, "کد به درستی وارد نشده است", Toast.LENGTH_LONG).show();
                } else {

                    int X_PRODUCT_ID;
                    try {
                        // The first six characters must parse as an integer. A non-numeric prefix
                        // becomes 0, which the range check below rejects.
                        X_PRODUCT_ID = Integer.parseInt(_code.substring(0, 6));
                    } catch (NumberFormatException e) {
                        // a non-numeric prefix is treated as an invalid code
                        X_PRODUCT_ID = 0;
                    }
                    // Bounds are exclusive: "7000010000000000" gives 700001 and passes, while
                    // "7000000000000000" gives 700000 and fails.
                    if (!(700000 < X_PRODUCT_ID && X_PRODUCT_ID < 999999)) {
                        Toast.makeText(G.context, "کد به درستی وارد نشده است", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Taps within five seconds of an accepted one are ignored. The flag is also
                    // released when there is no network, in which case nothing is sent and no
                    // message appears.
                    if (!btnPressed) {
                        btnPressed = true;
                        if (G.isNetworkAvailable(getBaseContext())) {

                            G.getUserMeta();

                            Toast.makeText(G.context, "لطفا صبر کنید...", Toast.LENGTH_SHORT).show();
                            InitializeOffline();
                        }

                        G.HANDLER.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                btnPressed = false;
                            }
                        }, 5000L);
                    }
                }
            }
        });

        // Runs after every listener is wired. It looks up the animated views and starts their
        // animations.
        Animate();

        // The panel shows only while server2 is true. The default false hides it.
        Boolean status = sharedPreferences.getBoolean("server2", false);
        if (status) {
            lytServer.setVisibility(View.VISIBLE);
        } else {
            lytServer.setVisibility(View.GONE);
        }
    }


    /**
     * Static reference to the most recently built account dialog. Each tap replaces it.
     */
    static DialogMessage DialogMessage_Personal;

    /**
     * Builds the account text from the stored phone and username, G.OldList() and, only when G.y()
     * is true, the level setting. Any exception from that level lookup is swallowed and the level
     * line is left out.
     */
    private void open_DialogMessage_Personal() throws Exception {

        String _phone = sharedPreferences.getString("phone", "");
        String _username = sharedPreferences.getString("username", "");
        String old_products = G.OldList();
        String levels = "";

        try {
            if (G.y()) {
                levels = "محصول خریداری شده: \n" + G.getsetting("level");
            }
        } catch (Exception e) {

        }

        DialogMessage_Personal = new DialogMessage(this, "اطلاعات حساب کاربر",
                "شماره تلفن ثبت شده:\n" + _phone + "\n" +
                        "شناسه کاربری:\n" + _username + "\n" +
                        levels + old_products + "\n");

        DialogMessage_Personal.show();

        // Sized after show() to 90% of the screen in each direction. For example, a 1080x2340
        // display gives a 972x2106 window.
        int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
        int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
        DialogMessage_Personal.getWindow().setLayout(width, height);

    }

    /**
     * Builds the same text as the API 29+ branch but tags it "A <10". It is reached from onCreate
     * when the permission is already held, or from onPermissionsGranted.
     */
    private void getdeviceunder10() {

        v_temp = G.getDeviceIDTelephony(G.context) + "\n" + G.APP_NAME_FA + getString(R.string.name_1405) + "\n" + "A <10";
        txtDeviceCode.setText(v_temp);
    }

    /**
     * The single apear animation instance is started on all three layouts, so they animate
     * together.
     */
    private void Animate() {

        fadein = AnimationUtils.loadAnimation(this, R.anim.fadein);
        fadeout = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        rotate180 = AnimationUtils.loadAnimation(this, R.anim.rotate);
        apear = AnimationUtils.loadAnimation(this, R.anim.apear);

        logooverflow = findViewById(R.id.logooverflow);
        logolow = findViewById(R.id.logolow);
        darkmoon = findViewById(R.id.imgdarkmoon);

        lytOffline = findViewById(R.id.lytOffline);
        lytUpdate = findViewById(R.id.lytUpdate);
        lytDevice = findViewById(R.id.lytDevice);


        logooverflow.startAnimation(fadeout);
        logolow.startAnimation(fadein);
        darkmoon.startAnimation(rotate180);
        lytOffline.startAnimation(apear);
        lytUpdate.startAnimation(apear);
        lytDevice.startAnimation(apear);
    }

    /**
     * Runs only when G.xxxx2(true) is true. With steps pending it performs one step; with none it
     * asks the server for the step count and calls itself again.
     */
    private void startTimer() {

        if (G.xxxx2(true)) {

            // Example with needUpdate 3: the display shows 1/3, 2/3 and 3/3 as _counter goes up to
            // 4. Then 4 > 3 hides the progress, shows a toast and resets needUpdate to 0.
            if (G.needUpdate > 0) {
                lytDownload.setVisibility(View.VISIBLE);

                startUpdate();

                textView.setText(_counter + "/" + G.needUpdate);
                _counter++;

                // Polls every second rather than waiting a fixed time, because a step must not
                // start until the previous reply has stored its version.
                G.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (updating) { // the next step asks with the version this one stores
                            G.HANDLER.postDelayed(this, 1000);
                            return;
                        }
                        if (G.needUpdate == 0) return; // the step failed and said so
                        if (_counter <= G.needUpdate) {
                            startTimer();
                        } else {
                            lytDownload.setVisibility(View.GONE);
                            Toast.makeText(G.context, "با موفقیت انجام شد", Toast.LENGTH_LONG).show();
                            G.needUpdate = 0;
                        }
                    }
                }, 1000);

            } else {

                // needUpdate is 0, so no steps are known yet. G.checkDbVersion() runs before the
                // count request is built.
                G.checkDbVersion();

                StringRequest counterRequest = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_UPDATER + "counter", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj;
                                obj = new JSONObject(response);
                                // On STATUS "1", VALUE becomes the step count and the recursive
                                // call takes the step branch when VALUE is positive. Any other
                                // status only shows a toast.
                                if (obj.getString("STATUS").toString().equals("1")) {

                                    G.needUpdate = obj.getInt("VALUE");
                                    _counter = 1;
                                    startTimer();

                                } else {
                                    Toast.makeText(G.context, "آپدیتی موجود نیست", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    // A failed count request shows nothing and leaves needUpdate at 0.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
                    // Volley calls this when it sends the request, so "version" carries the
                    // G.databaseVersion current at that moment.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("paye", G.paye_id);
                        params.put("level", G.field_id);
                        params.put("version", G.databaseVersion + "");
                        params.put("app_version", G.db_code);
                        return params;
                    }
                };
                G.requestQueue.add(counterRequest);

            }

        } else {
            Toast.makeText(G.context, "سال تحصیلی جدید هنوز خرید نشده است.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * updating is set before enqueueing so the poller in startTimer cannot start another step
     * while this one is in flight.
     */
    private void startUpdate() {

        updating = true;
        StringRequest updateRequest = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_UPDATER + "update", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared first, so every reply counts as a finished step, including one with a
                // non-"1" status or unparsable JSON that changed nothing.
                updating = false;
                if (response != null) {
                    try {
                        JSONObject obj;
                        obj = new JSONObject(response);

                        if (obj.getString("STATUS").toString().equals("1")) {

                            // The new version goes into G.databaseVersion, which the next request
                            // sends. Each handler below also persists it through updateDbVersion.
                            G.databaseVersion = obj.getInt("_VERSION");
                            int _NEXT_UPDATE = obj.getInt("_NEXT_UPDATE");
                            String _MESSAGE = obj.getString("MESSAGE").toString();

                            // The three MESSAGE checks are independent, but their values differ,
                            // so at most one matches.
                            if (_MESSAGE.equals("UPDATE_FOUND_DELETE")) {
                                int _TYPE = obj.getInt("_TYPE");
                                int _PRACTICE_ID = obj.getInt("_PRACTICE_ID");
                                int _PART_ID = obj.getInt("_PART_ID");

                                // Type 1 deletes by _PRACTICE_ID and type 2 by _PART_ID. Any other
                                // type changes nothing, and the version is then kept only in
                                // G.databaseVersion, not in the db_version setting.
                                switch (_TYPE) {
                                    case 1:
                                        deletePractice(_PRACTICE_ID, G.databaseVersion);
                                        break;
                                    case 2:
                                        deletePart(_PART_ID, G.databaseVersion);
                                        break;
                                    default:
                                }

                            }

                            // An UPDATE_ message edits the existing row (type 1), while a CREATE_
                            // message inserts a new one (type 0).
                            if (_MESSAGE.equals("UPDATE_FOUND_PRACTICE") || _MESSAGE.equals("CREATE_FOUND_PRACTICE")) {

                                String _TYPE_ID = obj.getString("_TYPE_ID");
                                int _PART_ID = obj.getInt("_PART_ID");
                                String _CONTENT = obj.getString("_CONTENT");
                                int _PAGE = obj.getInt("_PAGE");
                                int _LOCAL_ID = obj.getInt("_LOCAL_ID");

                                if (_MESSAGE.equals("UPDATE_FOUND_PRACTICE")) {
                                    doUpdatePractice(_TYPE_ID, _PART_ID, _CONTENT, _PAGE, _LOCAL_ID, G.databaseVersion, 1);
                                } else {
                                    doUpdatePractice(_TYPE_ID, _PART_ID, _CONTENT, _PAGE, _LOCAL_ID, G.databaseVersion, 0);
                                }

                            }

                            if (_MESSAGE.equals("UPDATE_FOUND_PART") || _MESSAGE.equals("CREATE_FOUND_PART")) {

                                int _LOCAL_ID = obj.getInt("_LOCAL_ID");
                                String _NAME = obj.getString("_NAME");
                                String _NICNAME = obj.getString("_NICNAME");
                                int _PAGE = obj.getInt("_PAGE");
                                int _BOOK_ID = obj.getInt("_BOOK_ID");

                                if (_MESSAGE.equals("UPDATE_FOUND_PART")) {
                                    doUpdatePart(_BOOK_ID, _NAME, _NICNAME, _LOCAL_ID, G.databaseVersion, 1);
                                } else {
                                    doUpdatePart(_BOOK_ID, _NAME, _NICNAME, _LOCAL_ID, G.databaseVersion, 0);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON only logs here. The poller still moves on
                        // to the next step.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Resetting needUpdate to 0 makes the poller stop at its needUpdate check, ending
                // the whole run after hiding the progress view.
                updating = false;
                G.needUpdate = 0;
                lytDownload.setVisibility(View.GONE);
                Toast.makeText(G.context, "اتصال به سرور امکان پذیر نیست،در ساعاتی دیگر تلاش کنید.", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("paye", G.paye_id);
                params.put("level", G.field_id);
                params.put("version", G.databaseVersion + "");
                params.put("app_version", G.db_code);
                return params;
            }
        };
        G.requestQueue.add(updateRequest);
    }

    /**
     * type 0 inserts and any other value edits. The database is opened and closed around the
     * write, then reopened in updateDbVersion to store the version.
     */
    private void doUpdatePart(int bookId, String partName, String partNickName, int localId, int databaseVersion, int type) {

        databaseAccess = DatabaseAccess.getInstance(G.context);
        databaseAccess.open();

        if (type == 0) {
            databaseAccess.insertPart(bookId, partName, partNickName, localId);
        } else {
            databaseAccess.editePart(bookId, partName, partNickName, localId);
        }
        databaseAccess.close();

        updateDbVersion(databaseVersion);
    }

    private void doUpdatePractice(String typeName, int partId, String
            practiceTitle, int pageNumber, int localId, int databaseVersion, int type) {
        // Content up to 2000 characters is stored unchanged. For 2500 characters, 0..1949 stay as
        // they are, 1950..1954 are replaced by CryptoHelper.encrypt output, and 1955..2499 follow.
        // If encryption throws, the five original characters are kept.
        int theorySize = practiceTitle.length();
        // long contents are stored with a short encrypted slice in the middle
        if (theorySize > 2000) {
            final int START_INDEX = 1950;
            final int END_INDEX = 1955;
            String onGoingEncryption = practiceTitle.substring(START_INDEX, END_INDEX);
            try {
                onGoingEncryption = CryptoHelper.encrypt(onGoingEncryption);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String beforeEncryption = practiceTitle.substring(0, START_INDEX);
            String afterEncryption = practiceTitle.substring(END_INDEX, theorySize);
            practiceTitle = beforeEncryption + onGoingEncryption + afterEncryption;
        }
        databaseAccess = DatabaseAccess.getInstance(G.context);
        databaseAccess.open();
        // A null, empty or literal "null" type name becomes type 0.
        if (typeName == null || typeName.isEmpty() || typeName.equals("null")) {
            typeName = "0";
        }
        // The pattern accepts an optional minus sign and an integer without leading zeros, such as
        // "12" or "-3". Any other value, such as "abc" or "007", is looked up with
        // findTypePractice and that result's string form is used instead.
        if (!typeName.matches("-?(0|[1-9]\\d*)")) {
            typeName = databaseAccess.findTypePractice(typeName) + "";
        }
        if (type == 0) {
            databaseAccess.insertPractice(practiceTitle, partId, pageNumber, Integer.parseInt(typeName), localId);
        } else {
            databaseAccess.editePractice(practiceTitle, partId, pageNumber, Integer.parseInt(typeName), localId);
        }
        databaseAccess.close();

        updateDbVersion(databaseVersion);
    }

    /**
     * Deletes the practice row, then stores the version that came with the reply.
     */
    private void deletePractice(int practiceId, int databaseVersion) {
        databaseAccess = DatabaseAccess.getInstance(G.context);
        databaseAccess.open();
        databaseAccess.deletePractice(practiceId);
        databaseAccess.close();

        updateDbVersion(databaseVersion);
    }

    /**
     * Deletes the part row, then stores the version that came with the reply.
     */
    private void deletePart(int partId, int databaseVersion) {
        databaseAccess = DatabaseAccess.getInstance(G.context);
        databaseAccess.open();
        databaseAccess.deletePart(partId);
        databaseAccess.close();

        updateDbVersion(databaseVersion);
    }

    /**
     * Stores the version as a string under the db_version setting, in its own open/close cycle.
     */
    private void updateDbVersion(int databaseVersion) {
        databaseAccess = DatabaseAccess.getInstance(G.context);
        databaseAccess.open();
        databaseAccess.update_setting("db_version", databaseVersion + "");
        databaseAccess.close();
    }

    /**
     * Refreshes G.device_id and captures Build.MODEL, which is sent as the "phone" field. The
     * STATUS and MESSAGE checks in the reply are independent, and only MESSAGE "SELL_SUCCESS"
     * calls x().
     */
    public void InitializeOffline() {

        G.device_id = G.getDeviceIDTelephony(G.context);
        final String model_name = Build.MODEL;
        StringRequest getTimerRequest = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_OFFLINE + "active", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response != null) {
                    try {
                        JSONObject obj;
                        obj = new JSONObject(response);
                        if (obj.getString("STATUS").toString().equals("-1")) {
                            Toast.makeText(G.context, "کد به درستی وارد نشده است", Toast.LENGTH_LONG).show();
                        }
                        if (obj.getString("MESSAGE").toString().equals("SELL_SUCCESS")) {
                            Toast.makeText(G.context, "فعال سازی انجام شد", Toast.LENGTH_LONG).show();
                            x();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON sends the user to the main page through
                        // G.goMainPageFromG(). Network errors are ignored.
                        G.goMainPageFromG();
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
                Map<String, String> params = new HashMap<String, String>();

                // Read when the request is sent, so _code holds whatever the button stored just
                // before enqueueing. "market" is always "1".
                params.put("device_id", G.getDeviceIDTelephony(G.context) + "");
                params.put("username", _username + "");
                params.put("api", _api + "");
                params.put("product_id", G.product_id);
                params.put("market", "1");
                params.put("mobile", G.mobile + "");
                params.put("phone", model_name + "");
                params.put("code", _code + "");

                return params;
            }
        };
        G.requestQueue.add(getTimerRequest);
    }

    /**
     * Records a successful activation: it sets G.type, stores "true" under is_buy and writes
     * install_pid 20 with a synchronous commit. If encryption throws, the plain "true" is stored.
     */
    private void x() {

        G.type = true;

        String v = "true";
        try {
            v = CryptoHelper.encrypt(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DatabaseAccess access = DatabaseAccess.getInstance(G.context);
        access.open();
        access.update_setting("is_buy", v);
        access.close();

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("install_pid", 20);
        editor.commit();
    }

    /**
     * The dialog opens one second later and cannot be cancelled. It stays until
     * onPermissionsGranted dismisses it.
     */
    private void open_permistion_dialog() {

        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {

                permistion_dialog = new DialogPermistion(ActivitySetting.this, 3);
                permistion_dialog.setCancelable(false);
                permistion_dialog.show();

                int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
                int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);

                permistion_dialog.getWindow().setLayout(width, height);
            }
        }, 1000);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated in this activity pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    ////////////////////////////////////////HELPER////////////////////////////////////////
    private static boolean hasPhonePermission() {
        return EasyPermissions.hasPermissions(G.context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Requests the permission through G.currentActivity when it is missing. After a grant,
     * EasyPermissions calls this again, and the check then passes, so nothing more happens.
     */
    @AfterPermissionGranted(RC_LOCATION_CONTACTS_PERM)
    public static void StorageandPhoneTask() {
        if (!hasPhonePermission()) {
            EasyPermissions.requestPermissions(G.currentActivity, "برنامه نیازمند مجوز است", RC_LOCATION_CONTACTS_PERM, WRITE_AND_PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied, and into runs of methods annotated with the same request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

        // Closes the dialog opened by open_permistion_dialog, then fills in the device code that
        // onCreate left empty.
        permistion_dialog.dismiss();

        getdeviceunder10();

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial opens the app-settings dialog. Its result returns to
        // onActivityResult with DEFAULT_SETTINGS_REQ_CODE.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After returning from system settings, the permission is checked again and the toast
        // fills its placeholder with the yes or no string.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            String no = this.getString(R.string.no);
            String yes = this.getString(R.string.yes);
            Toast.makeText(this, this.getString(R.string.name_1402, hasPhonePermission() ? yes : no), Toast.LENGTH_LONG).show();
        }
    }
}
