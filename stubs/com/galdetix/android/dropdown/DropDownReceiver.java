// Stand-in for the host map application (not its code): receives pane broadcasts and shows a Fragment in a side
// pane of the host activity.
package com.galdetix.android.dropdown;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galdetix.android.maps.MapView;

public abstract class DropDownReceiver extends BroadcastReceiver {
    private static final String PANE_TAG = "dropdown_pane";
    private static volatile DropDownReceiver shown;

    private final MapView mapView;
    private Fragment fragment;
    private a.b listener;

    protected DropDownReceiver(MapView mapView) {
        this.mapView = mapView;
    }

    protected abstract void disposeImpl();

    /** Pane size: landscape {@code lw} x {@code lh}, portrait {@code pw} x {@code ph} of the window. */
    public void showDropDown(Fragment fragment, double lw, double lh, double pw, double ph,
                             boolean ignoreBackButton, boolean switchable, a.b listener) {
        FragmentActivity activity = (FragmentActivity) mapView.getContext();
        boolean landscape = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        FrameLayout pane = pane(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        pane.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (metrics.widthPixels * (landscape ? lw : pw)),
                (int) (metrics.heightPixels * (landscape ? lh : ph)),
                landscape ? Gravity.END : Gravity.BOTTOM));
        pane.setVisibility(View.VISIBLE);
        activity.getSupportFragmentManager().beginTransaction().replace(pane.getId(), fragment).commitNow();
        this.fragment = fragment;
        this.listener = listener;
        shown = this;
        if (listener != null) {
            listener.onDropDownVisible(true);
        }
    }

    /** Hides the pane and keeps its fragment. */
    protected void hideDropDown() {
        if (fragment != null && !fragment.isHidden()) {
            fragmentManager().beginTransaction().hide(fragment).commitNow();
            if (listener != null) {
                listener.onDropDownVisible(false);
            }
        }
    }

    public void closeDropDown() {
        if (fragment == null) {
            return;
        }
        FragmentManager manager = fragmentManager();
        if (!manager.isDestroyed()) {
            manager.beginTransaction().remove(fragment).commitNow();
        }
        fragment = null;
        if (shown == this) {
            shown = null;
        }
        if (listener != null) {
            listener.onDropDownClose();
        }
    }

    /** Back pressed while showing: true = handled, false = close the pane. */
    protected boolean onBackButtonPressed() {
        return false;
    }

    /** Host side: the back key while this pane is open; closes the pane unless the receiver handled it. */
    public boolean onBackPressed() {
        if (fragment == null) {
            return false;
        }
        boolean handled = onBackButtonPressed();
        if (!handled) {
            closeDropDown();
        }
        return handled;
    }

    /** Host side: the receiver whose pane was opened last and is still open, or null. */
    public static DropDownReceiver shown() {
        return shown;
    }

    public boolean isVisible() {
        return fragment != null && !fragment.isHidden();
    }

    public Fragment getFragment() {
        return fragment;
    }

    public final void dispose() {
        closeDropDown();
        disposeImpl();
    }

    private FragmentManager fragmentManager() {
        return ((FragmentActivity) mapView.getContext()).getSupportFragmentManager();
    }

    /** The pane's container, added to the activity's content once. */
    private static FrameLayout pane(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout pane = content.findViewWithTag(PANE_TAG);
        if (pane == null) {
            pane = new FrameLayout(activity);
            pane.setId(View.generateViewId());
            pane.setTag(PANE_TAG);
            content.addView(pane);
        }
        return pane;
    }
}
