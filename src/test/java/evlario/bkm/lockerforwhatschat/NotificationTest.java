/*
 * Feeds notifications to the app's notification listener service and checks which ones it cancels
 * and replaces. setUp locks one name in lowercase, installs WhatsApp and registers media info for
 * the app's sound. hidden posts a notification under a fresh id and reports whether it has left
 * the active set. The tests cover hiding locked WhatsApp senders, leaving other notifications
 * alone, and starting the service at boot.
 */
package evlario.bkm.lockerforwhatschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;

import evlario.bkm.lockerforwhatschat.utils.EVLARIO_NotificationDetect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    Application app;
    NotificationManager manager;
    EVLARIO_NotificationDetect listener;
    /**
     * Incremented for each posted notification, so every post gets a distinct key.
     */
    int id;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The name is stored as alice while notifications say Alice, so these tests pass only if
        // the listener matches names without regard to case.
        LockListTest.prefs().edit().putString("locka", "[\"alice\"]").commit();
        Device.installWhatsApp();
        // The device plays the app's sound.
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.notification);
        // Robolectric's media player needs media info for each data source it plays; here the
        // sound lasts 300 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(300, 0));
        listener = Robolectric.setupService(EVLARIO_NotificationDetect.class);
    }

    /** Posts a notification to the listener and tells whether the listener cancelled it. */
    boolean hidden(String pkg, String title, CharSequence text) {
        Notification notification = new Notification.Builder(app, "chats")
                .setContentTitle(title).setContentText(text).build();
        // The shadow holds the active set; the returned key is used to fetch the notification and
        // later to check it again.
        String[] key = {shadowOf(listener).addActiveNotification(pkg, ++id, notification)};
        listener.onNotificationPosted(listener.getActiveNotifications(key)[0]);
        // An empty result means the listener cancelled this key.
        return listener.getActiveNotifications(key).length == 0;
    }

    @Test
    public void lockedSenderIsHiddenBehindANamelessNotification() {
        assertTrue(hidden("com.whatsapp", "Alice", "Hi"));

        // Index 0 is the replacement, the first notification the manager received in this test.
        Notification posted = shadowOf(manager).getNotification(0);
        assertEquals(EVLARIO_NotificationDetect.APP_NAME, posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have a message from Alice", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("10001", posted.getChannelId());
        assertEquals("com.whatsapp", shadowOf(posted.contentIntent).getSavedIntent().getPackage());

        // A title in this summary form is hidden too, even though Bob is not locked.
        assertTrue(hidden("com.whatsapp", "Blocked contacts: Bob (2 messages)", "Hi"));
        // Styled text and a missing text hide the message too.
        assertTrue(hidden("com.whatsapp", "Alice", Html.fromHtml("<b>Hi</b>")));
        assertTrue(hidden("com.whatsapp", "Alice", null));
    }

    @Test
    public void otherAppsUnlockedSendersAndCallsAreLeftAlone() {
        // Another package's notification stays even when its title is a locked name.
        assertFalse(hidden("org.example.chat", "Alice", "Hi"));
        assertFalse(hidden("com.whatsapp", "Bob", "Hi"));
        // A locked sender's notification whose text is Ringing… stays shown.
        assertFalse(hidden("com.whatsapp", "Alice", "Ringing\u2026"));
        // None of the three led to a replacement notification.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void bootCompletedStartsTheListener() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast is delivered on the main looper, so the looper is idled before the
        // started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EVLARIO_NotificationDetect.class.getName(), started.getComponent().getClassName());
        // Started as a foreground service, it must go to the foreground.
        EVLARIO_NotificationDetect service = Robolectric.buildService(EVLARIO_NotificationDetect.class, started)
                .create().startCommand(0, 1).get();
        // startCommand runs onStartCommand; the shadow keeps the notification passed to
        // startForeground, which must not be null.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }
}
