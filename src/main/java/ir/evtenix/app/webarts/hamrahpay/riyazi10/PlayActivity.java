/*
 * Reads a "URL" extra from the launching intent, opens a DialogBuy sized to 90% of the screen when
 * a "NUMBER_SHOW" extra is also present, then fetches video details on a background AsyncTask. The
 * task appends the extra to a fixed API path and parses the "video" object from the JSON reply. It
 * then hands that object's "frame" string to Utils.play with the WebView and toasts its "title".
 * With no extras, or no "URL", the activity calls G.goMainPageFromG() and returns before any
 * request starts.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.evtenix.app.webarts.hamrahpay.riyazi10.Utils.Utils;

import org.json.JSONObject;

public class PlayActivity extends AppCompatActivity {

    WebView webView;
    /**
     * Empty until onCreate copies the "URL" extra; the background task reads it, so it has to be
     * set before execute().
     */
    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        webView = findViewById(R.id.webView);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("URL")) {
                url = b.getString("URL");
                if (b.containsKey("NUMBER_SHOW")) {
                    int number = b.getInt("NUMBER_SHOW");
                    DialogBuy dialogBuy = new DialogBuy(this, number, 0);
                    dialogBuy.show();
                    // Example: on a 1080x2340 px screen the dialog window becomes 972x2106 px,
                    // since the int cast truncates each 90% product.
                    int witdth = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.90);
                    int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.90);
                    dialogBuy.getWindow().setLayout(witdth, height);
                }
            } else {
                // Returning here keeps the request below from running with an empty url.
                G.goMainPageFromG();
                return;
            }
        } else {
            G.goMainPageFromG();
            return;
        }

        new getData(getApplicationContext()).execute();
    }

    private class getData extends AsyncTask<Void, Void, String> {
        Context context;


        public getData(Context mContext) {
            this.context = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread and passes back whatever Utils.getData returns; a null
            // result is handled in onPostExecute.
            return Utils.getData("https://www.aparat.com/etc/api/video/videohash/" + url);
        }

        @Override
        protected void onPostExecute(String results) {

            // A null reply shows "No Data". Parse errors or missing "video", "frame" or "title"
            // keys land in the catch and only print a stack trace. If just "title" is missing,
            // Utils.play has already been called.
            if (results != null) {
                try {
                    JSONObject object = new JSONObject(results);
                    JSONObject jsonObject = object.getJSONObject("video");
                    Utils.play(webView, jsonObject.getString("frame"));
                    Toast.makeText(context, jsonObject.getString("title"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "No Data", Toast.LENGTH_LONG).show();
            }
        }
    }

}
