// Stand-in for the host map application (not its code): reads the app's default shared preferences.
package com.galdetix.android.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galdetix.android.maps.MapView;

public class a {
    private final SharedPreferences preferences;

    /** A null context means the map view's. */
    public a(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(
                context != null ? context : MapView.getMapView().getContext());
    }

    public boolean a(String key, boolean fallback) {
        Object value = preferences.getAll().get(key);
        return value != null ? Boolean.parseBoolean(value.toString()) : fallback;
    }

    /** Stored numbers and numeric strings (as edit-text preferences keep them) are both read. */
    public double a(String key, double fallback) {
        Object value = preferences.getAll().get(key);
        if (value == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
