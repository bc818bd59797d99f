/*
 * Shows the replies to one question as a paged list fetched from a JSON endpoint with Volley.
 * onCreate reads the question id, binds the list to the asks array and requests the first page;
 * the scroll listener requests the next page when the last row comes into view. getData and its
 * two callbacks share the paged, isLoading and allowMoreData fields, which together keep one
 * request in flight at a time and stop paging once the server returns nothing. addReplay opens the
 * reply dialog, and onActivityResult stores a picked image in the static imageUri.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies of one ask (extra ASK), paged like ActivityList; the picked reply image is checked by
 * ActivityList.getFileInfo.
 */
public class ActivityListReplay extends AppCompatActivity {

    /**
     * Static, so the value outlives this instance and can be read without a reference to it; it
     * holds the last image accepted in onActivityResult and is not cleared here.
     */
    public static Uri imageUri;
    ArrayList<ModelAsk> asks = new ArrayList<>();
    ArrayAdapter<ModelAsk> listViewAdapterAsk;
    ListView lstList;
    ProgressBar prgLoader;
    TextView txtNoContent;
    String ask;
    /**
     * Number of the last page requested; getData raises it before sending, so the first request
     * uses page 1.
     */
    int paged = 0;
    /**
     * isLoading is true from the start of getData until either callback runs, which stops the
     * scroll listener from firing a second request for the same page; allowMoreData turns false on
     * an empty page or an unparsable response and then ends further paging.
     */
    boolean isLoading, allowMoreData = true;

    /**
     * Sets G.currentActivity before the rest of resume, so code that starts activities or dialogs
     * through G, such as the row adapters, uses this screen while it is in front.
     */
    @Override
    protected void onResume() {
        G.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_replay);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // Question id; it goes into the request URL as the parent and is handed to
        // DialogAskCommit.
        ask = getIntent().getStringExtra("ASK");
        TextView txtReplayTitle = findViewById(R.id.txtReplayTitle);
        txtReplayTitle.setTypeface(G.iranSansXMedium);
        txtReplayTitle.setText("پاسخ ها به سوال " + getIntent().getStringExtra("ASKOWNER"));

        prgLoader = findViewById(R.id.prgLoader);
        txtNoContent = findViewById(R.id.txtNoContent);
        txtNoContent.setTypeface(G.iranSansXMedium);
        lstList = findViewById(R.id.lstList);
        listViewAdapterAsk = new AdapterAsksList(asks);
        lstList.setAdapter(listViewAdapterAsk);
        lstList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll runs many times per gesture, so all four checks are needed. Example:
                // with 10 rows loaded and row 9 visible, 9 == 10 - 1 and the count is at least 10,
                // so the next page is fetched if none is loading. If the first page brings fewer
                // than 10 rows, this never fires and no more pages load.
                if (absListView.getLastVisiblePosition() == totalItemCount - 1 && lstList.getCount() >= 10 && !isLoading && allowMoreData) {
                    getData();
                }
            }
        });
        // First page; later pages come only from the scroll listener.
        getData();
    }

    /**
     * Public with a single View parameter, the shape a layout onClick attribute needs.
     */
    public void addReplay(View view) {
        DialogAskCommit addReplay = new DialogAskCommit(this, ask);
        addReplay.show();
        // The dialog window is sized after show(), to 90% of the screen in each direction; the
        // cast truncates, so a 1080-pixel width gives 972.
        int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
        int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
        addReplay.getWindow().setLayout(width, height);
    }

    private void getData() {
        isLoading = true;
        // Raised before the request so the URL carries the new page; the error callback lowers it
        // again so a retry asks for the same page.
        paged = paged + 1;
        prgLoader.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://site.example/wp-json/custom/v2/asks/parent=" + ask + "/paged=" + paged,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // An empty array means the server has no further pages; a non-empty
                            // one leaves paging on.
                            allowMoreData = jsonArray.length() > 0;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each object must carry every key read here, or getInt or
                                // getString throws and the catch below runs; the last constructor
                                // argument is fixed to 1 for every reply row.
                                asks.add(new ModelAsk(
                                        jsonObject.getInt("id")
                                        , jsonObject.getString("title")
                                        , jsonObject.getString("content")
                                        , jsonObject.getString("link_media")
                                        , jsonObject.getString("author")
                                        , jsonObject.getString("time")
                                        , jsonObject.getInt("book")
                                        , jsonObject.getInt("replay")
                                        , 1));
                            }
                            // Rows are added to the same list the adapter holds, so a notify is
                            // enough to redraw.
                            listViewAdapterAsk.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A malformed response stops paging instead of requesting later pages.
                            allowMoreData = false;
                        }
                        // Runs after both success and parse failure, so the empty message shows
                        // only while no row at all has been loaded.
                        txtNoContent.setVisibility(asks.isEmpty() ? View.VISIBLE : View.GONE);
                        isLoading = false;
                        prgLoader.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors leave allowMoreData unchanged, so the next qualifying scroll
                // retries the same page.
                paged = paged - 1;
                isLoading = false;
                prgLoader.setVisibility(View.GONE);
            }
        });
        G.requestQueue.add(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick under ActivityList's request code that carries returned data is
        // taken; a cancel leaves imageUri as it was.
        if (requestCode == ActivityList.PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            imageUri = ActivityList.getFileInfo(this, data.getData());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes view inflation for this activity through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
