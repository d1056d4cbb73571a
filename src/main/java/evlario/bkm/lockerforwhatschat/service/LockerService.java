package evlario.bkm.lockerforwhatschat.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * Declared in the manifest so that the user can switch it on in accessibility settings, where
 * EVLARIO_StartActivity looks for it.
 */
public class LockerService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
