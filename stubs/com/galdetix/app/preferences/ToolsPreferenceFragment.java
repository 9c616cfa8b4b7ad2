// Stand-in for the host map application (not its code): the list of tool preference screens in the host's settings.
package com.galdetix.app.preferences;

import android.graphics.drawable.Drawable;

import com.galdetix.android.preference.PluginPreferenceFragment;

import java.util.ArrayList;
import java.util.List;

public final class ToolsPreferenceFragment {
    /** One entry: a tool's preference screen. */
    public static final class a {
        public final String title;
        public final String summary;
        public final String key;
        public final Drawable icon;
        public final PluginPreferenceFragment fragment;

        public a(String title, String summary, String key, Drawable icon, PluginPreferenceFragment fragment) {
            this.title = title;
            this.summary = summary;
            this.key = key;
            this.icon = icon;
            this.fragment = fragment;
        }
    }

    private static final List<a> ENTRIES = new ArrayList<>();

    private ToolsPreferenceFragment() {
    }

    /** Registers the entry; one with the same key is replaced. */
    public static synchronized void b(a entry) {
        ENTRIES.removeIf(existing -> existing.key.equals(entry.key));
        ENTRIES.add(entry);
    }

    /** Host side: the registered entries. */
    public static synchronized List<a> entries() {
        return new ArrayList<>(ENTRIES);
    }
}
