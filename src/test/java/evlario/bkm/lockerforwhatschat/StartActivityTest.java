/*
 * Exercises the PIN screen: the settings and permission prompts it opens, the keypad that fills
 * the static pin_edit and the pin1 to pin4 dots, first-time setup saving the PIN and mail into the
 * sp file, unlocking with a stored PIN, and the forgot control mailing the PIN through a local
 * SMTP server. LockListTest reaches the lock list through the helpers here.
 */
package evlario.bkm.lockerforwhatschat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Keypad ids for the digits 1, 2, 3 and 4, in that order.
     */
    private static final int[] PIN_1234 = {R.id.a1, R.id.a2, R.id.a3, R.id.a4};

    static SharedPreferences sp() {
        // The PIN and mail live in a private file named sp, apart from the default preferences
        // that hold the locked names.
        return RuntimeEnvironment.getApplication().getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    static void press(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    static EVLARIO_StartActivity start() {
        // setup drives the activity through create, start and resume, so prompts fired in those
        // callbacks are already recorded.
        return Robolectric.buildActivity(EVLARIO_StartActivity.class).setup().get();
    }

    static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void promptsForAccessibilityNotificationAccessAndContacts() {
        EVLARIO_StartActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        // The notification-listener settings screen opens first, for a result with request code
        // 10.
        ShadowActivity.IntentForResult listener = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, listener.intent.getAction());
        assertEquals(10, listener.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadow.getLastRequestedPermission().requestedPermissions);
        // Robolectric also records the permission request as a started activity, so it is consumed
        // here to reach the accessibility settings intent.
        shadow.getNextStartedActivityForResult(); // the permission request itself
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadow.getNextStartedActivityForResult().intent.getAction());

        // Coming back cancelled from the listener settings, request code 10, shows the warning
        // toast.
        shadow.receiveResult(listener.intent, Activity.RESULT_CANCELED, null);
        assertEquals("You Have Not Provided Permission Required To Get Notifications", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enabledServicesAndGrantedPermissionAreNotAskedFor() {
        // With READ_CONTACTS granted and both services listed in secure settings, no prompt is
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        String pkg = "evlario.bkm.lockerforwhatschat";
        // The accessibility list is colon-separated and the app's service comes second, so the
        // check has to look past the first entry.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "org.example/.Other:" + pkg + "/" + pkg + ".service.LockerService");
        // The listener entry is the flattened package/class form of the service's component.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", pkg + "/" + pkg + ".utils.EVLARIO_NotificationDetect");

        assertNull(shadowOf(start()).getNextStartedActivityForResult());
    }

    @Test
    public void keypadFillsTheFirstPinWhichIsSavedWithTheMail() {
        EVLARIO_StartActivity activity = start();
        // Pressing cancy after 9 removes the 9, so the PIN entered is 1234, and the fourth dot
        // shows the pressed drawable.
        press(activity, R.id.a1, R.id.a2, R.id.a3, R.id.a9, R.id.cancy, R.id.a4);
        assertEquals("1234", EVLARIO_StartActivity.pin_edit.getText().toString());
        assertEquals(R.drawable.pincode_round_press,
                shadowOf(((ImageView) activity.findViewById(R.id.pin4)).getDrawable()).getCreatedFromResId());

        ((EditText) activity.findViewById(R.id.mail_id)).setText("me@example.com");
        // With no stored PIN, submit saves the PIN and the mail and opens the lock list.
        press(activity, R.id.submit);
        assertEquals("1234", sp().getString("PIN", ""));
        assertEquals("me@example.com", sp().getString("mail", ""));
        assertEquals(EVLARIO_Addlocklist.class.getName(), nextStarted(activity));
    }

    @Test
    public void shortPinOrBadMailIsRefused() {
        EVLARIO_StartActivity activity = start();
        ((EditText) activity.findViewById(R.id.mail_id)).setText("me@example.com");
        // Three digits are refused with a toast; pin_edit is emptied and pin1 returns to the
        // unpressed drawable.
        press(activity, R.id.a1, R.id.a2, R.id.a3, R.id.submit);
        assertEquals("please enter 4 digit PIN", ShadowToast.getTextOfLatestToast());
        assertEquals("", EVLARIO_StartActivity.pin_edit.getText().toString());
        assertEquals(R.drawable.pincode_round_unpress,
                shadowOf(((ImageView) activity.findViewById(R.id.pin1)).getDrawable()).getCreatedFromResId());

        ((EditText) activity.findViewById(R.id.mail_id)).setText("me@example");
        press(activity, PIN_1234);
        // A mail with no domain suffix is refused even with four digits, and no PIN is saved.
        press(activity, R.id.submit);
        assertEquals("Please Enter Valid E-Mail Address", ShadowToast.getTextOfLatestToast());
        assertEquals("", sp().getString("PIN", ""));
    }

    @Test
    public void storedPinUnlocksAndAWrongOneIsCleared() {
        sp().edit().putString("PIN", "1234").putString("mail", "me@example.com").commit();
        EVLARIO_StartActivity activity = start();
        // A stored PIN puts the screen in unlock mode: forgot is shown and the mail entry is
        // hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forgot).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.email_lay).getVisibility());

        // 4321 is wrong; the entry is cleared, so the next attempt starts empty.
        press(activity, R.id.a4, R.id.a3, R.id.a2, R.id.a1, R.id.submit);
        assertEquals("please enter correct PIN", ShadowToast.getTextOfLatestToast());
        assertEquals("", EVLARIO_StartActivity.pin_edit.getText().toString());

        press(activity, PIN_1234);
        press(activity, R.id.submit);
        assertEquals(EVLARIO_Addlocklist.class.getName(), nextStarted(activity));
    }

    @Test
    public void forgotMailsThePinToTheStoredAddress() throws Exception {
        // Port 0 asks for any free port; the port actually bound is read back below for the
        // sender.
        GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // Registers an account so that the sender's SMTP login, which EVLARIO_GMailSender
        // requires, can succeed.
        server.setUser("locker.mailer@mail.example", "YOUR_MAIL_PASSWORD");
        server.start();
        try {
            // EVLARIO_GMailSender reads these System properties when it is constructed, so they
            // must be set before it is created.
            System.setProperty("mail.smtp.host", "127.0.0.1");
            System.setProperty("mail.smtp.port", String.valueOf(server.getSmtp().getPort()));
            sp().edit().putString("PIN", "1234").putString("mail", "me@example.com").commit();
            EVLARIO_StartActivity activity = start();

            press(activity, R.id.forgot);
            // Advances the main looper's clock by four seconds so that work delayed after the
            // press runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // Waits up to ten seconds for a single message to arrive.
            server.waitForIncomingEmail(10000, 1);
            MimeMessage message = server.getReceivedMessages()[0];
            assertEquals(activity.getString(R.string.mail_subject), message.getSubject());
            // The body is the mail_body string followed directly by the stored PIN.
            assertEquals(activity.getString(R.string.mail_body) + "1234", GreenMailUtil.getBody(message).trim());
            assertEquals("me@example.com", message.getAllRecipients()[0].toString());

            // Polls until a toast appears: up to 100 rounds of a 50 ms sleep and a main-looper
            // idle, about five seconds in all.
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Mail Sent Successfully", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopping the server and clearing the properties in finally keeps later tests from
            // sending mail to a closed local port.
            server.stop();
            System.clearProperty("mail.smtp.host");
            System.clearProperty("mail.smtp.port");
        }
    }
}
