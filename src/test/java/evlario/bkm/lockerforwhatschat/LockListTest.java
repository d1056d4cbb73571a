/*
 * Drives the lock-list screen along the path a user takes: a stored PIN is typed on the PIN
 * screen, and the lock list is built from the intent that screen records. Helpers seed the default
 * preferences with a JSON list under locka, read rows back by asking the adapter for each view,
 * and click controls in activities or dialogs, returning the newest dialog. Tests cover the rows,
 * adding a picked WhatsApp contact, removal with confirmation, changing the PIN, the menu and back
 * navigation. NotificationTest reuses prefs.
 */
package evlario.bkm.lockerforwhatschat;

import static evlario.bkm.lockerforwhatschat.StartActivityTest.nextStarted;
import static evlario.bkm.lockerforwhatschat.StartActivityTest.press;
import static evlario.bkm.lockerforwhatschat.StartActivityTest.sp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockListTest {

    /**
     * The locked names live in the default shared preferences, apart from the sp file that holds
     * the PIN and mail.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Reaches the lock list as a user does: the stored PIN, typed on the PIN screen. */
    static EVLARIO_Addlocklist open(String... locked) {
        // commit rather than apply, so the writes have finished before the activity starts and
        // reads them.
        sp().edit().putString("PIN", "1234").putString("mail", "me@example.com").commit();
        // With no names the locka key is left unset rather than stored as an empty array.
        if (locked.length > 0) {
            prefs().edit().putString("locka", new Gson().toJson(Arrays.asList(locked))).commit();
        }
        EVLARIO_StartActivity start = StartActivityTest.start();
        // Presses 1, 2, 3, 4 and then submit; because this matches the stored PIN, the PIN screen
        // records an intent for the lock list.
        press(start, R.id.a1, R.id.a2, R.id.a3, R.id.a4, R.id.submit);
        Intent next = shadowOf(start).getNextStartedActivity();
        shadowOf(start).clearNextStartedActivities();
        // The lock list is built from the recorded intent, so any extras the PIN screen puts on it
        // reach the activity.
        return Robolectric.buildActivity(EVLARIO_Addlocklist.class, next).setup().get();
    }

    static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Building each row directly with no recycled view reads what the adapter would show,
            // without depending on which rows the ListView has laid out.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    static Dialog click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns the most recently shown dialog, which may be an older one if the click opened
        // none.
        return ShadowDialog.getLatestDialog();
    }

    static Dialog click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void storedNamesShowAsRows() {
        assertEquals(Arrays.asList("Alice", "Bob"), rows(open("Alice", "Bob")));
    }

    @Test
    public void pickedWhatsAppContactIsLockedOnceAndShown() {
        Device.installWhatsApp();
        Device.addContacts();
        EVLARIO_Addlocklist activity = open("Bob");

        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.addbutton).performClick();
            // The add button must start a pick for a result aimed at the WhatsApp package;
            // installWhatsApp above is what lets it get this far.
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            assertEquals("com.whatsapp", pick.intent.getPackage());
            // The result carries the picked id in a contact extra, and the test expects it to
            // resolve to Alice through Device's provider.
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().putExtra("contact", "919876543210@s.whatsapp.net"));
        }
        assertEquals(Arrays.asList("Alice", "Bob"), rows(activity));
        assertEquals("[\"Alice\",\"Bob\"]", prefs().getString("locka", null));
    }

    @Test
    public void addWithoutWhatsAppAsksToInstallIt() {
        // Without installWhatsApp the activity only shows a toast and starts no picker.
        EVLARIO_Addlocklist activity = open();
        activity.findViewById(R.id.addbutton).performClick();
        assertEquals("Please install WhatsApp...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void removeAsksFirstAndOnlyYesRemoves() {
        EVLARIO_Addlocklist activity = open("Alice", "Bob");
        ListView list = activity.findViewById(R.id.list);
        // The row is built once and clicked twice; the first confirmation is declined, so position
        // 0 still means Alice when yes is pressed.
        View firstRow = list.getAdapter().getView(0, null, list);

        firstRow.findViewById(R.id.delete).performClick();
        // iv_no must close the confirmation without touching the list.
        click(ShadowDialog.getLatestDialog(), R.id.iv_no);
        assertEquals(Arrays.asList("Alice", "Bob"), rows(activity));

        firstRow.findViewById(R.id.delete).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.iv_yes);
        assertEquals(Arrays.asList("Bob"), rows(activity));
        // Removal is written to locka at once, not only shown on screen.
        assertEquals("[\"Bob\"]", prefs().getString("locka", null));
    }

    @Test
    public void changePinNeedsTheOldPinAndFourDigits() {
        // The change-PIN dialog has two stages: first the old PIN, checked against the stored
        // 1234, then box2 for the new PIN.
        Dialog dialog = click(open(), R.id.changepin);
        ((EditText) dialog.findViewById(R.id.oldpin)).setText("9999");
        click(dialog, R.id.submit);
        assertEquals("please enter correct password", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.oldpin)).setText("1234");
        click(dialog, R.id.submit);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.box2).getVisibility());
        ((EditText) dialog.findViewById(R.id.oldpin2)).setText("567");
        // 567 has three digits, so it is refused and the stored PIN stays 1234.
        click(dialog, R.id.submit2);
        assertEquals("please enter 4 digit PIN", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", sp().getString("PIN", ""));

        ((EditText) dialog.findViewById(R.id.oldpin2)).setText("5678");
        click(dialog, R.id.submit2);
        assertEquals("5678", sp().getString("PIN", ""));
        // A valid four-digit PIN is saved to sp, and the dialog closes.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void menuSharesRatesShowsThePolicyAndChangesThePin() {
        EVLARIO_Addlocklist activity = open();

        // Each menu item is reached by opening the menu dialog first; click returns that dialog,
        // so the inner click lands inside it.
        click(click(activity, R.id.iv_menu), R.id.lay_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, so its text is read from the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=evlario.bkm.lockerforwhatschat",
                share.getStringExtra(Intent.EXTRA_TEXT));

        click(click(activity, R.id.iv_menu), R.id.lay_rate);
        assertEquals("market://details?id=evlario.bkm.lockerforwhatschat",
                shadowOf(activity).getNextStartedActivity().getDataString());

        click(click(activity, R.id.iv_menu), R.id.lay_policy);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        // The policy intent is only recorded, so the policy screen is built from it to check its
        // text.
        Activity policyScreen = Robolectric.buildActivity(EVLARIO_PolicyActivity.class, policy).setup().get();
        assertTrue(((TextView) policyScreen.findViewById(R.id.policy_text)).getText().toString()
                .contains("reads WhatsApp notifications"));

        Dialog changePin = click(click(activity, R.id.iv_menu), R.id.lay_change_pass);
        assertTrue(changePin.isShowing());
        assertNotNull(changePin.findViewById(R.id.oldpin));
    }

    @Test
    public void menuClosesFromHomeAndFromATapOutside() {
        EVLARIO_Addlocklist activity = open();
        // Each id is tried in turn, and each must close a freshly opened menu.
        for (int id : new int[]{R.id.lay_home, R.id.lay_bg_menu}) {
            Dialog menu = click(activity, R.id.iv_menu);
            assertTrue(menu.isShowing());
            menu.findViewById(id).performClick();
            assertFalse(menu.isShowing());
        }
    }

    @Test
    public void backGoesToAClearedPinScreenAndFromThereToTheSplash() {
        EVLARIO_Addlocklist activity = open();
        // Back clears pin_edit, starts the PIN screen and finishes the lock list.
        activity.onBackPressed();
        // pin_edit is static on EVLARIO_StartActivity, so it is read here without holding a
        // PIN-screen instance.
        assertEquals("", EVLARIO_StartActivity.pin_edit.getText().toString());
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(EVLARIO_StartActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        EVLARIO_StartActivity pinScreen = Robolectric.buildActivity(EVLARIO_StartActivity.class, start).setup().get();
        // Back from the PIN screen starts the splash rather than returning to it, since the splash
        // finished itself.
        pinScreen.onBackPressed();
        assertEquals(EVLARIO_SplashActivity.class.getName(), nextStarted(pinScreen));
        assertTrue(pinScreen.isFinishing());
    }
}
