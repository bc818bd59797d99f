/*
 * Collects a problem report for one practice and posts it with Volley. The send button rejects
 * empty text; send builds a POST whose form fields come from getParams, mixing the practice id
 * given to the constructor with user and book fields from G. The dialog closes only when the
 * server answers with the success status; any other reply, a parse failure or a network error
 * shows a toast and keeps the dialog and its text for another try.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a problem in the practice on screen.
 */
public class DialogIssue extends Dialog {

    /**
     * Path appended to G.SERVER_ADDRESS_ISSUE to form the endpoint.
     */
    private static final String URL_ADD_ISSUE = "add_issue";
    public Activity c;
    /**
     * Sent as practice_id.
     */
    int practiceId;
    EditText edtIssueText;

    public DialogIssue(Activity a, int practiceId) {
        super(a);
        this.c = a;
        this.practiceId = practiceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_issue);
        TextView txtIssueTitle = findViewById(R.id.txtIssueTitle);
        edtIssueText = findViewById(R.id.edtIssueText);
        Button btnIssueSend = findViewById(R.id.btnIssueSend);
        Button btnIssueClose = findViewById(R.id.btnIssueClose);
        txtIssueTitle.setTypeface(G.iranSansXMedium);
        edtIssueText.setTypeface(G.iranSansXMedium);
        btnIssueSend.setTypeface(G.iranSansXMedium);
        btnIssueClose.setTypeface(G.iranSansXMedium);
        btnIssueSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so whitespace-only text counts as empty and is not sent.
                String text = edtIssueText.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(G.context, "متن گزارش نمی تواند خالی باشد", Toast.LENGTH_LONG).show();
                    return;
                }
                send(text);
            }
        });
        btnIssueClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void send(final String text) {
        // Runs before the request is queued; getParams reads the G fields later, when Volley
        // builds the body.
        G.getUserMeta();
        StringRequest request = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_ISSUE + URL_ADD_ISSUE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Only a JSON object whose STATUS is exactly ISSUE_SUCCESS counts; a
                            // missing STATUS key throws JSONException and is treated like a
                            // failure.
                            if (new JSONObject(response).getString("STATUS").equals("ISSUE_SUCCESS")) {
                                Toast.makeText(G.context, "گزارش شما ثبت شد ، سپاس از همراهی شما", Toast.LENGTH_LONG).show();
                                dismiss();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached for any other status and after a parse error, since only success
                        // returns early.
                        Toast.makeText(G.context, "ثبت گزارش انجام نشد ، دوباره تلاش کنید", Toast.LENGTH_LONG).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No retry is made; the dialog stays open so the user can send again.
                Toast.makeText(G.context, "ارتباط با سرور برقرار نشد ، دوباره تلاش کنید", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", "" + G.username);
                params.put("api", "" + G.api);
                params.put("practice_id", "" + practiceId);
                params.put("book_id", "" + G.book_id);
                params.put("chapter_id", "" + G.chapter_id);
                // The trimmed text already checked in the click handler.
                params.put("text", text);
                return params;
            }
        };
        G.requestQueue.add(request);
    }
}
