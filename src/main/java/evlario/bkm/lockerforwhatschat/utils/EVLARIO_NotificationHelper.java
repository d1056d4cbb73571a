/*
 * Posts one notification with the given title and text that opens WhatsApp when tapped, on channel
 * "10001" on Android O and later, and plays the app's raw notification sound through a Ringtone.
 * Every call reuses notification id 0 and request code 0 with FLAG_UPDATE_CURRENT, so each new
 * replacement overwrites the previous one instead of stacking.
 */
package evlario.bkm.lockerforwhatschat.utils;

import evlario.bkm.lockerforwhatschat.R;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

/**
 * Builds the replacement notification and plays the bundled sound directly.
 */
public class EVLARIO_NotificationHelper {

    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    private NotificationManager mNotificationManager;
    private Notification.Builder mBuilder;
    private Context mContext;

    /**
     * Static, so it holds the Ringtone from the most recent call across all helper instances.
     */
    public static Ringtone r;

    public EVLARIO_NotificationHelper(Context context){
        mContext = context;
    }

    @SuppressLint("WrongConstant")
    public void createNotification(String aTitle,String aText) {

        // Points at the raw resource by its numeric id inside this package's android.resource URI.
        Uri uri = Uri.parse("android.resource://"  + mContext.getPackageName() + "/" + R.raw.notification) ;
        // Tapping the notification opens WhatsApp
        Intent resultIntent = mContext.getPackageManager().getLaunchIntentForPackage("com.whatsapp");

        // getLaunchIntentForPackage returns null when WhatsApp has no launch activity, which makes
        // this line throw NullPointerException.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                mContext, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder = new Notification.Builder(mContext);

        mBuilder.setSmallIcon(R.drawable.ic_stat_whatlock_notification);
        // The builder, like the channel, is silent. The bundled sound is heard only through the
        // Ringtone.
        mBuilder.setContentTitle(aTitle)
                .setContentText(aText)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);

        mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Plays as soon as the builder is set up, before the notification is posted, whatever the
        // channel or notification sound settings are.
        r = RingtoneManager.getRingtone(mContext, uri);
        r.play();

        // for android O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Android keeps the importance and sound of a channel that already exists, so
            // recreating "10001" on later calls does not change them.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{400, 400});
            notificationChannel.setSound(null, null);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        mNotificationManager.notify(0, mBuilder.build());
    }
}
