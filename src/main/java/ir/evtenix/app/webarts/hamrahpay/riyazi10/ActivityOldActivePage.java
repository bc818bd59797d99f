/*
 * Runs a delayed purchase-restore flow. After five seconds it reads the saved username and api
 * values and the product details passed in the launching intent, then picks a server route from
 * the action value. Actions 1400 to 1404 query a main server and then a backup initialize_verify
 * server. Any other action first asks Hamrahpay's trans-info endpoint, then a fixed pair of
 * servers. An answer showing an earlier purchase goes straight to buy_old, which saves the
 * activation and downloads the product database if it is missing. Otherwise, when canBuy allows,
 * pasargad_direct starts a payment whose success also calls buy_old and reports the paycode to
 * urlVerify; state is shared through fields set in start_load_data and through G, such as
 * payment_id.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.devage.hamrahpay.LastPurchase;
import ir.devage.hamrahpay.Pasargad;
import ir.devage.hamrahpay.SupportInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOldActivePage extends AppCompatActivity {

    /**
     * Device ID sent as device_id to the servers. start_load_data fills it only for actions 97, 98
     * and 99, so for any other action it stays empty.
     */
    String getDeviceID_work = "";
    String sku = "";
    String _username = "";
    String _api = "";
    int product_id = 0;
    String action = "";
    String amount = "";
    /**
     * Whether a payment may be started when no server reports an earlier purchase. It comes from
     * the CAN_BUY extra and is true when that extra is absent.
     */
    boolean canBuy = true;
    TextView txtLoding;
    /**
     * Endpoint that verify posts the paycode to. dispatchByYear sets it before any request is
     * sent, so it always matches the chosen route.
     */
    private String urlVerify = "";
    private SharedPreferences sharedPreferences;

    /**
     * Payment helper built by pasargad_direct. onNewIntent forwards a verification to it only once
     * it exists.
     */
    private Pasargad ps = null;

    @Override
    protected void onResume() {
        // Set before super so that the toasts, the Pasargad helper and the download dialog, which
        // all use G.currentActivity, attach to this screen while it is in front.
        G.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handler_older);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        txtLoding = findViewById(R.id.txtLoding);

        // Loading starts after a fixed 5000 ms delay on the shared handler, and txtLoding stays
        // visible meanwhile.
        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                start_load_data();
            }
        }, 5000);

    }

    private void start_load_data() {

        // Reads the same private preferences file that buy_old later writes to; a missing key
        // gives an empty string.
        sharedPreferences = getSharedPreferences("MyDataStack", MODE_PRIVATE);
        _username = sharedPreferences.getString("username", "");
        _api = sharedPreferences.getString("api", "");

        Bundle extras = getIntent().getExtras();
        // Without extras, or without a P_SKU extra, there is nothing to restore, so the screen
        // closes at once.
        if (extras != null) {
            if (extras.containsKey("P_SKU")) {

                String P_SKU_X = extras.getString("P_SKU", "");
                String P_ACTION_X = extras.getString("P_ACTION", "");
                int P_PRODUCT_ID_X = extras.getInt("P_PRODUCT_ID", 0);
                String P_AMOUNT_X = extras.getString("P_AMOUNT", "");

                String getDeviceIDTelephony = "";

                // The device ID source depends on the action: 98 and 99 use the telephony lookup,
                // 97 uses G.getDeviceID, and any other action leaves the ID empty.
                if (P_ACTION_X.equals("98") || P_ACTION_X.equals("99"))
                    getDeviceIDTelephony = G.getDeviceIDTelephony(G.context);

                if (P_ACTION_X.equals("97")) {
                    getDeviceIDTelephony = G.getDeviceID(G.context);
                }

                getDeviceID_work = getDeviceIDTelephony;

                sku = P_SKU_X;
                action = P_ACTION_X;
                product_id = P_PRODUCT_ID_X;
                amount = P_AMOUNT_X;
                canBuy = extras.getBoolean("CAN_BUY", true);

                // Published on G before any request is sent, and set again in buy_old.
                G.product_id_old = "" + product_id;
                G.getUserMeta();

                dispatchByYear();

            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Each action from 1400 to 1404 pairs its own verify URL with a main and a backup server; for
     * example, 1402 sends the initialize request to the 1402 main host first. Any other action,
     * including an empty one, uses the 99 verify URL and the legacy path.
     */
    private void dispatchByYear() {

        if (action.equals("1404")) {
            urlVerify = "https://1404.app-main.example/payment/verify";
            checkYearServers(
                    "https://1404.app-main.example/payment/initialize_verify",
                    "https://1404.app-backup.example/payment/initialize_verify"
            );

        } else if (action.equals("1403")) {
            urlVerify = "https://1403.app-main.example/payment/verify";
            checkYearServers(
                    "https://1403.app-main.example/payment/initialize_verify",
                    "https://1403.app-backup.example/payment/initialize_verify"
            );

        } else if (action.equals("1402")) {
            urlVerify = "https://1402.app-main.example/payment/verify";
            checkYearServers(
                    "https://1402.app-main.example/payment/initialize_verify",
                    "https://1402.app-backup.example/payment/initialize_verify"
            );

        } else if (action.equals("1401")) {
            urlVerify = "https://1401.app-main.example/payment/verify";
            checkYearServers(
                    "https://1401.app-main.example/payment/initialize_verify",
                    "https://1401.app-backup.example/payment/initialize_verify"
            );

        } else if (action.equals("1400")) {
            urlVerify = "https://1400.app-main.example/payment/verify";
            checkYearServers(
                    "https://1400.app-main.example/payment/initialize_verify",
                    "https://1400.app-backup.example/payment/initialize_verify"
            );

        } else {
            urlVerify = "https://99.app-main.example/payment/verify";

            verifyHamrahpayLegacy();
        }
    }

    /**
     * نسخه قدیمی سال 99
     * ابتدا وضعیت تراکنش در همراه‌پی بررسی می‌شود؛
     * در صورت عدم موفقیت یا هر خطایی، سرورهای سال 99 بررسی می‌شوند.
     */
    private void verifyHamrahpayLegacy() {

        // Asks Hamrahpay for the transaction matching this device_id and sku. Only an error field
        // equal to the string false counts as a paid purchase.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://hamrahpay.com/rest-api/trans-info",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response != null) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.has("status") && object.getString("status").equals("TRANSACTION_NOT_FOUND")) {
                                    checkYearServers(
                                            "https://99.app-main.example/payment/initialize_verify",
                                            "https://99.app-backup.example/payment/initialize_verify"
                                    );
                                    return;
                                } else if (object.has("error") && object.getString("error").equals("false")) {
                                    buy_old();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Reached when the response is null, is not JSON, or has neither expected
                        // value. Every unclear answer therefore falls back to the 99 servers, just
                        // as TRANSACTION_NOT_FOUND does.
                        checkYearServers(
                                "https://99.app-main.example/payment/initialize_verify",
                                "https://99.app-backup.example/payment/initialize_verify"
                        );

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or HTTP failures also fall back to the 99 server pair instead of ending
                // the flow.
                checkYearServers(
                        "https://99.app-main.example/payment/initialize_verify",
                        "https://99.app-backup.example/payment/initialize_verify"
                );

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", getDeviceID_work);
                params.put("sku", sku);
                return params;
            }
        };

        G.requestQueue.add(stringRequest);
    }

    /**
     * Starts the chain at the main server and keeps the backup to be tried once, with no backup of
     * its own.
     */
    private void checkYearServers(String mainServer, String fallbackServer) {
        askYearServer(mainServer, true, fallbackServer);
    }

    /**
     * Posts the user, device and product to one initialize_verify server and acts on its STATUS.
     * isFirstServer and fallbackServer tell whether one more server may still be tried.
     */
    private void askYearServer(String url, boolean isFirstServer, String fallbackServer) {

        String model_name = Build.MODEL;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A null body is handled the same way as a network failure.
                        if (response == null) {
                            onServerUnavailable(isFirstServer, fallbackServer);
                            return;
                        }

                        try {
                            JSONObject object = new JSONObject(response);
                            String STATUS = object.getString("STATUS");

                            // Both statuses mean a purchase is already on record, so activation
                            // happens without a payment.
                            if (STATUS.equals("BEFORE_PAY") || STATUS.equals("OLD_ACTIVE")) {
                                Toast.makeText(G.currentActivity, " قبلا خرید شده است", Toast.LENGTH_LONG).show();
                                buy_old();
                                return;
                            }

                            // If the main server answers PASARGAD_DIRECT, its payment_id is kept
                            // in G for verify and the backup is still asked in case it knows of a
                            // purchase. If the backup answers PASARGAD_DIRECT, payment starts only
                            // when canBuy is set, and the main server's payment_id is kept.
                            if (STATUS.equals("PASARGAD_DIRECT")) {
                                if (isFirstServer && fallbackServer != null) {
                                    G.payment_id = object.getString("payment_id");
                                    askYearServer(fallbackServer, false, null);
                                } else if (isFirstServer) {
                                    G.payment_id = object.getString("payment_id");
                                    pasargad_direct();
                                } else if (canBuy) {
                                    pasargad_direct();
                                } else {
                                    Toast.makeText(G.currentActivity, "خرید موفقی یافت نشد،به پشتیبان جهت بازیابی خرید پیام دهید.", Toast.LENGTH_LONG).show();
                                    goBack();
                                }
                                return;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON, or that has no STATUS key, lands here and
                            // is treated as an unavailable server.
                            onServerUnavailable(isFirstServer, fallbackServer);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onServerUnavailable(isFirstServer, fallbackServer);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // market is always 1, and phone carries Build.MODEL as read when the request was
                // built.
                Map<String, String> params = new HashMap<String, String>();

                params.put("device_id", getDeviceID_work);
                params.put("username", "" + _username);
                params.put("api", "" + _api);
                params.put("product_id", "" + product_id);
                params.put("market", "1");
                params.put("mobile", "" + G.mobile);
                params.put("phone", model_name);

                return params;
            }
        };

        G.requestQueue.add(stringRequest);
    }

    /**
     * Moves from the main server to the backup once. After the backup, or with no backup, it
     * starts a payment; when canBuy is false it instead tells the user that no purchase was found
     * and closes.
     */
    private void onServerUnavailable(boolean isFirstServer, String fallbackServer) {
        if (isFirstServer && fallbackServer != null) {
            askYearServer(fallbackServer, false, null);
        } else {
            if (canBuy) {
                pasargad_direct();
            } else {
                Toast.makeText(G.currentActivity, "خرید موفقی یافت نشد،به پشتیبان جهت بازیابی خرید پیام دهید.", Toast.LENGTH_LONG).show();
                goBack();
            }
        }
    }


    /**
     * انجام پرداخت و در صورت موفقیت اکتیو کردن سال قبلی
     **/
    private void pasargad_direct() {

        // Device verification uses the telephony device ID no matter which ID was sent to the
        // servers, and the helper's own dialog is turned off.
        ps = new Pasargad(G.currentActivity)
                .sku(sku)
                .amount(amount)
                .setApplicationScheme(G.APP_SCHEME_OLD)
                .verificationType("device_verification")
                .setCustomDeviceID(G.getDeviceIDTelephony(G.context))
                .listener(new Pasargad.Listener() {
                    @Override
                    public void onErrorOccurred(String errorCode, String errorMessage) {
                        // Errors are only shown: the screen stays open and no retry starts.
                        Toast.makeText(G.currentActivity, errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onGetDeviceID(String deviceID) {

                    }

                    @Override
                    public void onGetSupportInfo(SupportInfo supportInfo) {

                    }

                    @Override
                    public void onGetLastPurchaseInfo(LastPurchase lastPurchase) {

                    }

                    @Override
                    public void onPaymentSucceed(String paycode) {

                        // Activation is saved first through buy_old, then the paycode and
                        // G.payment_id are posted to urlVerify.
                        Toast.makeText(G.currentActivity, "پرداخت موفقیت آمیز بوده است", Toast.LENGTH_SHORT).show();
                        buy_old();
                        verify(paycode);

                    }
                })
                .setShouldShowHamrahpayDialog(false)
                .startPayment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A return through the hamrahpay scheme starts verification on the helper. Before
        // pasargad_direct has run, ps is null and the intent is ignored.
        if (intent.getScheme() != null && intent.getScheme().equals("hamrahpay") && ps != null) {
            ps.verifyPayment();
        }
    }


    /**
     * Both listeners are empty, so activation does not depend on this request's result.
     */
    private void verify(final String paycode) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlVerify,
                new Response.Listener<String>() {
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
                Map<String, String> params = new HashMap<String, String>();

                params.put("username", "" + _username);
                params.put("api", "" + _api);
                params.put("paycode", paycode);
                params.put("payment", G.payment_id);

                return params;
            }
        };

        G.requestQueue.add(stringRequest);

    }

    private void buy_old() {

        // commit writes synchronously, so the flags are stored before the download or finish
        // below.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("buy_old", true);
        editor.putInt("db_number", product_id);
        editor.putString("year", action);
        editor.commit();

        G.product_id_old = "" + product_id;

        G.old_active_year = action;
        G.old_active = true;

        // The database name comes from product_id; for example, 7 gives database7.db. The file is
        // looked up under G.DB_PATH and fetched from the primary or the mirror URL.
        String filename = "database" + product_id + ".db";
        String urlPrimary = "https://app-main.example/database/" + filename;
        String urlSecondary = "https://app-mirror.example/database/" + filename;

        File downloadedDb = new File(G.DB_PATH + filename);
        // If the file already exists, the download is skipped and activation finishes right away.
        if (!downloadedDb.exists()) {
            DownloadProgressDialog dialog = new DownloadProgressDialog(
                    G.currentActivity,
                    urlPrimary,
                    urlSecondary,
                    filename,
                    "دانلود پایگاه داده سال تحصیلی",
                    false,
                    true
            );
            // Not cancelable, so the user cannot leave while the database is still missing.
            dialog.setCancelable(false);
            dialog.setResultListener(new DownloadProgressDialog.OnDownloadResultListener() {
                @Override
                public void onDownloadSuccess(File downloadedFile) {
                    Toast.makeText(G.currentActivity, "برنامه فعال شده است. به صفحه اول مراجعه کنید.", Toast.LENGTH_LONG).show();
                    G.currentActivity.finish();
                }

                @Override
                public void onDownloadFailed(String message) {
                    // On failure only a message is shown; the screen stays open, and the
                    // preference flags have already been saved.
                    Toast.makeText(G.currentActivity, message, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onDownloadCancelled() {
                    Toast.makeText(G.currentActivity, "دانلود لغو شد", Toast.LENGTH_SHORT).show();
                }
            });

            dialog.show();

            // Sized to 85% of screen width and 45% of screen height after show; for example, a
            // 1080 by 1920 pixel screen gives 918 by 864.
            int widthA = (int) (0.85 * G.context.getResources().getDisplayMetrics().widthPixels);
            int HeightA = (int) (0.45 * G.context.getResources().getDisplayMetrics().heightPixels);
            dialog.getWindow().setLayout(widthA, HeightA);

        } else {
            Toast.makeText(G.currentActivity, "برنامه فعال شده است. به صفحه اول مراجعه کنید.", Toast.LENGTH_LONG).show();
            G.currentActivity.finish();
        }

    }



    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that inflated views pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes only this screen. Used when no purchase is found and a payment is not allowed.
     */
    private void goBack() {
        finish();
    }


}
