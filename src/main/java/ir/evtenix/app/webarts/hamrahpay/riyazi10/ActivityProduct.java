/*
 * Runs the purchase screen for the app's full version. onCreate shows a loader and starts three
 * requests: product details (get_data_product), the first page of comments (get_comment) and a
 * discount token (getOffTokenBazaar). The product and discount responses can arrive in either
 * order, so they coordinate through amount and _have_off to fill the price box. Buying first posts
 * to an initialization endpoint; its STATUS either records an earlier purchase through x() or
 * starts a HamrahPay or Pasargad payment, whose result comes back through the client listener or
 * through onNewIntent with the "hamrahpay" scheme. The static loading()/loaded() pair toggles
 * three static layout groups, so onCreate must have assigned them before either is called.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.devage.hamrahpay.HamrahPay;
import ir.devage.hamrahpay.LastPurchase;
import ir.devage.hamrahpay.Pasargad;
import ir.devage.hamrahpay.SupportInfo;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.helper.CryptoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ActivityProduct extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, EasyPermissions.PermissionCallbacks {

    /**
     * Sits inside the nested scroll view. setListViewHeightBasedOnChildren gives it the full
     * height of all its rows, so the outer scroll view does the scrolling and its scroll listener
     * triggers paging.
     */
    ListView lstComment;
    /**
     * Static so the static loading()/loaded() can reach them. They stay null until onCreate
     * assigns them, and both methods use them without a check. Each new instance overwrites them
     * with its own views.
     */
    static ViewGroup lytLoader, lytVerify, lytproductcontent;
    /**
     * Backs the comment adapter, which works on this list in place. Because it is static, it
     * outlives the activity; get_comment clears it only when cnt_comment is 0 and appends to it on
     * later pages.
     */
    public static ArrayList<ModelComment> comments = new ArrayList<>();
    /**
     * Taken from the "critical_payment" integer of the product response when STATUS is
     * PRODUCT_FOUND.
     */
    public static int critical = 0;
    /**
     * Counts the comment pages loaded so far. get_comment sends cnt_comment * cnt_multiple as the
     * offset and increments it after each parsed page; onCreate resets it to 0 so the first
     * response replaces any list left over.
     */
    static int cnt_comment = 0;
    ArrayAdapter<ModelComment> listViewAdapter;
    ViewGroup lytProductBox;
    SharedPreferences sharedPreferences;
    Button btnProductBuy, btnProductComment, btnPopupComment, btnProductShare, btnOtherApp, btnProductBuyOffline, btnProductBuyRahnama;
    Animation fadein, fadeout;
    ImageView logooverflow, logolow;
    ProgressBar prgLoader, prgComment;
    TextView txtProductDes, txtProductName, txtProductPrice, txtProductOffBoxText, txtProductOffBoxTextHours, txtProductOffRibbonText, txtOffPrice, txtPerDayPrice, txtBasePriceStrike, txtNewPrice, txtCountdownDays, txtCountdownHours, txtCountdownMinutes;
    ViewGroup lytOfflineBroke, lytTimeroff, lytProductOffBox, lytnoOff;
    /**
     * Debounce flag for the buy button. btnProductBuy sets it and a delayed task clears it 5000 ms
     * later, so taps inside that window do nothing.
     */
    Boolean btnPressed = false;
    /**
     * Price text from the product response. It stays null until that response arrives, which is
     * why showNoDiscountState checks it. It is also passed unchanged to the Pasargad client as the
     * amount.
     */
    private String amount;

    /**
     * Filled from a HAVE_TOKEN discount response: the token, the discounted price text and the
     * expiry in hours. The expiry is used as a fallback when EXPIRED_SECONDS is absent.
     */
    String _token_jwt, _mini_price, _hour_ex;
    /**
     * True only while a live discount is on screen. The product response checks it so that it does
     * not replace the discount box with the regular price when it arrives second.
     */
    Boolean _have_off = false;

    /**
     * logo and sku come from the product response; sku is handed to whichever payment client
     * starts.
     */
    String logo = "";
    String sku = "";
    String sku_temp = "";
    /**
     * Read once in onCreate from the "MyDataStack" preferences, with "" as the default. They are
     * sent with the discount, initialization and verify requests.
     */
    String _username = "";
    String _api = "";
    /**
     * Comment page size used in the offset sent by get_comment. The scroll listener's threshold of
     * 10 rows matches it.
     */
    int cnt_multiple = 10;
    /**
     * Set before a comment request and cleared when a response is parsed or an error arrives, so
     * scrolling near the bottom never stacks two page requests.
     */
    boolean isLoading = false;
    /**
     * Set in onCreate when G.y() returns true; an exception from that call leaves it false.
     */
    boolean temp_buy = false;
    private boolean buy_old = false;
    /**
     * true means HamrahPay and false means Pasargad. Each *_direct method sets it before starting,
     * and onNewIntent uses it to pick which client's verifyPayment to call.
     */
    boolean payment_type = true;
    /**
     * Allows exactly one retry of get_data_product after a failed request; it is set on the first
     * retry, and the second failure goes down the fallback branch instead.
     */
    boolean server2try = false;

    /**
     * Assigned only when hamrahpay_direct or pasargad_direct runs. Before that they stay null, and
     * onNewIntent checks for that.
     */
    private HamrahPay hp = null;
    private Pasargad ps = null;

    private static final String TAG = "TAG";
    DialogPermistion permistion_dialog;
    /**
     * Permission set that PhoneTask requests. hasPhonePermission checks the same permission.
     */
    private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};
    private static final int RC_LOCATION_CONTACTS_PERM = 124;


    @Override
    protected void onResume() {
        // Shows the content instead of the loader each time the screen returns, for example after
        // the user comes back from an external payment screen that was started while loading() was
        // showing.
        loaded();
        // Several handlers below build dialogs, payment clients and permission requests from
        // G.currentActivity, so it has to point at this instance whenever it is in front.
        G.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The default title is hidden because the toolbar has its own TextView for the title,
        // which is filled on the next lines.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView txtProductToolbarTitle = findViewById(R.id.txtProductToolbarTitle);
        txtProductToolbarTitle.setText("خرید برنامه " + G.APP_NAME_FA);
        btnProductBuyOffline = findViewById(R.id.btnProductBuyOffline);
        btnProductBuyRahnama = findViewById(R.id.btnProducRahnama);
        txtOffPrice = findViewById(R.id.txtOffPrice);
        txtOffPrice.setTypeface(G.iranSansXBold);
        lytProductBox = findViewById(R.id.lytProductBox);
        lytLoader = findViewById(R.id.lytLoader);
        lytproductcontent = findViewById(R.id.lytproductcontent);
        lytVerify = findViewById(R.id.lytVerify);
        prgLoader = findViewById(R.id.prgLoader);
        // Tints only the indeterminate drawable. SRC_IN keeps the spinner's shape and replaces its
        // colour.
        prgLoader.getIndeterminateDrawable().setColorFilter(Color.rgb(251, 217, 212), PorterDuff.Mode.SRC_IN);
        prgComment = findViewById(R.id.prgComment);
        prgComment.setIndeterminate(true);
        prgComment.getIndeterminateDrawable().setColorFilter(Color.rgb(242, 110, 79), PorterDuff.Mode.SRC_IN);

        // Private preferences file shared with other screens. Missing keys give "" so the request
        // parameters are never null.
        sharedPreferences = getSharedPreferences("MyDataStack", Context.MODE_PRIVATE);
        _username = sharedPreferences.getString("username", "");
        _api = sharedPreferences.getString("api", "");

        // Forces right-to-left layout for the whole window whatever the device locale is.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Ties the drawer to the toolbar's navigation icon. syncState sets the icon to match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        toggle.getDrawerArrowDrawable().setColor(Color.WHITE);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu navigationMenu = navigationView.getMenu();
        // These two menu entries exist in the shared drawer menu but are hidden on this screen.
        MenuItem old = navigationMenu.findItem(R.id.nav_old);
        MenuItem old_99 = navigationMenu.findItem(R.id.nav_old_99);
        old.setVisible(false);
        old_99.setVisible(false);


        // Must come after lytLoader, lytproductcontent and lytVerify are looked up above, because
        // loading() reads those static fields.
        loading();
        // Any exception from G.y() is only logged, so temp_buy stays false.
        try {
            if (G.y()) {
                temp_buy = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // When no network is reported, a long toast is shown and G.goMainPageFromG() is called;
        // the rest of onCreate still runs.
        if (!G.isNetworkAvailable(G.context)) {
            Toast.makeText(G.context, "برای خرید نسخه کامل به اینترنت متصل بشید.", Toast.LENGTH_LONG).show();
            G.goMainPageFromG();
        }

        // With the counter at 0, the first comment response clears the static list instead of
        // appending to it.
        cnt_comment = 0;
        // Called before txtProductName and the other views are looked up below. This still works
        // because Volley delivers responses on the main thread, after onCreate has returned and
        // those fields are set.
        get_data_product();


        txtProductName = findViewById(R.id.txtProductName);
        txtProductDes = findViewById(R.id.txtProductDes);
        btnProductBuy = findViewById(R.id.btnProductBuy);
        btnProductShare = findViewById(R.id.btnProductShare);
        btnProductComment = findViewById(R.id.btnProductComment);


        btnPopupComment = findViewById(R.id.btnPopupComment);


        btnProductBuyOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogOffline dialog = new DialogOffline(ActivityProduct.this);
                dialog.show();
                // The window size is set after show() so that it applies to the dialog's window
                // once it exists. Each dialog here takes 90% of the screen width and height; on a
                // 1080x2400 screen that is 972x2160.
                int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
                int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
                dialog.getWindow().setLayout(width, height);
            }
        });

        btnProductShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain-text ACTION_SEND with G.share_message. The system decides which apps can
                // receive it.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, G.share_message);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        btnProductComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment button and the floating comment button below run the same check. An
                // exception from G.y() counts as not bought, so only a true result opens the
                // rating dialog.
                boolean isBuy = false;
                try {
                    isBuy = G.y();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isBuy) {
                    open_popup();
                } else {
                    Toast.makeText(G.context, "کاربرانی که برنامه را خرید کرده اند می توانند نظر ارسال کنند.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        btnPopupComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isBuy = false;
                try {
                    isBuy = G.y();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isBuy) {
                    open_popup();
                } else {
                    Toast.makeText(G.context, "کاربرانی که برنامه را خرید کرده اند می توانند نظر ارسال کنند.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The adapter wraps the static comments list itself, so get_comment only has to change
        // that list and call notifyDataSetChanged.
        listViewAdapter = new AdapterComments(comments);
        lstComment = findViewById(R.id.lstComment);
        lstComment.setAdapter(listViewAdapter);


        // Posted so that it runs after the first layout pass. setListViewHeightBasedOnChildren
        // measures rows against listView.getWidth(), which is 0 before layout.
        lstComment.post(new Runnable() {
            @Override
            public void run() {
                setListViewHeightBasedOnChildren(lstComment);
            }
        });
        final NestedScrollView nestedScrollView = findViewById(R.id.scrollProductPage);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View view = v.getChildAt(0);
                if (view == null) return;

                // Pixels of content still below the viewport. For example, with a child bottom of
                // 3000, a viewport of 1200 and scrollY 1550, diff is 250, which is within the 300
                // px threshold, so the next page loads.
                int diff = view.getBottom() - (v.getHeight() + scrollY);

                // Load the next page of comments when the bottom is near
                if (diff <= 300) {
                    // Paging starts only once at least one full page of 10 rows is shown, and only
                    // when no comment request is already running.
                    if (lstComment.getCount() >= 10) {
                        if (!isLoading) {
                            get_comment();
                        }
                    }
                }
            }
        });

        btnProductBuyRahnama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from G.currentActivity, whereas the offline dialog above uses this
                // activity directly.
                DialogGuide dialog = new DialogGuide(G.currentActivity);
                dialog.show();
                int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
                int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
                dialog.getWindow().setLayout(width, height);
            }
        });


        fadein = AnimationUtils.loadAnimation(this, R.anim.fadein);
        fadeout = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        logooverflow = findViewById(R.id.logooverflow);
        logolow = findViewById(R.id.logolow);

        // Cross-fades the two logo images: the overflow logo fades out while the low logo fades
        // in.
        logooverflow.startAnimation(fadeout);
        logolow.startAnimation(fadein);

        G.getUserMeta();

        btnOtherApp = findViewById(R.id.btnOtherApp);
        btnOtherApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_url("http://app-maker.example/apps/");
            }
        });

        long currentTime = System.currentTimeMillis();
        // off_time is a millisecond timestamp, where 0 means it was never stored. If it lies less
        // than 86,400,000 ms (24 h) in the past, the discount flag is turned on; for example, a
        // value stored 10 h earlier gives 36,000,000 and passes.
        long storedTime = sharedPreferences.getLong("off_time", 0);
        if (storedTime != 0 && currentTime - storedTime < 24 * 60 * 60 * 1000) {
            G.off_active = 1;
        }
        // The flag may be 1 either from the check above or already set before this screen opened.
        if (G.off_active == 1) {
            txtOffPrice.setVisibility(View.VISIBLE);
        }
        // These views are used by the discount and no-discount callbacks. They are looked up
        // before getOffTokenBazaar is called on the last line.
        txtProductOffBoxTextHours = findViewById(R.id.txtProductOffBoxTextHours);
        txtProductOffBoxText = findViewById(R.id.txtProductOffBoxText);
        txtProductOffRibbonText = findViewById(R.id.txtProductOffRibbonText);
        txtPerDayPrice = findViewById(R.id.txtPerDayPrice);
        lytOfflineBroke = findViewById(R.id.lytOfflineBroke);
        lytTimeroff = findViewById(R.id.lytTimeroff);
        lytProductOffBox = findViewById(R.id.lytProductOffBox);
        lytnoOff = findViewById(R.id.lytnoOff);
        txtBasePriceStrike = findViewById(R.id.txtBasePriceStrike);
        txtNewPrice = findViewById(R.id.txtNewPrice);
        txtCountdownDays = findViewById(R.id.txtCountdownDays);
        txtCountdownHours = findViewById(R.id.txtCountdownHours);
        txtCountdownMinutes = findViewById(R.id.txtCountdownMinutes);

        getOffTokenBazaar();
    }


    // Asks the server for a discount token and shows either the discount box or the regular price.
    public void getOffTokenBazaar() {
        // POSTs username, api and product_id to the "gettoken" path. Volley calls both listeners
        // on the main thread, so they can touch views directly.
        StringRequest postRequest = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_LOCKED_APP + "gettoken",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Trimming means a response made only of whitespace also counts as no
                        // discount.
                        String trimmed = response.trim();

                        // An empty response means there is no discount.
                        if (trimmed.isEmpty()) {
                            _have_off = false;
                            showNoDiscountState();
                            return;
                        }

                        try {
                            JSONObject responseAPI = new JSONObject(trimmed);
                            // Only STATUS "HAVE_TOKEN" shows the discount; a missing STATUS or any
                            // other value goes to the regular-price branch. TOKEN, PRICE and
                            // EXPIRED must all be present, or a JSONException sends the user to
                            // the main page.
                            if (responseAPI.has("STATUS") && responseAPI.getString("STATUS").equals("HAVE_TOKEN")) {
                                _token_jwt = responseAPI.getString("TOKEN");
                                _mini_price = responseAPI.getString("PRICE");
                                _hour_ex = responseAPI.getString("EXPIRED");

                                long remainingSeconds;
                                // EXPIRED_SECONDS is used when present. Otherwise EXPIRED is read
                                // as whole hours; for example, "5" gives 18000 seconds.
                                if (responseAPI.has("EXPIRED_SECONDS")) {
                                    remainingSeconds = responseAPI.getLong("EXPIRED_SECONDS");
                                } else {
                                    remainingSeconds = Long.parseLong(_hour_ex) * 3600L;
                                }

                                // A token that has already expired, or expires right now, is
                                // handled like having no discount.
                                if (remainingSeconds <= 0) {
                                    _have_off = false;
                                    showNoDiscountState();
                                    return;
                                }

                                // Set before the views change, so a product response that arrives
                                // later leaves this discount box alone.
                                _have_off = true;

                                lytProductOffBox.setVisibility(View.VISIBLE);
                                lytOfflineBroke.setVisibility(View.VISIBLE);
                                lytTimeroff.setVisibility(View.VISIBLE);
                                lytnoOff.setVisibility(View.GONE);

                                // Integer division truncates: a PRICE of "1490000" shows as 149,
                                // and "1499999" also shows as 149.
                                int priceToman = Integer.parseInt(_mini_price) / 10000;
                                // BASE_PRICE is optional. When it is absent or null it stays 0 and
                                // the struck-through price is hidden. When present, it is divided
                                // by 1000, so 249000 shows as 249.
                                int basePriceToman = 0;
                                if (responseAPI.has("BASE_PRICE") && !responseAPI.isNull("BASE_PRICE")) {
                                    basePriceToman = responseAPI.getInt("BASE_PRICE");
                                }

                                // A fixed ribbon label is used when the server sends no OFF_TEXT
                                // or sends it as null.
                                String offText = (responseAPI.has("OFF_TEXT") && !responseAPI.isNull("OFF_TEXT"))
                                        ? responseAPI.getString("OFF_TEXT")
                                        : "تخفیف جشنواره";

                                txtProductOffRibbonText.setText(offText);

                                if (basePriceToman > 0) {
                                    // The strike-through flag is ORed into the existing paint
                                    // flags so the TextView's other flags are kept.
                                    txtBasePriceStrike.setPaintFlags(txtBasePriceStrike.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    txtBasePriceStrike.setText(G.toPersianDigits(String.valueOf(basePriceToman / 1000)));
                                    txtBasePriceStrike.setVisibility(View.VISIBLE);
                                } else {
                                    txtBasePriceStrike.setVisibility(View.GONE);
                                }

                                txtNewPrice.setText(G.toPersianDigits(String.valueOf(priceToman)));
                                // The per-day text is worked out from the discounted price, not
                                // the base price.
                                txtPerDayPrice.setText(G.toPersianDigits(buildPerDayPriceText(priceToman)));

                                // Splits the remaining seconds into whole days, hours and minutes.
                                // For example, 200000 s gives 2 days (172800), then 27200 s gives
                                // 7 hours, and 200000 % 3600 = 2000 s gives 33 minutes.
                                long days = remainingSeconds / (24 * 3600);
                                long hours = (remainingSeconds % (24 * 3600)) / 3600;
                                long minutes = (remainingSeconds % 3600) / 60;

                                // Locale.US keeps the zero-padded digits ASCII whatever the device
                                // locale is; the text then goes through G.toPersianDigits. These
                                // countdown values are set once for each response.
                                txtCountdownDays.setText(G.toPersianDigits(String.format(Locale.US, "%02d", days)));
                                txtCountdownHours.setText(G.toPersianDigits(String.format(Locale.US, "%02d", hours)));
                                txtCountdownMinutes.setText(G.toPersianDigits(String.format(Locale.US, "%02d", minutes)));


                            } else {
                                _have_off = false;
                                showNoDiscountState();
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON, or a HAVE_TOKEN reply without its
                            // required keys, ends on G.goMainPageFromG().
                            e.printStackTrace();
                            G.goMainPageFromG();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or server error falls back to the regular-price box, the
                        // same as a "no discount" reply.
                        _have_off = false;
                        showNoDiscountState();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringStringMap = new HashMap<>();
                stringStringMap.put("username", _username);
                stringStringMap.put("api", _api);
                stringStringMap.put("product_id", G.product_id);
                return stringStringMap;
            }
        };
        G.requestQueue.add(postRequest);

    }

    /**
     * Shows the price box in its regular-price form: the discount ribbon layers are hidden and the
     * plain layout is shown. It runs from the discount callbacks and again from the product
     * response while _have_off is false, so whichever arrives last fills the price.
     */
    private void showNoDiscountState() {
        lytProductOffBox.setVisibility(View.VISIBLE);
        lytOfflineBroke.setVisibility(View.GONE);
        lytTimeroff.setVisibility(View.GONE);
        lytnoOff.setVisibility(View.VISIBLE);
        txtProductOffRibbonText.setText("قیمت برنامه\nبرای یک سال تحصیلی");

        // The price lines are filled only once amount has arrived. For example, "250000" becomes
        // 250, and its per-day text reads 700. Text that is not a number is logged and leaves the
        // previous price text in place.
        if (amount != null && !amount.isEmpty()) {
            try {
                int priceToman = Integer.parseInt(amount) / 1000;
                txtNewPrice.setText(G.toPersianDigits(String.valueOf(priceToman)));
                txtPerDayPrice.setText(G.toPersianDigits(buildPerDayPriceText(priceToman)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scales the price back up by 1000, spreads it over 365 days and rounds up to the next 100.
     * For example, 149 gives 149000 / 365 ≈ 408.2, then ceil(4.082) × 100 = 500; 250 gives ≈
     * 684.9, which becomes 700.
     */
    private String buildPerDayPriceText(int priceToman) {
        double perDay = (double) priceToman * 1000 / 365;
        int perDayRounded = (int) (Math.ceil(perDay / 100) * 100);
        return "کمتر از روزی " + perDayRounded + " تومان!";
    }

    /**
     * The span starts at the end of the converted main title, so only the fixed suffix is drawn at
     * 70% size. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
     */
    private void setProductNameText(String name) {
        String mainTitle = G.toPersianDigits(name);
        String subTitle = " (امسال)";
        SpannableString spannable = new SpannableString(mainTitle + subTitle);
        spannable.setSpan(
                new RelativeSizeSpan(0.70f),
                mainTitle.length(),
                spannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        txtProductName.setText(spannable);
    }

    /**
     * Shows only the loader. Because the fields are static, this and loaded() act on the views of
     * whichever instance ran onCreate last.
     */
    public static void loading() {
        lytLoader.setVisibility(View.VISIBLE);
        lytproductcontent.setVisibility(View.GONE);
        lytVerify.setVisibility(View.GONE);
    }

    /**
     * Shows only the content. It is called on resume, on new intents and from every payment and
     * request callback that ends a loading phase.
     */
    public static void loaded() {
        lytproductcontent.setVisibility(View.VISIBLE);
        lytLoader.setVisibility(View.GONE);
        lytVerify.setVisibility(View.GONE);
    }

    /**
     * The wait toast is shown on every accepted tap, even when the network check then fails.
     * Without the phone permission, the permission dialog opens instead, and onPermissionsGranted
     * starts the payment later. The 5000 ms reset is posted in every case.
     */
    public void btnProductBuy(View view) {
        if (btnPressed == false) {
            btnPressed = true;
            Toast.makeText(G.context, "لطفا صبر کنید...", Toast.LENGTH_SHORT).show();
            if (G.isNetworkAvailable(G.context)) {
                if (hasPhonePermission()) {
                    InitializePayment();
                } else {
                    open_permistion_dialog();
                }
            } else {
                Toast.makeText(this, "عدم اتصال به اینترنت", Toast.LENGTH_SHORT).show();
            }

            G.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnPressed = false;
                }
            }, 5000);
        }
    }

    /**
     * Shows the loader before the request starts. The loader stays up until a response path, an
     * error or onResume calls loaded().
     */
    public void InitializePayment() {
        loading();
        InitializePayment_next();
    }

    private void InitializePayment_next() {
        // Assigns G.device_id before the request. getParams calls G.getDeviceIDTelephony again
        // when Volley builds the body.
        G.device_id = G.getDeviceIDTelephony(G.context);
        G.getUserMeta();

        // Read here so the anonymous request can capture it for getParams.
        String model_name = Build.MODEL;
        StringRequest postRequest = new StringRequest(Request.Method.POST, G.URL_INITIALIZE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject responseAPI = new JSONObject(response);
                                // BEFORE_PAY or OLD_ACTIVE means the server already has this
                                // purchase. The screen records it locally through x() without
                                // paying, after showing the success dialog.
                                if (responseAPI.getString("STATUS").toString().equals("BEFORE_PAY") || responseAPI.getString("STATUS").toString().equals("OLD_ACTIVE")) {
                                    loaded();
                                    Toast.makeText(ActivityProduct.this, " قبلا خرید شده است", Toast.LENGTH_SHORT).show();
                                    open_succeed_dialog();
                                    x();
                                }
                                // A direct status stores payment_id for verify() and then starts
                                // the matching client. The two ifs are independent, and any other
                                // STATUS changes nothing here.
                                if (responseAPI.getString("STATUS").toString().equals("HAMRAHPAY_DIRECT") || responseAPI.getString("STATUS").toString().equals("PASARGAD_DIRECT")) {
                                    G.payment_id = responseAPI.getString("payment_id").toString();
                                    if (responseAPI.getString("STATUS").toString().equals("PASARGAD_DIRECT")) {
                                        pasargad_direct();
                                    } else {
                                        hamrahpay_direct();
                                    }
                                }

                            } catch (JSONException e) {
                                // Malformed JSON, or a reply with no STATUS, ends on
                                // G.goMainPageFromG().
                                G.goMainPageFromG();
                                e.printStackTrace();

                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loaded();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringStringMap = new HashMap<>();
                stringStringMap.put("device_id", G.getDeviceIDTelephony(G.context));
                stringStringMap.put("username", "" + _username);
                stringStringMap.put("api", "" + _api);
                stringStringMap.put("product_id", "" + G.product_id);
                stringStringMap.put("market", "1");
                stringStringMap.put("mobile", "" + G.mobile);
                stringStringMap.put("phone", model_name);
                return stringStringMap;
            }
        };

        G.requestQueue.add(postRequest);
    }

    /**
     * Sets payment_type to false before starting, so that a "hamrahpay" scheme intent is routed to
     * ps. This client gets both sku and amount, while hamrahpay_direct passes only sku. The
     * built-in dialog is turned off, so feedback comes from the toasts and dialogs in this class.
     */
    private void pasargad_direct() {
        payment_type = false;
        ps = new Pasargad(G.currentActivity)
                .sku(sku)
                .amount(amount)
                .setApplicationScheme(G.APP_SCHEME)
                .verificationType("device_verification")
                .setCustomDeviceID(G.getDeviceIDTelephony(G.context))
                .listener(new Pasargad.Listener() {
                    @Override
                    public void onPaymentSucceed(String payCode) {
                        Toast.makeText(G.currentActivity, "پرداخت موفقیت آمیز بوده است", Toast.LENGTH_SHORT).show();
                        loaded();
                        open_succeed_dialog();
                        x();
                        verify(payCode);
                    }

                    @Override
                    public void onErrorOccurred(String errorCode, String errorMessage) {
                        Toast.makeText(G.currentActivity, errorMessage, Toast.LENGTH_SHORT).show();
                        loaded();
                    }

                    @Override
                    public void onGetLastPurchaseInfo(LastPurchase lastPurchase) {
                    }

                    @Override
                    public void onGetSupportInfo(SupportInfo supportInfo) {
                    }

                    @Override
                    public void onGetDeviceID(String deviceID) {
                    }
                })
                .setShouldShowHamrahpayDialog(false)
                .startPayment();
    }

    /**
     * Sets payment_type to true so onNewIntent routes to hp. Its success path matches
     * pasargad_direct's, but on error it also opens the support dialog.
     */
    private void hamrahpay_direct() {
        payment_type = true;
        hp = new HamrahPay(G.currentActivity)
                .sku(sku)
                .setApplicationScheme(G.APP_SCHEME)
                .verificationType("device_verification")
                .setCustomDeviceID(G.getDeviceIDTelephony(G.context))
                .listener(new HamrahPay.Listener() {
                    @Override
                    public void onPaymentSucceed(String payCode) {
                        Toast.makeText(G.currentActivity, "پرداخت موفقیت آمیز بوده است", Toast.LENGTH_SHORT).show();
                        loaded();
                        open_succeed_dialog();
                        x();
                        verify(payCode);
                    }

                    @Override
                    public void onErrorOccurred(String errorCode, String errorMessage) {

                        Toast.makeText(G.currentActivity, errorMessage, Toast.LENGTH_SHORT).show();
                        loaded();

                        // Unlike the Pasargad path, a failed HamrahPay payment also opens the
                        // support dialog, constructed with the argument 3.
                        DialogSupport dialog = new DialogSupport(ActivityProduct.this, 3);
                        dialog.setCancelable(true);
                        dialog.show();
                        int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
                        int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
                        dialog.getWindow().setLayout(width, height);

                    }

                    @Override
                    public void onGetLastPurchaseInfo(LastPurchase lastPurchase) {
                    }

                    @Override
                    public void onGetSupportInfo(SupportInfo supportInfo) {
                    }

                    @Override
                    public void onGetDeviceID(String deviceID) {
                    }
                })
                .setShouldShowHamrahpayDialog(false)
                .startPayment();
    }

    /**
     * Reached when an intent arrives for this already running activity. Only an intent with the
     * "hamrahpay" scheme triggers verification, and only on the client that payment_type names and
     * that this instance created.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        loaded();
        super.onNewIntent(intent);

        if (intent.getScheme() != null && intent.getScheme().equals("hamrahpay")) {
            // Only a payment started in this screen can be verified.
            if (payment_type && hp != null) {
                hp.verifyPayment();
            } else if (!payment_type && ps != null) {
                ps.verifyPayment();
            }
        }
    }

    /**
     * Queries the package with GET_ACTIVITIES. A NameNotFoundException is logged and returns
     * false; any other outcome returns true.
     */
    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Any exception while creating or showing the dialog is ignored, so callers still go on to x()
     * and verify().
     */
    private void open_succeed_dialog() {
        try {
            DialogBuySucceed dialog = new DialogBuySucceed(this);
            dialog.show();
            int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
            int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
            dialog.getWindow().setLayout(width, height);
        } catch (Exception ignored) {
        }
    }


    /**
     * The window background is made transparent so only the dialog's own layout is drawn, at 90%
     * of the screen.
     */
    private void open_popup() {
        DialogRating dialog = new DialogRating(this);
        dialog.show();
        int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
        int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(width, height);
    }


    /**
     * Sets the list's height to the sum of every row's measured height plus the dividers between
     * them. For example, rows of 120, 80 and 100 px with a 2 px divider give 300 + 2 × 2 = 304.
     * Each row is inflated fresh (convertView is null), so the cost grows with the size of the
     * list.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // Rows are measured at the list's exact current width and unlimited height, so wrapped
        // text is counted at its full height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Requests one page of comments. The offset is cnt_comment × 10, so with two pages already
     * loaded, 20 is sent. isLoading is set before the request goes out so the scroll listener
     * cannot fire a second one.
     */
    private void get_comment() {
        prgComment.setVisibility(View.VISIBLE);
        isLoading = true;
        StringRequest postRequest = new StringRequest(Request.Method.POST, G.URL_GET_COMMENTS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONArray responseAPI = new JSONArray(response);
                                // The first page replaces the static list, and every later page
                                // appends to it.
                                if (cnt_comment == 0) {
                                    comments.clear();
                                }
                                for (int i = 0; i < responseAPI.length(); i++) {
                                    JSONObject comment_item = responseAPI.getJSONObject(i);
                                    // Every element must carry comment_id, comment_text,
                                    // comment_mobile and comment_reply; if one is missing, the
                                    // JSONException skips the remaining rows of that page.
                                    ModelComment comment_to_add = new ModelComment(comment_item.getInt("comment_id"), comment_item.getString("comment_text"), comment_item.getString("comment_mobile"), comment_item.getInt("comment_reply"));
                                    comments.add(comment_to_add);
                                }
                                listViewAdapter.notifyDataSetChanged();
                                // Re-measured after each page so the expanded list still fits
                                // entirely inside the scroll view.
                                setListViewHeightBasedOnChildren(lstComment);
                                // The counter advances only after a page parses, so a failed
                                // request asks for the same offset again.
                                cnt_comment++;
                                isLoading = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        prgComment.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoading = false; // the next scroll to the end asks again
                    }
                }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringStringMap = new HashMap<>();
                stringStringMap.put("product", "" + G.product_id);
                stringStringMap.put("offset", "" + (cnt_comment * cnt_multiple));
                return stringStringMap;
            }
        };

        G.requestQueue.add(postRequest);
    }


    /**
     * Also starts the comment request, so every retry below fetches comments too. On success it
     * shows the content; then, when STATUS is PRODUCT_FOUND, it fills the product fields.
     */
    private void get_data_product() {
        loading();
        get_comment();
        StringRequest postRequest = new StringRequest(Request.Method.POST, G.URL_GET_PRODUCT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                loaded();
                                lytProductBox.setVisibility(View.VISIBLE);
                                lytLoader.setVisibility(View.GONE);
                                lytproductcontent.setVisibility(View.VISIBLE);
                                JSONObject responseAPI = new JSONObject(response);
                                if (responseAPI.getString("STATUS").toString().equals("PRODUCT_FOUND")) {
                                    // amount is set before showNoDiscountState runs, so the
                                    // regular price is shown whenever no discount has been applied
                                    // yet.
                                    amount = responseAPI.getString("price");
                                    setProductNameText(responseAPI.getString("name").toString());
                                    txtProductDes.setText(responseAPI.getString("text").toString());
                                    logo = responseAPI.getString("image").toString();
                                    sku = responseAPI.getString("sku").toString();
                                    critical = responseAPI.getInt("critical_payment");
                                    if (!_have_off) {
                                        showNoDiscountState();
                                    }
                                }
                            } catch (JSONException e) {
                                G.goMainPageFromG();
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Calls G.changeServer(), then waits 2000 ms before retrying once. If the
                        // retry also fails, G.changeServerTo_1() is called and the box is shown
                        // without product data.
                        G.changeServer();
                        G.HANDLER.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!server2try) {
                                    Toast.makeText(G.context, "درحل تلاش مجدد", Toast.LENGTH_LONG).show();
                                    server2try = true;
                                    // Hides the comment spinner, because the retry starts a new
                                    // comment request that shows it again.
                                    prgComment.setVisibility(View.GONE);
                                    get_data_product();
                                } else {
                                    G.changeServerTo_1();
                                    loaded();
                                    lytProductBox.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 2000);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringStringMap = new HashMap<>();
                stringStringMap.put("product_id", "" + G.product_id);
                return stringStringMap;
            }
        };

        G.requestQueue.add(postRequest);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise the book list opens, G.currentActivity
        // finishes, and the default back handling runs.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent i = new Intent(G.currentActivity, ActivityBookList.class);
            G.currentActivity.startActivity(i);
            G.currentActivity.finish();
            super.onBackPressed();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the default handling applies; the item id is read but not used.
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each entry opens a screen, a web page or a dialog. The vip entry restarts this same
        // screen as a new activity. The drawer is closed afterwards in every case, and true marks
        // the item as handled.
        if (id == R.id.nav_vip) {
            Intent i = new Intent(G.currentActivity, ActivityProduct.class);
            G.currentActivity.startActivity(i);
            G.currentActivity.finish();
        } else if (id == R.id.nav_apps) {
            open_url("http://app-maker.example/apps/");
        } else if (id == R.id.nav_teacher) {
            Intent i = new Intent(G.currentActivity, ActivityTeacher.class);
            G.currentActivity.startActivity(i);
            G.currentActivity.finish();
        } else if (id == R.id.nav_giud) {
            open_url("http://app-maker.example/guide/");

        } else if (id == R.id.nav_work) {
            open_url("http://app-maker.example/work/");

        } else if (id == R.id.nav_questoin) {
            open_url("http://app-maker.example/faq/");

        } else if (id == R.id.nav_setting) {
            Intent i = new Intent(G.currentActivity, ActivitySetting.class);
            G.currentActivity.startActivity(i);
            G.currentActivity.finish();
        } else if (id == R.id.nav_support) {
            // The support dialog opens only when a network is reported.
            if (G.isNetworkAvailable(G.context)) {
                openSupport();
            } else {
                Toast.makeText(this, "به اینترنت متصل شوید.", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, G.share_message);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else if (id == R.id.nav_add_teacher) {
            open_url("http://advisor-site.example/teacher/");
        } else if (id == R.id.nav_site) {
            open_url("http://app-maker.example/");
        } else if (id == R.id.nav_ad) {
            open_url("https://t.me/example_channel");
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so inflated views in this activity pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Fires a generic ACTION_VIEW for the parsed URL, leaving it to the system to pick an app.
     */
    private void open_url(String _url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(_url));
        startActivity(intent);
    }

    // Stores the purchased state locally.
    private void x() {

        // Cancels the pending intent kept by the splash screen, then marks the purchase in memory,
        // in the database and in preferences.
        Activity_splash.cancel_pendingIntent_buy();

        G.type = true;
        // If CryptoHelper.encrypt throws, the plain text "true" is stored instead of the encrypted
        // value.
        String encrypted = "true";
        try {
            encrypted = CryptoHelper.encrypt("true");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The database is opened just for this update under the "is_buy" key and closed right
        // after.
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(G.context);
        databaseAccess.open();
        databaseAccess.update_setting("is_buy", encrypted);
        databaseAccess.close();
        SharedPreferences.Editor spe = sharedPreferences.edit();
        spe.putInt("install_pid", 20);
        // commit() writes synchronously, so the install_pid value is on disk before x() returns.
        spe.commit();

    }

    /**
     * Opens the support dialog with the one-argument constructor; the HamrahPay error path uses a
     * variant constructed with 3.
     */
    public void openSupport() {
        DialogSupport dialog = new DialogSupport(this);
        dialog.setCancelable(true);
        dialog.show();
        int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
        int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
        dialog.getWindow().setLayout(width, height);
    }

    /**
     * Reports the pay code with the payment_id stored by InitializePayment_next. A response calls
     * loaded(); a malformed one ends on G.goMainPageFromG(); a request error changes nothing,
     * since x() has already run.
     */
    private void verify(String paycode) {
        StringRequest postRequester = new StringRequest(Request.Method.POST, G.URL_VERIFY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ActivityProduct.loaded();
                        if (response != null) {
                            try {
                                JSONObject responseAPI = new JSONObject(response);
                                if (responseAPI.getString("STATUS").toString().equals("VERIFY_SUCCESS")) {
                                }
                            } catch (JSONException e) {
                                G.goMainPageFromG();
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringStringMap = new HashMap<>();
                stringStringMap.put("username", "" + _username);
                stringStringMap.put("api", "" + _api);
                stringStringMap.put("paycode", paycode);
                stringStringMap.put("payment", G.payment_id);
                return stringStringMap;
            }
        };
        G.requestQueue.add(postRequester);
    }

    private void open_permistion_dialog() {
        // Waits 1000 ms before showing the dialog. It is kept in a field so onPermissionsGranted
        // can dismiss it, and it cannot be cancelled, so the user has to act through it.
        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                permistion_dialog = new DialogPermistion(ActivityProduct.this, 2);
                permistion_dialog.setCancelable(false);
                permistion_dialog.show();
                int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
                int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
                permistion_dialog.getWindow().setLayout(width, height);
            }
        }, 1000);
    }

    /**
     * Static, so it can run without an instance. It requests READ_PHONE_STATE through
     * G.currentActivity, and only when hasPhonePermission reports it missing.
     */
    @AfterPermissionGranted(RC_LOCATION_CONTACTS_PERM)
    public static void PhoneTask() {
        if (!hasPhonePermission()) {
            EasyPermissions.requestPermissions(G.currentActivity, "برنامه نیازمند مجوز است", RC_LOCATION_CONTACTS_PERM, PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passing the result to EasyPermissions makes it call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Closes the permission dialog opened by open_permistion_dialog and restarts the payment
        // from the loader step.
        permistion_dialog.dismiss();
        InitializePayment();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial leads to the system settings prompt. A plain denial leaves the
        // screen as it is, and the user can tap buy again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the settings screen opened by AppSettingsDialog, a toast reports whether
        // the permission is now held, by formatting the yes or no string into the message
        // resource.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            String yes = getString(R.string.yes);
            String no = getString(R.string.no);
            String message = getString(R.string.name_1402, hasPhonePermission() ? yes : no);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    private static boolean hasPhonePermission() {
        // READ_PHONE_STATE is not needed above Android 9
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Above API 28 this returns true without checking, so the purchase goes straight to
            // InitializePayment.
            return true;
        }
        return EasyPermissions.hasPermissions(G.context, Manifest.permission.READ_PHONE_STATE);
    }
}
