/*
 * Builds a grid dialog in one of two modes chosen by type: mode 0 fills the shared static tools
 * list with six fixed entries, and mode 1 fills the shared static facilities list with six entries
 * whose counts are then filled in. In mode 1, entries 0 and 1 get their counts from a local
 * database. Entries 2 to 5 get counts from a JSON object kept in shared preferences for 24 hours,
 * and more entries are appended from a JSON array kept for 60 minutes. Network replies arrive
 * later through Volley callbacks, which change the list in place and call notifyDataSetChanged on
 * the adapter. Tapping the close icon plays a fade-out and dismisses after 300 ms.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogTools extends Dialog implements View.OnClickListener {
    public Activity c;
    GridView grdToolsList;
    ArrayAdapter<ModelList> listViewAdapter;
    /**
     * Static, so every DialogTools instance shares this list. onCreate clears it before refilling,
     * so entries built by an earlier dialog do not stay in it.
     */
    public static ArrayList<ModelList> tools = new ArrayList<>();
    /**
     * Also static and shared. Besides the six fixed entries, getItemExtraForThisBook appends one
     * entry per element of the book's JSON array, and Volley callbacks write counts into these
     * entries after onCreate has returned.
     */
    public static ArrayList<ModelList> facilities = new ArrayList<>();
    ImageView imgCloseDialog, titleImageDialog;
    TextView txtTitleDialogTools;

    ViewGroup rtyCloseDialog;
    Animation aniSlide, aniSlideUp, fadeOut;
    /**
     * onCreate handles only 0 and 1; for any other value listViewAdapter stays null and the grid
     * is given a null adapter.
     */
    public int type; /* 0: tools, 1: book facilities */
    /**
     * Used as the dialog title only in mode 1; mode 0 sets a fixed title.
     */
    String titleName;

    public DialogTools(Activity c, int type, String titleName) {
        super(c);
        this.c = c;
        this.type = type;
        this.titleName = titleName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tools);
        grdToolsList = findViewById(R.id.grdToolsList);
        txtTitleDialogTools = findViewById(R.id.txtTitleDialogTools);
        titleImageDialog = findViewById(R.id.titleImageDialog);
        imgCloseDialog = findViewById(R.id.imgCloseDialog);
        rtyCloseDialog = findViewById(R.id.rtyCloseDialog);
        // aniSlideUp is played on the grid as soon as the dialog opens, and fadeOut is played when
        // the close icon is tapped.
        aniSlide = AnimationUtils.loadAnimation(G.context, R.anim.slide_down);
        aniSlideUp = AnimationUtils.loadAnimation(G.context, R.anim.slideup);
        fadeOut = AnimationUtils.loadAnimation(G.context, R.anim.fadeout300);


        grdToolsList.startAnimation(aniSlideUp);


        txtTitleDialogTools.setTypeface(G.iranSansXMedium);
        if (type == 0) {
            txtTitleDialogTools.setText("ابزارهای کاربردی");

            // Cleared first because the list is static; without this, each opening of the dialog
            // would append six more entries to those already there.
            tools.clear();
            // Ids 0 to 5 follow the order in which the entries are added.
            ModelList item = new ModelList(0, "محاسبات هندسی", 0, "icon_11_min");
            tools.add(item);
            item = new ModelList(1, "کانال تلگرام", 0, "popup_telegram_logo");
            tools.add(item);
            item = new ModelList(2, "کانال بله", 0, "popup_bale_logo");
            tools.add(item);
            item = new ModelList(3, "ارسال به دوستان", 0, "ic_tools_share");
            tools.add(item);
            item = new ModelList(4, "پشتیبانی برنامه", 0, "ic_tools_support");
            tools.add(item);
            item = new ModelList(5, "راهنمای استفاده", 0, "ic_tools_guid");
            tools.add(item);


            listViewAdapter = new AdapterToolsList(tools);
        } else if (type == 1) {
            txtTitleDialogTools.setText(titleName);

            // Initialize with placeholders (counts will be fetched)
            facilities.clear();
            // The ids and the order matter. applyRemoteFacilitiesCounts and
            // markRemoteFacilitiesNeedInternet find entries 2 to 5 by id, while
            // loadLocalFacilitiesCounts takes entries 0 and 1 by position in the list.
            ModelList item = new ModelList(0, "گام به گام", 0, "");
            facilities.add(item);
            item = new ModelList(1, "متن کتاب", 0, "");
            facilities.add(item);
            item = new ModelList(2, "نمونه سوال", 0, "");
            facilities.add(item);
            item = new ModelList(3, "جزوه", 0, "");
            facilities.add(item);
            item = new ModelList(4, "ویدئو آموزشی", 0, "");
            facilities.add(item);
            item = new ModelList(5, "پرسش و پاسخ", 0, "");
            facilities.add(item);

            // The adapter is created before any count is loaded, so the later callbacks have an
            // adapter to notify.
            listViewAdapter = new AdapterFacilitiesList(facilities);
            // Runs on the calling thread before the adapter is attached to the grid, so the counts
            // for entries 0 and 1 are already set when the grid first draws.
            loadLocalFacilitiesCounts(facilities.get(0), facilities.get(1));

            // Load counts for remote modules from API
            loadRemoteFacilitiesCounts();
            // Appends its entries after the six fixed ones. This happens either right away, from a
            // cache younger than 60 minutes, or later, when its request returns.
            getItemExtraForThisBook();
        }


        // Attached after the lists are filled; notifyDataSetChanged calls from callbacks that
        // finish later then refresh the grid.
        grdToolsList.setAdapter(listViewAdapter);

        // Onboarding tooltip for the facilities dialog
        if (type == 1) {
            // Set OnDismissListener to detect dialog closure
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Onboarding is reset only if it is still at step 3 when this dialog closes.
                    if (OnboardingManager.currentStep == 3) {
                        OnboardingManager.reset();
                    }
                }
            });
            // Called after the adapter is attached, so the grid it receives already holds its
            // entries.
            OnboardingManager.tryShowToolsStep(this, grdToolsList);
        }

        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grdToolsList.startAnimation(fadeOut);
                // The dismiss waits 300 ms so the fade-out animation can play on the grid before
                // the window closes.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                }, 300);
            }
        });

    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Fills stepByStepItem with the practice count from the old or the new database, chosen by
     * G.old_active. bookTextItem is set first, so it keeps its value of 1 even if the database call
     * throws. Any exception is only printed, and stepByStepItem keeps its earlier count.
     */
    private void loadLocalFacilitiesCounts(ModelList stepByStepItem, ModelList bookTextItem) {
        try {
            // The book text entry always has content
            bookTextItem.setListCount(1);

            // Load practice count from local DB
            if (G.old_active) {
                DatabaseAccessOld databaseAccessOld = DatabaseAccessOld.getInstance(G.context);
                databaseAccessOld.open();
                int practiceCount = databaseAccessOld.getPracticeCountForBook(G.book_id);
                stepByStepItem.setListCount(practiceCount);
                databaseAccessOld.close();
            } else {
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(G.context);
                databaseAccess.open();
                int practiceCount = databaseAccess.getPracticeCountForBook(G.book_id);
                stepByStepItem.setListCount(practiceCount);
                databaseAccess.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the counts for entries 2 to 5 from the counts JSON. A cached copy is applied at once,
     * even when it is stale, so the grid shows older numbers while a fresh request runs; a cache
     * younger than 24 hours ends the method there. With no network, entries are marked -2 only
     * when there is no cached copy at all. A non-empty reply is stored with the current time and
     * then applied.
     */
    private void loadRemoteFacilitiesCounts() {
        // Both keys include G.book_id, so each book keeps its own cached counts and timestamp in
        // the ApiCache preferences file.
        final String CACHE_DATA_KEY = "facility_counts_data_" + G.book_id;
        final String CACHE_TIME_KEY = "facility_counts_time_" + G.book_id;
        SharedPreferences prefs = G.context.getSharedPreferences("ApiCache", Context.MODE_PRIVATE);
        String cachedJson = prefs.getString(CACHE_DATA_KEY, null);
        long cachedTime = prefs.getLong(CACHE_TIME_KEY, 0);
        long now = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int. A missing timestamp reads as
        // 0, which is always far older than this window.
        final int CACHE_DURATION = 24 * 60 * 60 * 1000; // 24 hours for dialog-level counts
        // A copy saved 23 hours ago counts as valid and stops the request. A copy saved 25 hours
        // ago is still applied above, but a new request is then sent.
        boolean hasValidCache = cachedJson != null && now - cachedTime < CACHE_DURATION;

        if (cachedJson != null) {
            applyRemoteFacilitiesCounts(cachedJson);
        }

        if (hasValidCache) {
            return;
        }

        // When offline, whatever cache was applied above is kept.
        if (!G.isNetworkAvailable(G.context)) {
            if (cachedJson == null) {
                markRemoteFacilitiesNeedInternet();
            }
            return;
        }

        String url = "https://content-server.example/wp-json/custom/v2/counts/book_id=" + G.book_id + "/season_id=0";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty or blank reply is dropped before the cache write, so it never
                        // replaces a stored copy.
                        if (response == null || response.trim().isEmpty()) {
                            return;
                        }

                        // Cache: Save response with timestamp
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(CACHE_DATA_KEY, response);
                        editor.putLong(CACHE_TIME_KEY, System.currentTimeMillis());
                        editor.apply();

                        applyRemoteFacilitiesCounts(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // The request is only queued here, and the method returns before any reply. Until then,
        // entries 2 to 5 keep their placeholder or cached counts.
        G.requestQueue.add(stringRequest);
    }

    /**
     * -2 marks entries 2 to 5 when there is neither a network connection nor a cached counts JSON.
     * Entries 0 and 1 keep their local counts.
     */
    private void markRemoteFacilitiesNeedInternet() {
        for (ModelList item : facilities) {
            int listId = item.getList_id();
            if (listId == 2 || listId == 3 || listId == 4 || listId == 5) {
                item.setListCount(-2);
            }
        }
        if (listViewAdapter != null) {
            listViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps keys to entries by id, and optInt gives -1 for a key that is missing or cannot be read
     * as an int. For example, a reply of {"question":7} sets entry 2 to 7 and entries 3 to 5 to
     * -1. Entries with any other id, including appended extras, are left untouched. Text that is
     * not a JSON object throws in the constructor, so no count changes and the adapter is not
     * notified.
     */
    private void applyRemoteFacilitiesCounts(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            for (ModelList item : facilities) {
                int listId = item.getList_id();
                switch (listId) {
                    case 2:  // question -> نمونه سوال
                        item.setListCount(jsonObject.optInt("question", -1));
                        break;
                    case 3:  // pamphlet -> جزوه
                        item.setListCount(jsonObject.optInt("pamphlet", -1));
                        break;
                    case 4:  // video -> ویدئو آموزشی
                        item.setListCount(jsonObject.optInt("video", -1));
                        break;
                    case 5:  // ask -> پرسش و پاسخ
                        item.setListCount(jsonObject.optInt("ask", -1));
                        break;
                }
            }

            if (listViewAdapter != null) {
                listViewAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one entry per element of the book's JSON array to facilities. Each entry is built
     * from the element's id, title and image fields, with 1 as the third argument, while the fixed
     * entries use 0. A cached array younger than 60 minutes is used at once and no request is
     * made. Otherwise the request's non-empty reply is cached with the current time and then
     * parsed in the same way.
     */
    private void getItemExtraForThisBook() {
        String url = "https://content-server.example/wp-json/custom/v2/cat_learn/book=" + G.book_id;
        final String CACHE_DATA_KEY = "book_cache_id_data_" + G.book_id;
        final String CACHE_TIME_KEY = "book_cache_id_time_" + G.book_id;
        SharedPreferences prefs = G.context.getSharedPreferences("ApiCache", Context.MODE_PRIVATE);
        String cachedJson = prefs.getString(CACHE_DATA_KEY, null);
        long cachedTime = prefs.getLong(CACHE_TIME_KEY, 0);
        long now = System.currentTimeMillis();
        // 60 * 60 * 1000 = 3,600,000 ms. A copy stored 59 minutes ago is read from the cache; at
        // 61 minutes a request is sent instead. Unlike the counts path, a stale copy is not shown
        // while the request runs.
        final int CACHE_DURATION = 60 * 60 * 1000; // 60 minutes

        if (cachedJson != null && now - cachedTime < CACHE_DURATION) {
            // Use cached data
            Toast.makeText(G.currentActivity, "Get From Cache", Toast.LENGTH_SHORT).show();

            try {
                // getInt and getString throw on a missing or mistyped field. Entries parsed before
                // that element stay in the list, but the exception jumps past
                // notifyDataSetChanged.
                JSONArray jsonArray = new JSONArray(cachedJson);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ModelList mList = new ModelList(jsonObject.getInt("id"), jsonObject.getString("title"), 1, jsonObject.getString("image"));
                        facilities.add(mList);
                    }
                    listViewAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // An empty reply is neither cached nor parsed.
                            if (!response.isEmpty()) {
                                // Cache: Save response with timestamp
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString(CACHE_DATA_KEY, response);
                                editor.putLong(CACHE_TIME_KEY, System.currentTimeMillis());
                                editor.apply();
                                try {
                                    JSONArray jsonArray = new JSONArray(response);
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            ModelList mList = new ModelList(jsonObject.getInt("id"), jsonObject.getString("title"), 1, jsonObject.getString("image"));
                                            facilities.add(mList);
                                        }
                                        listViewAdapter.notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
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
                    Map<String, String> params = new HashMap<>();
                    return params;
                }
            };
            // Until this reply arrives, the grid shows only the six fixed entries.
            G.requestQueue.add(stringRequest);
        }

    }

}
