/*
 * Lists advertising entries ten per page and loads more as the user reaches the end of the list.
 * Get_data_posts sends a Volley POST with the user's and book's filters plus an offset of cnt
 * times cnt_multiple. Its response handler parses a JSON array into ModelList rows, appends them
 * to the static lists, refreshes the adapter and advances cnt. The scroll listener calls
 * Get_data_posts again only when the last row is visible, at least ten rows exist and isLoading is
 * false, so requests do not overlap.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10.Fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.evtenix.app.webarts.hamrahpay.riyazi10.AdapterLearnList;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.G;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.ModelList;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Learn extends Fragment {

    /**
     * Pages already fetched; the next request's offset is cnt * cnt_multiple, so after two pages
     * cnt is 2 and the offset sent is 20.
     */
    int cnt = 0;
    int cnt_multiple = 10;
    /**
     * Set before each request and cleared on success or error, so onScroll, which fires many times
     * while the end is in view, starts only one request at a time.
     */
    boolean isLoading = false;
    /**
     * Becomes true once any response parses as a JSON array; after that an empty response no
     * longer changes the no-content views.
     */
    boolean first_load = false;

    //Adapter
    public static ArrayList<ModelList> lists = new ArrayList<>();
    ArrayAdapter<ModelList> listViewAdapter;

    //Link
    private static final String URL_GET_POST = G.SERVER_ADDRESS_AD + "advertising";

    //field
    ProgressBar prgLoader;
    TextView txtNoContent, txtNoContentAd, txtNoContentAdBox;

    //listView
    ListView lstQuestion;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is static and outlives the view, so a new view starts again from offset 0 with
        // no rows.
        cnt = 0;
        lists.clear();

        View view = inflater.inflate(R.layout.fragment_question, container, false);

        //prgLoader
        prgLoader = view.findViewById(R.id.prgLoader);
        prgLoader.setIndeterminate(true);
        prgLoader.getIndeterminateDrawable().setColorFilter(Color.rgb(242, 110, 79), PorterDuff.Mode.SRC_IN);

        //listView
        lstQuestion = view.findViewById(R.id.lstQuestion);
        listViewAdapter = new AdapterLearnList(lists);
        lstQuestion.setAdapter(listViewAdapter);

        // The request goes out before the no-content views below are looked up; Volley delivers
        // the response on the main thread after onCreateView returns, so those fields are set by
        // then.
        Get_data_posts();

        //field
        txtNoContent = view.findViewById(R.id.txtNoContent);
        txtNoContentAd = view.findViewById(R.id.txtNoContentAd);
        txtNoContentAdBox = view.findViewById(R.id.txtNoContentAdBox);
        txtNoContentAdBox.setVisibility(View.VISIBLE);


        lstQuestion.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                int threshold = 1;

                // With 10 rows the condition holds when position 9, the last row, is visible.
                if (absListView.getLastVisiblePosition() == totalItemCount - threshold) {
                    // Needs at least one full page; if the first page brought fewer than ten rows,
                    // scrolling never asks for more.
                    if (lstQuestion.getCount() >= 10) {

                        if (!isLoading) {
                            Get_data_posts();
                        }

                    }
                }
            }
        });


        return view;
    }

    private void Get_data_posts() {

        isLoading = true;

        prgLoader.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_POST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response.isEmpty()) {

                            if (!first_load) {
                                txtNoContent.setVisibility(View.GONE);
                                txtNoContentAd.setVisibility(View.VISIBLE);
                            }
                        }

                        if (response != null) {
                            try {

                                JSONArray jsonArray = new JSONArray(response);
                                first_load = true;

                                // The first page replaces any rows left in the shared list instead
                                // of appending to them.
                                if (cnt == 0) {
                                    lists.clear();
                                }

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject objects = jsonArray.getJSONObject(i);

                                    ModelList post = new ModelList(objects.getInt("BANNER_ID"),
                                            objects.getString("BANNER_TEXT"),
                                            Integer.parseInt(objects.getString("BANNER_PRICE")),
                                            objects.getString("BANNER_URL"));

                                    lists.add(post);
                                }
                                listViewAdapter.notifyDataSetChanged();
                                // cnt advances only after a successful parse, so after a network
                                // error the next scroll asks again at the same offset.
                                cnt++;
                                isLoading = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        prgLoader.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoading = false; // the next scroll to the end asks again
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                //key,value
                params.put("mobile", G.mobile);
                params.put("paye", G.paye_id);
                params.put("level", G.field_id);
                params.put("buyer", "" + G.temp_is_buy); //is and not buyed
                params.put("type", "4"); // learn = 4
                params.put("book_id", ""+G.book_id);
                params.put("offset", "" + cnt * cnt_multiple);

                return params;
            }
        };

        G.requestQueue.add(stringRequest);
    }
}
