/*
 * Collects a mobile number and a name, checks both locally, then posts them with the device and
 * install ids to the setup server through the shared Volley queue. A JSON reply whose STATUS is
 * REGISTER_SUCCESS or USER_EXIST stores the user data and closes the dialog. Any other reply,
 * unparsable JSON or a network error leaves the dialog open and shows a toast.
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
 * Registers the phone and name. On success the user meta is stored and the book list opens.
 */
public class DialogRegister extends Dialog {

    private static final String URL_REGISTER = "register";
    /**
     * With demo_counter 10 this is the value for which G.xx() gives the whole trial; G.xyx()
     * lowers both by one step.
     */
    private static final int LAYOUT_FULL_DEMO = 136;
    public Activity c;
    EditText edtRegisterPhone, edtRegisterName;

    public DialogRegister(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_register);
        TextView txtRegisterText = findViewById(R.id.txtRegisterText);
        edtRegisterPhone = findViewById(R.id.edtRegisterPhone);
        edtRegisterName = findViewById(R.id.edtRegisterName);
        Button btnRegister = findViewById(R.id.btnRegister);
        txtRegisterText.setTypeface(G.iranSansXMedium);
        edtRegisterPhone.setTypeface(G.iranSansXMedium);
        edtRegisterName.setTypeface(G.iranSansXMedium);
        btnRegister.setTypeface(G.iranSansXMedium);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed first, so surrounding spaces neither fail the checks
                // below nor reach the server.
                String phone = edtRegisterPhone.getText().toString().trim();
                String name = edtRegisterName.getText().toString().trim();
                // matches must cover the whole string: exactly eleven digits starting with 09. So
                // "09121110001" passes, while "9121110001" or "+989121110001" fails. The phone is
                // checked before the name, so at most one toast appears per tap.
                if (!phone.matches("09[0-9]{9}")) {
                    Toast.makeText(G.context, "شماره موبایل را درست وارد کنید", Toast.LENGTH_LONG).show();
                } else if (name.isEmpty()) {
                    Toast.makeText(G.context, "نام خود را وارد کنید", Toast.LENGTH_LONG).show();
                } else {
                    register(phone, name);
                }
            }
        });
    }

    private void register(final String phone, final String name) {
        StringRequest request = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_SETUP + URL_REGISTER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("STATUS");
                            // An existing user is handled exactly like a new one, so registering
                            // again with the same number still succeeds.
                            if (status.equals("REGISTER_SUCCESS") || status.equals("USER_EXIST")) {
                                // Phone and name are stored and the dialog is closed before
                                // username and api are read. If either key is missing, getString
                                // throws, the catch logs the exception, and the failure toast
                                // below still appears.
                                G.setUserMeta2(phone, name);
                                dismiss();
                                // Passes the current G.demo_counter and G.demo_counter_xxx through
                                // unchanged, with true, LAYOUT_FULL_DEMO and 0 as the fixed
                                // arguments.
                                G.setUserMeta(object.getString("username"), object.getString("api"),
                                        G.demo_counter, true, LAYOUT_FULL_DEMO, G.demo_counter_xxx, 0);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached for any other STATUS and after a JSONException, because only the
                        // success branch returns early.
                        Toast.makeText(G.context, "ثبت نام انجام نشد ، اطلاعات را بررسی کنید", Toast.LENGTH_LONG).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs on Volley errors such as no connection, a timeout or a non-2xx status. The
                // dialog stays open, so the user can tap again.
                Toast.makeText(G.context, "ارتباط با سرور برقرار نشد ، دوباره تلاش کنید", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("device", G.device_id);
                // Concatenating with an empty string turns install_id into text whatever its type.
                params.put("install_id", "" + G.install_id);
                params.put("mobile", phone);
                params.put("name", name);
                return params;
            }
        };
        G.requestQueue.add(request);
    }
}
