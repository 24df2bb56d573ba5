/*
 * Posts a silent notification for two broadcasts: a connectivity change that leaves a Wi-Fi or
 * mobile network active, and boot completion. onReceive classifies the active network as 0 for
 * none or another type, 1 for Wi-Fi and 2 for mobile. Only the connectivity action with a non-zero
 * status, or the boot action, reaches showNotification, which builds the notification, creates its
 * channel on API 26 and later, and posts it. Both notifications open WlwxMain, under ids 1734 and
 * 1737, so each repost replaces only its own earlier notification.
 */
package com.dratavik;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.paivpn.ssandroid.R;

import androidx.core.app.NotificationCompat;

public class WlwxBroadcastReceiver extends BroadcastReceiver {
    public WlwxBroadcastReceiver() {
    }

    /**
     * type is used both as the PendingIntent request code and as the notification id, so a repeat
     * call with the same type replaces the earlier notification and refreshes its intent.
     * IMMUTABLE is required for pending intents on newer API levels.
     */
    public void showNotification(Context context, String title, String body, Intent intent, int type){
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                type, intent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.large_icon);
        // The resource is first scaled to 128 by 128 regardless of its source size.
        largeIcon = Bitmap.createScaledBitmap(largeIcon,128, 128, false);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"pai_vpn_notify_channel");
        builder.setSmallIcon(R.drawable.key);
        // older platforms limit the large icon size, so shrink it to fit
        if (largeIcon != null && Build.VERSION.SDK_INT < 27) {
            Resources resources = builder.mContext.getResources();
            int maxWidth = resources.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_width);
            int maxHeight = resources.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_height);
            if (largeIcon.getWidth() > maxWidth || largeIcon.getHeight() > maxHeight) {
                // The smaller of the two ratios keeps the aspect ratio inside both limits, and
                // Math.max(1, …) avoids dividing by zero. Example: a maximum of 64 by 64 gives a
                // scale of 0.5, so the icon becomes 64 by 64.
                double scale = Math.min((double) maxWidth / Math.max(1, largeIcon.getWidth()),
                        (double) maxHeight / Math.max(1, largeIcon.getHeight()));
                largeIcon = Bitmap.createScaledBitmap(largeIcon, (int) Math.ceil(largeIcon.getWidth() * scale),
                        (int) Math.ceil(largeIcon.getHeight() * scale), true);
            }
        }
        builder.setLargeIcon(largeIcon);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setOngoing(true);//不能滑动清除通知
        builder.setAutoCancel(true);//点击清除通知
        builder.setSilent(true);
        builder.setContentIntent(contentIntent);
        //api level >= 26 need a channel
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The channel is created on every call; creating one whose id already exists does not
        // reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= 26){
            NotificationChannel channel = new NotificationChannel("pai_vpn_notify_channel", "\u03c0Vpn",
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(type, builder.build());

        Log.d("WlwxBroadcastReceiver", "showNotification: "+type);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("WlwxBroadcastReceiver", "onReceive: ");
        int connectStatus = 0;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // A null NetworkInfo, meaning no active network, leaves the status at 0.
        if (info != null ) {
            if ( info.getType() == ConnectivityManager.TYPE_WIFI) {
                connectStatus = 1;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE){
                connectStatus = 2;
            }
        }

        int NETWORK_STATUS;

        if(connectStatus == 1) {
            NETWORK_STATUS = 1;
        }else if(connectStatus == 2){
            NETWORK_STATUS = 2;
        }else{
            NETWORK_STATUS = 0;
        }

        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Losing the network only logs; nothing is posted.
            if ( NETWORK_STATUS == 0 ) {
                Log.e("WlwxBroadcastReceiver", "  NETWORK_STATUS_NOT_CONNECTED");
            } else {
                showNotification(context, "You join a network",
                        "Use \u03c0 VPN to protect privacy and hide your IP",
                        new Intent(context, WlwxMain.class), 1734);

            }
        }else if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

            showNotification(context, "\u03c0Vpn is Off",
                    "Use \u03c0 VPN to protect privacy",
                    new Intent(context, WlwxMain.class), 1737);

        }
    }
}
