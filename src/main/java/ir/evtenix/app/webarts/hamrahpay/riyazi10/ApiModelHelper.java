/*
 * Static wrappers for two platform calls: creating a notification channel, which the annotation
 * limits to API 26 and up, and registering a receiver on the download activity with a caller-given
 * flag.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.RequiresApi;

public final class ApiModelHelper {

    @RequiresApi(Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public static Intent registerReceiver(ActivityDownload activity, BroadcastReceiver receiver, IntentFilter filter, int flag) {
        return activity.registerReceiver(receiver, filter, flag);
    }
}
