// Stand-in for the host map application (not its code): permission checks.
package com.galdetix.app;

import android.content.Context;
import android.content.pm.PackageManager;

public final class l {
    private l() {
    }

    public static boolean a(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
