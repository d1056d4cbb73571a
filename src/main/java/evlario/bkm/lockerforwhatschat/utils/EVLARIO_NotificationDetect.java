/*
 * Watches posted notifications and acts only on those from the com.whatsapp package. For each one
 * it takes the sender from the title and compares it with a locked list, stored as JSON in default
 * shared preferences under "locka". A matching notification that is not a call is cancelled, and
 * EVLARIO_NotificationHelper posts a generic one in its place. The list is read again on every
 * notification, so preference changes apply without restarting the service.
 */
package evlario.bkm.lockerforwhatschat.utils;

import evlario.bkm.lockerforwhatschat.R;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Objects;

public class EVLARIO_NotificationDetect extends NotificationListenerService {

    private static final String TAG = "EVLARIO_NotificationDetect";

    public static String APP_NAME = "Chat Locker For WhatsApp";

    Context mContext;
    /**
     * Overwritten with the stored list on every posted notification; Gson returns null when the
     * key is missing, so this can become null.
     */
    ArrayList<String> contact_name=new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // EVLARIO_MyReceiver starts this service as a foreground service on Android O and later,
        // so it must call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel "10002" at low importance carries the persistent foreground notification,
            // apart from the high-importance channel "10001" used for replacements.
            NotificationChannel channel = new NotificationChannel("10002", APP_NAME, NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            startForeground(1, new Notification.Builder(this, channel.getId()).setContentTitle(APP_NAME)
                    .setSmallIcon(R.drawable.ic_stat_whatlock_notification).build());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onListenerConnected() {
        Log.e(TAG,"Listener Connect");
        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {
        Log.e(TAG,"Listener Disconnect");
        super.onListenerDisconnected();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @SuppressLint("NewApi")
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Set first because getArrayList and sendNotification both read mContext.
        mContext = getApplicationContext();
        contact_name=getArrayList("locka");
        // matchNotificationCode gives 1 for com.whatsapp and 2 for every other package, so only
        // WhatsApp notifications go further.
        if (matchNotificationCode(sbn) != 2) {
            Notification notification = sbn.getNotification();

            Bundle extras = notification.extras;
            // Both extras may be styled text; a missing text counts as empty.
            String notificationTitle = Objects.toString(extras.getCharSequence(Notification.EXTRA_TITLE), null);
            String notificationText = Objects.toString(extras.getCharSequence(Notification.EXTRA_TEXT), "");
            // A missing title, or a null locked list, throws NullPointerException here.
            // The catch leaves the original notification shown.
            try
            {
                String sender =  getContactName(notificationTitle);

                // Incoming or outgoing call notifications are left alone
                int isCall = 0;
                // Only a text exactly eight characters long is tested; its first seven must be
                // "Ringing" or "Calling" and the eighth is never checked, so longer or shorter
                // texts never count as calls.
                if (notificationText.length() == 8)
                {
                    if (notificationText.substring(0,7).equals("Ringing") || notificationText.substring(0,7).equals("Calling"))
                    {
                        isCall = 1;
                    }
                }

                if (checkIfInLockedList(sender) && isCall == 0)
                {
                    // The original is cancelled by key before the replacement is posted; the
                    // replacement names the sender but carries none of the message text.
                    this.cancelNotification(sbn.getKey());

                    sendNotification(sender);
                }

            }
            catch (NullPointerException e) {
            }

        }

    }

    /**
     * Cuts a trailing part off the title. A title ending in ")" or "):" is cut at the last '(', so
     * "Family (3 messages):" gives "Family " with its space kept; with no '(' it is returned
     * whole. Ending in ":" drops only that colon. Otherwise the last colon cuts, so "Team: Alice"
     * gives "Team". An empty title returns empty.
     */
    private String getContactName(String title)
    {
        int end = title.length();
        if (title.endsWith("):") || title.endsWith(")"))
        {
            for (int i = end - 1;i >= 0;i--)
            {
                if (title.charAt(i) == '(')
                {
                    end = i;
                    break;
                }
            }
        }
        else if (title.endsWith(":"))
        {
            end = end - 1;
        }
        else if (title.contains(":"))
        {
            int temp = end;
            for (int i = 0;i < end;i++)
            {
                if (title.charAt(i) == ':')
                {
                    temp = i;
                }
            }
            end = temp;
        }
        return title.substring(0,end);
    }

    /**
     * True for any sender longer than 17 characters starting with "Blocked contacts:", otherwise
     * for a case-insensitive match with any stored name.
     */
    private boolean checkIfInLockedList(String sender)
    {
        if (sender.length() > 17)
        {
            if (sender.substring(0,17).equals("Blocked contacts:"))
            {
                return true;
            }
        }
        for (int i = 0;i < contact_name.size();i++)
        {
            if (contact_name.get(i).equalsIgnoreCase(sender))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Decodes the JSON stored under key as a string list; the TypeToken keeps the element type
     * that erasure would lose. A missing key yields null.
     */
    public ArrayList<String> getArrayList(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        Gson gson = new Gson();
        String json = prefs.getString(key,null);
        java.lang.reflect.Type type = new TypeToken<ArrayList<String>>(){}.getType();
        return gson.fromJson(json, type);
    }

    private void sendNotification(String sender)
    {
        EVLARIO_NotificationHelper notificationHelper=new EVLARIO_NotificationHelper(mContext);
        notificationHelper.createNotification(APP_NAME,"You have a message from "+sender);
    }

    private int matchNotificationCode(StatusBarNotification sbn)
    {
        String packageName = sbn.getPackageName();
        return packageName.equals("com.whatsapp")?1:2;
    }

    /**
     * Only delegates; nothing is tracked about removed notifications.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }
}
