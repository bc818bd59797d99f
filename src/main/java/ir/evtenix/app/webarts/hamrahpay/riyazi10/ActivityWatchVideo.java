/*
 * Plays a video by wrapping the HTML fragment passed in the "VIDEO" intent extra in a minimal
 * right-to-left page and loading it into a WebView. If the intent has no extras or no such key, a
 * toast is shown and G.goMainPageFromG returns to the main page. onResume records the activity in
 * G.currentActivity and attachBaseContext applies ViewPump, as in the app's other screens.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ActivityWatchVideo extends AppCompatActivity {
    WebView webPracticeVideoShow;
    /**
     * Stays null unless the intent carries "VIDEO".
     */
    String video = null;

    @Override
    protected void onResume() {
        G.currentActivity = this;
        super.onResume();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_activity_watch_video);

        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        //regards to the exercise video
        webPracticeVideoShow = findViewById(R.id.webPracticeVideoShow);

        // get intent extra
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            if (extras.containsKey("VIDEO")) {
                //getting video
                video = extras.getString("VIDEO");
                // A long toast asks the user to wait while the page and video load.
                Toast.makeText(G.context, "تا آماده شدن ویدئو صبر کنید", Toast.LENGTH_LONG).show();

                ////////////////////////////Video part/////////////////////////////////////////
                //setting web view configurations and attributes
                webPracticeVideoShow.setWebChromeClient(new WebChromeClient());
                webPracticeVideoShow.getSettings().setLoadsImagesAutomatically(true);
                // JavaScript, DOM storage and automatic window opening are enabled for scripts
                // inside the fragment.
                webPracticeVideoShow.getSettings().setJavaScriptEnabled(true);
                webPracticeVideoShow.getSettings().setAllowFileAccess(true);
                webPracticeVideoShow.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                webPracticeVideoShow.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webPracticeVideoShow.getSettings().setPluginState(WebSettings.PluginState.ON);
                // Lets media start without a tap from the user.
                webPracticeVideoShow.getSettings().setMediaPlaybackRequiresUserGesture(false);
                webPracticeVideoShow.getSettings().setDomStorageEnabled(true);
                webPracticeVideoShow.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                // Fetches from the network each time instead of using the WebView cache.
                webPracticeVideoShow.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webPracticeVideoShow.requestFocus(View.FOCUS_DOWN);
                //show video in web page
                String video_code =
                        "<!DOCTYPE html>" +
                                "<html>" +
                                "<head>" +
                                "<meta charset=\"UTF-8\">" +
                                "<link rel=\"stylesheet\" href=\"style.css\">" +
                                "</head>" +
                                "<body dir=rtl>" +
                                video +
                                "</body>" +
                                "</html>";

                // The asset base URL lets the relative "style.css" link resolve to the file in the
                // app's assets; the fragment is inserted unchanged between the body tags.
                webPracticeVideoShow.loadDataWithBaseURL("file:///android_asset/", video_code, "text/html", "UTF-8", "");

            }
            else{
                //if video not selected
                Toast.makeText(G.context, "محتوای تصویری یافت نشد", Toast.LENGTH_LONG).show();
                // Reached when extras exist but have no "VIDEO" key.
                G.goMainPageFromG();
            }
        }
        else{
            //if video not selected
            Toast.makeText(G.context, "محتوای تصویری یافت نشد", Toast.LENGTH_LONG).show();
            // Reached when the intent carries no extras at all.
            G.goMainPageFromG();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
