/*
 * Stand-in for the auto-start helper, which is not served here. It opens a device maker's
 * auto-start screen; this device has none, so it opens nothing and answers false.
 */
package com.judemanutd.autostarter;

import android.content.Context;

public class AutoStartPermissionHelper {

    private static final AutoStartPermissionHelper INSTANCE = new AutoStartPermissionHelper();

    public static AutoStartPermissionHelper getInstance() {
        return INSTANCE;
    }

    public boolean getAutoStartPermission(Context context) {
        return false;
    }
}
