/*
 * Shows a titleless rating dialog where the user picks one to five stars, types a comment and
 * posts both to the server through Volley. onCreate wires the views and builds the five star
 * frames in code. Tapping a frame sets the rating and recolours the row, and the send button runs
 * submit. submit checks the rating and comment, marks the dialog as sending and hands the comment
 * to sendToSite. Its callbacks either dismiss the dialog on success or clear the sending state so
 * the user can retry.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogRating extends Dialog {

    /**
     * Path appended to the server base address to form the POST URL.
     */
    private static final String URL_ADD_COMMENT = "add_comment";
    private LinearLayout lytRatingStars;
    private EditText edtRatingComment;
    private Button btnSendRating;

    /**
     * Filled once by buildStars, with index i-1 holding the view for star value i; updateStars
     * expects all five to be set.
     */
    private final TextView[] starViews = new TextView[5];
    private final TextView[] numberViews = new TextView[5];
    /**
     * Digit labels drawn over the stars, using the same indexing as starViews.
     */
    private final String[] faNumbers = new String[]{"۱", "۲", "۳", "۴", "۵"};
    /**
     * Selected star value, 0 until a star is tapped; submit refuses to send while it is 0.
     */
    private int rating = 0;
    /**
     * Blocks a second post while one is in flight; only setSending writes it, so the button state
     * follows it.
     */
    private boolean sending = false;

    /**
     * ARGB colours: the FILLED pair is used for stars up to the rating, and the EMPTY pair for the
     * rest.
     */
    private static final int STAR_COLOR_EMPTY = 0xFFC4CBD9;
    private static final int STAR_COLOR_FILLED = 0xFFFFD000;
    private static final int NUMBER_COLOR_EMPTY = 0xFF7A8699;
    private static final int NUMBER_COLOR_FILLED = 0xFF6B5300;

    public Activity c;

    public DialogRating(Activity context) {
        super(context);
        this.c = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rating);

        lytRatingStars = findViewById(R.id.lytRatingStars);
        edtRatingComment = findViewById(R.id.edtRatingComment);
        btnSendRating = findViewById(R.id.btnSendRating);
        ImageView imgCloseRating = findViewById(R.id.imgCloseRating);

        imgCloseRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Must run after lytRatingStars is looked up, since the frames are added to it.
        buildStars();

        btnSendRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void buildStars() {
        for (int i = 1; i <= 5; i++) {
            FrameLayout starFrame = new FrameLayout(c);
            // Each frame is 56 dp square, converted to pixels, so at density 2.0 it is 112 px.
            LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams((int) dp(56), (int) dp(56));
            frameParams.setMargins(
                    (int) dp(0),
                    (int) dp(0),
                    (int) dp(0),
                    (int) dp(0)
            );
            starFrame.setLayoutParams(frameParams);

            TextView star = new TextView(c);
            star.setText("★");
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
            star.setGravity(Gravity.CENTER);
            star.setTypeface(appFont());
            starFrame.addView(star, new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            starViews[i - 1] = star;

            // number drawn over the star, pushed down slightly
            TextView number = new TextView(c);
            number.setText(faNumbers[i - 1]);
            number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            number.setGravity(Gravity.CENTER);
            number.setTypeface(appFont());
            FrameLayout.LayoutParams nparams = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // A 20 dp top margin moves the centred digit below the star's centre; at density 3.0
            // that is 60 px.
            nparams.setMargins(0, (int) dp(20), 0, 0);
            starFrame.addView(number, nparams);
            numberViews[i - 1] = number;

            // Copied to a final local so each listener keeps its own value: the frame built in
            // pass i sets rating i.
            final int value = i;
            starFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rating = value;
                    updateStars();
                }
            });

            lytRatingStars.addView(starFrame);
        }
        // Paints the starting state; with rating 0, every star and digit gets the empty colours.
        updateStars();
    }

    /**
     * Colours stars 1 through rating as filled, so rating 3 fills indices 0 to 2 and leaves 3 and
     * 4 empty.
     */
    private void updateStars() {
        for (int i = 1; i <= 5; i++) {
            if (i <= rating) {
                starViews[i - 1].setTextColor(STAR_COLOR_FILLED);
                numberViews[i - 1].setTextColor(NUMBER_COLOR_FILLED);
            } else {
                starViews[i - 1].setTextColor(STAR_COLOR_EMPTY);
                numberViews[i - 1].setTextColor(NUMBER_COLOR_EMPTY);
            }
        }
    }

    private void submit() {
        // The checks run in this order: rating, comment, then the in-flight flag, so a toast can
        // still appear while a send is pending.
        if (rating == 0) {
            Toast.makeText(G.context, "لطفا اول امتیاز خود را انتخاب کنید", Toast.LENGTH_LONG).show();
            return;
        }
        String comment = edtRatingComment.getText().toString();
        // matches("") is true only for the empty string, so a comment of spaces alone passes this
        // check.
        if (comment.matches("")) {
            Toast.makeText(G.context, "محتوا نمی تواند خالی باشد.", Toast.LENGTH_LONG).show();
            return;
        }
        if (sending) {
            return;
        }
        // The flag is set and the button disabled before the request is queued, so a second tap
        // cannot start another post.
        setSending(true);
        sendToSite(comment);
    }

    private void sendToSite(final String comment) {
        StringRequest comentrequest = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_COMMENT + URL_ADD_COMMENT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A null response, a missing or non-string STATUS, malformed JSON or
                            // any other status all fall through to the failure toast below.
                            if (response != null) {
                                JSONObject jsonObject = new JSONObject(response.toString());

                                String status = jsonObject.getString("STATUS").toString();
                                if (status.equals("COMMENT_SUCCESS")) {
                                    // The early return skips setSending(false), and the dialog is
                                    // dismissed instead.
                                    G.commented();
                                    Toast.makeText(G.currentActivity, "نظر شما ثبت شد ، بعد از تایید قابل مشاهده است.", Toast.LENGTH_LONG).show();
                                    dismiss();
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setSending(false);
                        Toast.makeText(G.context, "ثبت نظر انجام نشد ، دوباره تلاش کنید", Toast.LENGTH_LONG).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors re-enable the button so the user can send again.
                setSending(false);
                Toast.makeText(G.context, "ارتباط با سرور برقرار نشد ، دوباره تلاش کنید", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this to build the form body of the POST. The "" + concatenation
                // turns each value into a string and writes "null" for a null reference.
                Map<String, String> params = new HashMap<>();
                params.put("comment", "" + comment);
                params.put("product_id", "" + G.product_id);
                params.put("username", "" + G.username);
                params.put("api", "" + G.api);
                return params;
            }
        };
        // Sent through the app's one request queue.
        G.requestQueue.add(comentrequest);
    }

    /**
     * Only place that changes sending, so the button label and enabled state always match it.
     */
    private void setSending(boolean value) {
        sending = value;
        btnSendRating.setText(value ? "در حال ارسال..." : "ارسال نظر");
        btnSendRating.setEnabled(!value);
    }

    private Typeface appFont() {
        // Falls back to the platform default typeface when the shared one is null.
        return G.iranSansXMedium != null ? G.iranSansXMedium : Typeface.DEFAULT;
    }

    private float dp(float value) {
        // Converts dp to pixels by the display density, so 20 dp at density 3.0 gives 60.0.
        return value * c.getResources().getDisplayMetrics().density;
    }
}
