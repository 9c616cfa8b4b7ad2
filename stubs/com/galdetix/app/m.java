// Stand-in for the host map application (not its code): the host's resources.
package com.galdetix.app;

public final class m {
    private m() {
    }

    /** Drawables. */
    public static final class h {
        public static final int ic_atak_launcher = android.R.drawable.sym_def_app_icon;

        private h() {
        }
    }
}
