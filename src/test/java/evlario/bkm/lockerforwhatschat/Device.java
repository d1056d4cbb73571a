/*
 * Test fixtures that give Robolectric's package manager a launchable WhatsApp activity and
 * register a fake contacts provider. Tests call them to reach code paths that check for WhatsApp
 * or look up a contact's name.
 */
package evlario.bkm.lockerforwhatschat;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the phone holds beside the app: WhatsApp, and one contact, Alice, at 9876543210. */
public class Device {

    static void installWhatsApp() {
        ComponentName main = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity has to be added first, because the shadow package manager attaches an
        // intent filter only to an activity it already knows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    static void addContacts() {
        // Registers the provider under the real contacts authority, so ContentResolver queries on
        // contacts URIs reach Contacts below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query answers with a cursor holding only the display-name column, whatever
            // projection, selection or order was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            // Only a URI whose last segment equals 9876543210 exactly yields the row; any other
            // segment, even one that merely ends in those digits, gives an empty cursor.
            if (uri.getLastPathSegment().equals("9876543210")) {
                cursor.addRow(new Object[]{"Alice"});
            }
            return cursor;
        }

        /**
         * Type lookups and writes are unsupported: they answer null or zero rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
