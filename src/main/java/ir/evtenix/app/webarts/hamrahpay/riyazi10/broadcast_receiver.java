/*
 * Posts a reminder notification each time the receiver fires. onReceive builds an intent that
 * opens Activity_splash, wraps it in a PendingIntent, and shows it with a body text from
 * getRandomSentence. getRandomSentence picks one of twenty fixed Persian phrases at random.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Random;

public class broadcast_receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

            Intent splashIntent = new Intent(context, Activity_splash.class);
            // With CLEAR_TOP, if Activity_splash is already in the task, the activities above it
            // are removed instead of a new copy being stacked on top.
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.n_bell);

            // build notification
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, splashIntent, PendingIntent.FLAG_IMMUTABLE);
            // The notification goes to channel id Notification, so on Android 8 and later it only
            // appears if a channel with that id has been created. Auto-cancel is off, so tapping
            // it opens the splash screen but leaves the notification in the shade.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Notification")
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.notif)
                    .setContentTitle("همیاربوک")
                    .setContentText(getRandomSentence())
                    .setAutoCancel(false)



                    .setLargeIcon(largeIcon)

                    ;
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            // Id 200 is also used by broadcast_receiver_buy. Each post therefore replaces
            // whichever of the two notifications is currently shown rather than adding a second
            // one.
            notificationManager.notify(200, builder.build());

    }

    /**
     * Returns one of the sentences, chosen uniformly, and creates a new Random on every call.
     */
    public static String getRandomSentence() {
        String[] sentences = {
                "مشقاتو نوشتی؟ همیاربوک کمکت می‌کنه زودتر تمومش کنی!",
                "یه سوال گیر داری؟ بیا همیاربوک، باهم حلش می‌کنیم!",
                "وقتشه یه نگاه به درسای فردا بندازیم، بیا تو همیاربوک!",
                "شاگرد زرنگ کلاس هر روز یکم درس می‌خونه، تو چی؟",
                "بیا یه دور سریع درسا رو مرور کنیم، همیاربوک اینجاست!",
                "قبل از خواب یه نگاه به مشقات بنداز، همیاربوک کمکت می‌کنه!",
                "امروز نوبت توئه که یه قدم جلوتر بری، بیا همیاربوک!",
                "درس فردا رو آماده‌ای؟ همیاربوک همراهته!",
                "یه کوچولو تمرین امروز، فردا نمره‌ی بهتر!",
                "بیا همیاربوک، مشقاتو باهم آسون‌تر حل کنیم!",
                "هر روز یه قدم به شاگرد اول شدن نزدیک‌تر میشی!",
                "وقت تمرینه! همیاربوک منتظرته.",
                "یادت نره امروز درساتو مرور کنی، همیاربوک کمکت می‌کنه!",
                "بریم یه سوال جدید حل کنیم؟ همیاربوک آماده‌ست!",
                "کلاس فردا آماده باش! یه سر به همیاربوک بزن.",
                "تو هم می‌تونی شاگرد زرنگ کلاست باشی، فقط شروع کن!",
                "همیاربوک همیشه کنارته تا درسا آسون‌تر بشه.",
                "یه استراحت کوچولو بکن، بعد بیا مشقاتو با همیاربوک تموم کن!",
                "امشب یه مرور کوتاه، فردا یه روز عالی!",
                "بیا ببینیم امروز چه درس جدیدی یاد می‌گیریم!"
        };

        Random random = new Random();
        // The bound of nextInt is exclusive, so for the twenty entries the index runs from 0 to 19
        // and never past the array; for example, 3 selects the fourth sentence.
        int index = random.nextInt(sentences.length);

        return sentences[index];
    }
}
