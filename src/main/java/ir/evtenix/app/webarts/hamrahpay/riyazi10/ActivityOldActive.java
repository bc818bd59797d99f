/*
 * Shows a list of products fetched from the server and, on older Android versions, asks for
 * phone-state permission. onCreate binds AdapterProduct to the static products list, checks
 * network and permission, then calls main_function. main_function starts the POST request and may
 * show a download error dialog. The response callback clears, refills and sorts that same list,
 * then notifies the adapter. The permission flow spans open_permistion_dialog, StorageandPhoneTask
 * and the EasyPermissions callbacks, which share the static permistion_dialog.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ActivityOldActive extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Static, so the adapter and every instance of this activity share one list; each successful
     * response replaces its contents.
     */
    public static ArrayList<ModelProduct> products = new ArrayList<>();
    public static String getDeviceID_work = "";

    /**
     * Built once, when the class loads, from G.SERVER_ADDRESS_OLD_BUY followed by "products".
     */
    private final static String URL_GET_PRODUCTS = G.SERVER_ADDRESS_OLD_BUY + "products";
    public static String sku = "";//product sku
    public static String _username = "";
    public static String _api = "";
    ArrayAdapter<ModelProduct> listViewAdapter;
    public static int product_id = 0;
    public static String action = "";
    public static String amount = "";
    static boolean internetDialog = false;
    public static String actionn = "";
    public static String URL_USE = "";
    private static SharedPreferences sharedPreferences;
    private static DialogOld dialogOld;
    ListView lst_old_product;
    private static boolean payment_type = true;
    String PayCode = "";

    private static final int RC_LOCATION_CONTACTS_PERM = 124;
    /**
     * Both permissions are requested together, although hasPhonePermission checks only
     * READ_PHONE_STATE.
     */
    private static final String[] WRITE_AND_PHONE = {
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.POST_NOTIFICATIONS
    };
    /**
     * Static so that the static StorageandPhoneTask can dismiss it; it is assigned only inside
     * open_permistion_dialog.
     */
    static DialogPermistion permistion_dialog;
    DialogMessage DialogMessage_error;
    public static Activity activity = null;
    private static final String TAG = "TAG";

    @Override
    protected void onResume() {
        // Updated on each resume because StorageandPhoneTask uses G.currentActivity as the host
        // for the permission request.
        G.currentActivity = ActivityOldActive.this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_active);

        // Missing keys fall back to empty strings, so _username and _api are never null.
        sharedPreferences = getSharedPreferences("MyDataStack", Context.MODE_PRIVATE);
        _username = sharedPreferences.getString("username", "");
        _api = sharedPreferences.getString("api", "");

        // Forces a right-to-left layout for this window regardless of the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);


        // The adapter holds the same static list object, so refilling it and calling
        // notifyDataSetChanged refreshes the ListView without creating a new adapter.
        listViewAdapter = new AdapterProduct(products);
        lst_old_product = findViewById(R.id.lst_old_product);
        lst_old_product.setAdapter(listViewAdapter);

        // Offline, only a toast appears and no permission check is made; main_function still runs,
        // so the request goes out and its error listener shows the second toast.
        if (G.isNetworkAvailable(G.context)) {
            // On API 28 or lower, a missing READ_PHONE_STATE opens the explanatory dialog; on
            // newer versions nothing is asked here.
            if (needsPhonePermission()) {
                if (!hasPhonePermission()) {
                    open_permistion_dialog();
                }
            }
        } else {
            Toast.makeText(G.context, "به اینترنت متصل شوید", Toast.LENGTH_LONG).show();
        }

        main_function();
    }

    private void main_function() {
        // The request is asynchronous, so the error dialog below can appear before the list fills.
        get_products();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only an extra that is present and true shows the dialog; an absent or false extra
            // does nothing.
            if (bundle.containsKey("NEED_DOWNLOAD")) {
                boolean download = bundle.getBoolean("NEED_DOWNLOAD", false);
                if (download) {
                    DialogMessage_error = new DialogMessage(this, "خطا",
                            "فایل سال تحصیلی فعال شده به خوبی دانلود نشده است یا مشکلی برای آن پیش آمده است،ابتدا فیلترشکن موبایل را خاموش کنید و روی دکمه خرید یا فعال سازی بزنید و تا انتهای دانلود صبر کنید بعد از اتمام دانلود قادر به مشاهده تمرین های سال تحصیلی انتخاب شده هستید.اگر همچنان مشکلی دارید به پشتیبانی برنامه پیام بدید.");
                    DialogMessage_error.show();
                    // The size is set after show(); for example, a 1080×2340 px screen gives a
                    // 972×2106 dialog.
                    int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.90);//set width
                    int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.90);//set height
                    DialogMessage_error.getWindow().setLayout(width, height);
                }
            }
        }
    }

    private void open_permistion_dialog() {
        // The dialog opens 1000 ms later on G.HANDLER and cannot be cancelled, so it closes only
        // through StorageandPhoneTask or onPermissionsGranted.
        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                permistion_dialog = new DialogPermistion(ActivityOldActive.this, 1);
                permistion_dialog.setCancelable(false);
                permistion_dialog.show();
                int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.90);//set width
                int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.90);//set height
                permistion_dialog.getWindow().setLayout(width, height);
            }
        }, 1000);
    }

    /**
     * Posts the form fields paye and level and expects a JSON array of objects with the keys
     * product_id, product_name, product_sku, product_price and product_action.
     */
    private void get_products() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_PRODUCTS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null body is ignored and the current list stays as it is.
                        if (response != null) {
                            JSONArray jsonArray = null;
                            try {
                                // If the body is not a JSON array, this line throws before clear()
                                // runs, so the previous products stay listed.
                                jsonArray = new JSONArray(response);
                                ActivityOldActive.products.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // getInt and getString throw JSONException on a missing or
                                    // mistyped key, which jumps to the catch below; it shows the
                                    // products read so far.
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    ModelProduct product = new ModelProduct(
                                            object.getInt("product_id"),
                                            object.getString("product_name"),
                                            object.getString("product_sku"),
                                            object.getString("product_price"),
                                            object.getInt("product_action")
                                    );
                                    ActivityOldActive.products.add(product);
                                }

                                // newest product (highest id) first
                                Collections.sort(ActivityOldActive.products, new Comparator<ModelProduct>() {
                                    @Override
                                    public int compare(ModelProduct o1, ModelProduct o2) {
                                        // Swapping the arguments gives descending order: ids 3, 7,
                                        // 5 become 7, 5, 3. Integer.compare cannot overflow the
                                        // way subtraction could.
                                        return Integer.compare(o2.getProduct_id(), o1.getProduct_id());
                                    }
                                });

                                listViewAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listViewAdapter.notifyDataSetChanged(); // the list was already cleared
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley failure, such as a timeout, no connection or an error status,
                        // shows this toast and leaves the list unchanged.
                        Toast.makeText(G.context, "اتصال به سرور امکان پذیر نیست،در ساعاتی دیگر تلاش کنید.", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // getParams runs when the request is sent, so the current G.paye_id and G.field_id
                // are used.
                Map<String, String> params = new HashMap<>();
                params.put("paye", String.valueOf(G.paye_id));
                params.put("level", String.valueOf(G.field_id));
                return params;
            }
        };
        // Volley delivers both listeners on the main thread, so touching the adapter there is
        // allowed.
        G.requestQueue.add(stringRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's view inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    //access to phone (device id)
    private static boolean hasPhonePermission() {
        // Checks only READ_PHONE_STATE, against G.context rather than this activity.
        return EasyPermissions.hasPermissions(G.context, Manifest.permission.READ_PHONE_STATE);
    }

    private static boolean needsPhonePermission() {
        // True up to API 28 (Android P); from API 29 on, the phone permission is never requested.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
    }

    /**
     * EasyPermissions calls this again once every permission for code 124 is granted. If the
     * permission is already held or not needed, it dismisses the dialog instead of requesting.
     */
    @AfterPermissionGranted(RC_LOCATION_CONTACTS_PERM)
    public static void StorageandPhoneTask() {
        if (needsPhonePermission()) {
            if (!hasPhonePermission()) {
                EasyPermissions.requestPermissions(G.currentActivity, "برنامه نیازمند مجوز است", RC_LOCATION_CONTACTS_PERM, WRITE_AND_PHONE);
            } else {
                permistion_dialog.dismiss();
            }
        } else {
            permistion_dialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and, once everything is granted, the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // This runs when at least one requested permission is granted, so the dialog closes even
        // if the other one was denied.
        permistion_dialog.dismiss();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // If a denial is not permanent, nothing happens here and the non-cancellable dialog stays
        // open.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //permanently denied: send the user to the app settings
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The app settings screen opened by AppSettingsDialog returns with this request code.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            String yes = getString(R.string.yes);
            String no = getString(R.string.no);
        }
    }

}
