/*
 * Lists the questions for the current book ten per page, keeping most of its state in static
 * fields so that code outside the fragment can reload it. onCreateView resets the page count and
 * the shared list and sets up the scroll listener, but sends no request. The static starterdata
 * fetches a page into the same list and adapter, and Get_data_posts fetches further pages when the
 * user scrolls to the end. Both send a Volley POST with the book id and an offset of cnt times
 * cnt_multiple, and both parse the JSON array into ModelList rows with a price of 0.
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

import ir.evtenix.app.webarts.hamrahpay.riyazi10.AdapterQuestion;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.G;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.ModelList;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question extends Fragment {
    
    //Adapter
    public static ArrayList<ModelList> lists = new ArrayList<>();
    /**
     * Static so that starterdata can refresh it; it is only set in onCreateView, so starterdata
     * needs a view to have been created first.
     */
    public static ArrayAdapter<ModelList> listViewAdapter;

    //Link
    private static final String URL_GET_POST = G.SERVER_ADDRESS_QUESTION + "get_questions";

    //static
    public static int cnt = 0;
    /**
     * Page size; the offset is cnt * cnt_multiple, so with cnt at 3 the request asks from row 30.
     */
    public static int cnt_multiple = 10;
    /**
     * Both loaders share it, so a page started by starterdata also blocks scroll-triggered loads
     * until it ends.
     */
    public static boolean isLoading = false;
    public static boolean first_load = false;

    //field
    ProgressBar prgLoader;
    public static TextView txtNoContent, txtNoContentAd, txtNoContentAdBox;

    //listView
    ListView lstQuestion;

    /**
     * The static list can be changed by code outside this fragment, so the adapter is told to
     * redraw its rows each time the fragment returns; the check skips the call when no view has
     * yet set the adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Refresh the adapter
        if (listViewAdapter != null) {
            listViewAdapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resetting cnt to 0 makes the next response replace the list rather than append to it.
        cnt = 0;
        lists.clear();

        View view = inflater.inflate(R.layout.fragment_question, container, false);

        //prgLoader
        prgLoader = view.findViewById(R.id.prgLoader);
        prgLoader.setIndeterminate(true);
        prgLoader.getIndeterminateDrawable().setColorFilter(Color.rgb(242, 110, 79), PorterDuff.Mode.SRC_IN);

        //listView
        lstQuestion = view.findViewById(R.id.lstQuestion);
        listViewAdapter = new AdapterQuestion(lists);
        lstQuestion.setAdapter(listViewAdapter);

        //field
        txtNoContent = view.findViewById(R.id.txtNoContent);
        txtNoContentAd = view.findViewById(R.id.txtNoContentAd);
        txtNoContentAdBox = view.findViewById(R.id.txtNoContentAdBox);
        txtNoContentAdBox.setVisibility(View.GONE);


        lstQuestion.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                int threshold = 1;

                if (absListView.getLastVisiblePosition() == totalItemCount - threshold) {
                    // An empty list never passes this check, so the first page must come from
                    // starterdata; later pages come from here once ten rows exist.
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

                        // An empty body before any page has loaded shows the no-content text and
                        // hides the ad text, the reverse of the advertising list.
                        if (response.isEmpty()) {

                            if (!first_load) {
                                txtNoContent.setVisibility(View.VISIBLE);
                                txtNoContentAd.setVisibility(View.GONE);
                            }
                        }

                        if (response != null) {
                            try {

                                JSONArray jsonArray = new JSONArray(response);
                                first_load = true;

                                // With cnt at 0 the page replaces rows left from an earlier load.
                                if (cnt == 0) {
                                    lists.clear();
                                }

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject objects = jsonArray.getJSONObject(i);

                                    ModelList post = new ModelList(objects.getInt("question_id"),
                                            objects.getString("question_name"),
                                            0,
                                            objects.getString("question_url"));

                                    lists.add(post);
                                }
                                listViewAdapter.notifyDataSetChanged();
                                // cnt moves on only after a parsed page, so after an error
                                // response the same offset is asked for again.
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
                params.put("book", "" + G.book_id);
                params.put("offset", "" + cnt * cnt_multiple);

                return params;
            }
        };

        G.requestQueue.add(stringRequest);
    }

    /**
     * Can be called without a fragment instance. It reads the static cnt, so a caller that sets
     * cnt to 0 first gets a fresh first page, and one that leaves cnt as it is gets the next page
     * appended. It relies on listViewAdapter and the no-content views having been set by
     * onCreateView.
     */
    public static void starterdata(){
        isLoading = true;

        // Same request and parsing as Get_data_posts, except that the progress bar is neither
        // shown nor hidden, as prgLoader is an instance field this static method cannot reach.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_POST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response.isEmpty()) {

                            if (!first_load) {
                                txtNoContent.setVisibility(View.VISIBLE);
                                txtNoContentAd.setVisibility(View.GONE);
                            }
                        }

                        if (response != null) {
                            try {

                                JSONArray jsonArray = new JSONArray(response);
                                first_load = true;

                                if (cnt == 0) {
                                    lists.clear();
                                }

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject objects = jsonArray.getJSONObject(i);

                                    ModelList post = new ModelList(objects.getInt("question_id"),
                                            objects.getString("question_name"),
                                            0,
                                            objects.getString("question_url"));

                                    lists.add(post);
                                }
                                // The adapter is notified here because it wraps the same static
                                // list the rows were just added to.
                                listViewAdapter.notifyDataSetChanged();
                                cnt++;
                                isLoading = false;

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoading = false;
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                //key,value
                params.put("book", "" + G.book_id);
                // The offset is read when Volley builds the request body, using the value of cnt
                // at that moment.
                params.put("offset", "" + cnt * cnt_multiple);

                return params;
            }
        };

        G.requestQueue.add(stringRequest);
    }
    
}
