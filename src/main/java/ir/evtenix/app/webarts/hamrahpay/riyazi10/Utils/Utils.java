/*
 * Two static helpers: getData reads a URL's whole response body as UTF-8 text, and play loads a
 * URL into a WebView with JavaScript turned on.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10.Utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

    public static String getData(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4096 bytes at a time until read returns -1 at the end of the stream. Any
            // exception, including the one an HTTP error status causes, makes getData return null.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static void play(WebView webView, String frame) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(frame);
    }
}
