/*
 * Checks the launch path under Robolectric: the package's launch intent must name the splash
 * screen, and clicking the splash's start control must request the PIN screen.
 */
package evlario.bkm.lockerforwhatschat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does. Run alone: mvn -B test -Dtest=AppStartTest */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheSplashWhoseStartControlOpensThePinScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent comes from the manifest's launcher entry, so this fails if that entry
        // moves to another activity.
        assertEquals(EVLARIO_SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(EVLARIO_SplashActivity.class, launch).setup().get();
        // performClick runs the listener at once; the shadow only records the started intent and
        // does not launch it.
        splash.findViewById(R.id.start).performClick();
        assertEquals(EVLARIO_StartActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
