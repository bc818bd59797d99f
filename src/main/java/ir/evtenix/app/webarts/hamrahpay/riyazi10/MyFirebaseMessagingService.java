/*
 * Handles Firebase Cloud Messaging callbacks. A new registration token is stored in G and, when it
 * is non-empty, saved to preferences and synced to the server. Each data message becomes a
 * high-priority local notification on the fcm_channel channel. Tapping it either views the
 * message's url or opens Activity_splash.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "fcm_channel";

    @Override
    public void onNewToken(String s) {
        G.firebaseClientID = s;

        // G.firebaseClientID is overwritten even when the token is null or empty. In that case
        // only the saved copy and the server sync are skipped.
        if (G.firebaseClientID != null && G.firebaseClientID.length() != 0) {
            SharedPreferences.Editor editor = G.sharedPreferences.edit();
            editor.putString("firebaseClientID", G.firebaseClientID);
            // commit writes synchronously before the sync call runs.
            editor.commit();

            G.syncNajvaTokenWithServer(G.firebaseClientID);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read, so a message with no data entries shows nothing from
        // here.
        if (!remoteMessage.getData().isEmpty()) {
            String type = remoteMessage.getData().get("type");
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("body");
            // A missing key comes back as null. A null url sends the tap to the splash screen.
            String url = remoteMessage.getData().get("url");

            showNotification(title, message, type, url);
        }
    }

    private void showNotification(String title, String message, String type, String url) {
        // اگر URL داشت، مستقیم بازش کن
        Intent intent;
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(this, Activity_splash.class);
            if ("discount".equals(type)) {
                intent.putExtra("type", "discount");
            }
            // If Activity_splash is already in the task, the activities above it are cleared
            // rather than stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // Request code 0 is shared by every notification; CANCEL_CURRENT drops a still unused earlier
        // intent, whose notification this one replaces, so the tap carries this message's data.
        // ONE_SHOT lets the intent fire once, and FLAG_IMMUTABLE stops the system from altering it.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.hb_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating one again with the same id on every message
        // keeps its existing importance and user settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, "FCM Messages",
                    NotificationManager.IMPORTANCE_HIGH
            );
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each message replace the notification left by the previous one.
        notificationManager.notify(0, builder.build());
    }
}
