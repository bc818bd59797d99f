/*
 * Downloads one PDF through the system DownloadManager and opens it when the download finishes.
 * onCreate reads URL, NAME and LOCATION from the extras, turns spaces in NAME into underscores and
 * enqueues the request to a public external directory chosen by Android version. It keeps the
 * returned id in lastDownload. The onComplete receiver, registered in onCreate and unregistered in
 * onDestroy, matches that id, checks the stored status, opens the file through G.goPDF and then
 * finishes the screen. Without a URL extra the user is sent to the main page instead.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ActivityDownload extends AppCompatActivity {

    /**
     * Assigned in onCreate; the receivers and queryStatus use it after that.
     */
    private DownloadManager mgr = null;
    /**
     * Stays -1 until a request is enqueued; onComplete ignores every broadcast whose id differs
     * from it.
     */
    private long lastDownload = -1L;
    String URL = "";
    String NAME = "";
    /**
     * "book" or "question" picks the path handed to G.goPDF; any other value opens nothing, though
     * the screen still finishes.
     */
    String LOCATION = "";
    String _path = "";

    @Override
    protected void onResume() {
        G.currentActivity = this;
        super.onResume();
    }

    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            // Only this screen's download counts, and only a finished one has a PDF to open.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != lastDownload) return;
            Cursor c = mgr.query(new DownloadManager.Query().setFilterById(lastDownload));
            // done is false when the cursor is null, has no row, or reports any status other than
            // successful, such as STATUS_FAILED.
            boolean done = c != null && c.moveToFirst()
                    && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
            if (c != null) c.close();
            if (!done) {
                Toast.makeText(ActivityDownload.this, "Download failed!", Toast.LENGTH_LONG).show();
            } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                if (LOCATION.equals("book"))
                    G.goPDF(G.DB_BOOK + "/" + NAME + ".pdf");

                if (LOCATION.equals("question"))
                    G.goPDF(NAME + ".pdf");
            } else {
                if (LOCATION.equals("book")) {
                    G.goPDF(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + NAME + ".pdf");
                }

                if (LOCATION.equals("question"))
                    G.goPDF(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + NAME + ".pdf");
            }

            // Runs after a failure too, so the screen closes once the toast is shown.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // The flags overload of registerReceiver exists only from API 26 on
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(onComplete,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
            registerReceiver(onNotificationClick,
                    new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(onComplete,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            registerReceiver(onNotificationClick,
                    new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("URL")) {
                URL = bundle.getString("URL");
                NAME = bundle.getString("NAME");
                LOCATION = bundle.getString("LOCATION");
                // tempName keeps the original spacing for the notification description, while NAME
                // is used for the title and the file name; for example "Riyazi 10" is saved as
                // "Riyazi_10.pdf".
                String tempName = NAME;
                NAME = tempName.replace(' ', '_');
                Uri uri = Uri.parse(URL);
                // Scoped storage from API 29 on only allows the public Downloads directory
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                    // Example: a LOCATION of "book" saves to the public external directory
                    // evtenix/book.
                    _path = "evtenix/" + LOCATION;
                } else {
                    _path = Environment.DIRECTORY_DOWNLOADS;
                }
                // The request may use Wi-Fi or mobile networks but not roaming; the returned id is
                // what onComplete and queryStatus look up.
                lastDownload = mgr.enqueue(new DownloadManager.Request(uri)
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false).setTitle(NAME + ".pdf")
                        .setDescription(tempName)
                        .setDestinationInExternalPublicDir(_path, NAME + ".pdf"));
            } else {

                // Extras without a URL give nothing to download, so the user is sent to the main
                // page.
                G.goMainPageFromG();

            }
        } else {

            G.goMainPageFromG();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers were registered on every path through onCreate, so each unregister call
        // has a matching registration.
        unregisterReceiver(onComplete);
        unregisterReceiver(onNotificationClick);
    }

    /**
     * Looks up the current download by id and shows its status in a toast; an id of -1, or an
     * entry that has been cleared, gives no row and the "not found" message. The cursor is closed
     * on every path.
     */
    public void queryStatus(View v) {
        Cursor c = mgr.query(new DownloadManager.Query().setFilterById(lastDownload));
        if (c == null || !c.moveToFirst()) {
            Toast.makeText(ActivityDownload.this, "Download not found!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(ActivityDownload.this, statusMessage(c), Toast.LENGTH_LONG).show();
        }
        if (c != null) c.close();
    }

    BroadcastReceiver onNotificationClick = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
        }
    };

    public void viewLog(View v) {
        // Opens the system screen that lists downloads.
        startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
    }

    /**
     * Expects a cursor already moved to a row; any status code outside the five handled ones falls
     * to the default message.
     */
    private String statusMessage(Cursor c) {
        String msg;
        switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            case DownloadManager.STATUS_FAILED:
                msg = "Download failed!";
                break;

            case DownloadManager.STATUS_PAUSED:
                msg = "Download paused!";
                break;

            case DownloadManager.STATUS_PENDING:
                msg = "Download pending!";
                break;

            case DownloadManager.STATUS_RUNNING:
                msg = "Download in progress!";
                break;

            case DownloadManager.STATUS_SUCCESSFUL:
                msg = "Download complete!";
                break;

            default:
                msg = "Download is nowhere in sight";
                break;
        }
        return (msg);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
