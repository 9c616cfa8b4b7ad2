// Stand-in for the host map application (not its code): a preference screen whose XML comes from the plug-in's
// context.
package com.galdetix.android.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

public class PluginPreferenceFragment extends PreferenceFragment {
    private final Context pluginContext;
    private final int xmlResId;

    public PluginPreferenceFragment(Context pluginContext, int xmlResId) {
        this.pluginContext = pluginContext;
        this.xmlResId = xmlResId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(getPreferenceManager().inflateFromResource(
                pluginContext != null ? pluginContext : getActivity(), xmlResId, getPreferenceScreen()));
    }
}
