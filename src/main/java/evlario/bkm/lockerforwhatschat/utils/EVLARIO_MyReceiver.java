/*
 * Starts EVLARIO_NotificationDetect on any broadcast it receives, as a foreground service on
 * Android O and later and as a plain service before that.
 */
package evlario.bkm.lockerforwhatschat.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class EVLARIO_MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent mIntent = new Intent(context,  EVLARIO_NotificationDetect.class);
            // On O and later the service must call startForeground soon, which
            // EVLARIO_NotificationDetect does in onStartCommand.
            ContextCompat.startForegroundService(context, mIntent);
        }
        else
            context.startService(new Intent(context,  EVLARIO_NotificationDetect.class));

    }
}
