/*
 * Starts a limited-time discount when the broadcast arrives. It sets G.off_active to 1 and stores
 * the current time under off_time in the MyDataStack preferences. It then posts a discount
 * notification that opens Activity_splash with the NOTIFY_WITH_OFF_MESSAGE extra set to true.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class broadcast_receiver_buy extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        G.off_active=1;
        SharedPreferences sharedPref = G.context.getSharedPreferences("MyDataStack", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("off_time", System.currentTimeMillis());
        // The value is milliseconds since the epoch, and apply writes it to storage asynchronously
        // rather than blocking onReceive.
        editor.apply();


        // Notification Intent
            Intent splashIntent = new Intent(context, Activity_splash.class);
            splashIntent.putExtra("NOTIFY_WITH_OFF_MESSAGE", true);
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.buy_icon);

            // build notification
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, splashIntent, PendingIntent.FLAG_IMMUTABLE);
            // Request code 1 differs from the 0 used in broadcast_receiver. Extras are ignored
            // when PendingIntents are matched, so with a shared code the system could return the
            // earlier intent without the NOTIFY_WITH_OFF_MESSAGE extra.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NotificationOff")
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.notif)
                    .setContentTitle("تخفیف ۲۵٪ همیاربوک")
                    .setContentText("فرصت ویژه ، فقط تا ۲۴ ساعت آینده ! فقط برای تو !")
                    .setAutoCancel(true)
                    .setLargeIcon(largeIcon)
                    .addAction(R.drawable.back_icon, "برای خرید، بزن رو این پیام", pendingIntent)

                    ;
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            // Shares id 200 with broadcast_receiver, so this replaces the reminder if it is
            // showing. Auto-cancel removes it once tapped, and the action button fires the same
            // PendingIntent as the body.
            notificationManager.notify(200, builder.build());

    }





}
