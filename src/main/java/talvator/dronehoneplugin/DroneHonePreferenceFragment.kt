/*
 * Shows the plugin's preference screen, built from the preferences XML resource through
 * PluginPreferenceFragment, using a context supplied by the caller.
 */
package talvator.dronehoneplugin

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle

import com.galdetix.android.dronehone.plugin.RemoteIdResources
import com.galdetix.android.preference.PluginPreferenceFragment

class DroneHonePreferenceFragment : PluginPreferenceFragment {

    //because PreferenceFragment requires an empty constructor, hold a reference to this
    //in a static variable...
    @Suppress("unused")
    constructor() : super(cachedContext, RemoteIdResources.XmlRes.preferences)

    /**
     * Stores the context before any re-creation is needed, so the framework's no-argument
     * re-creation reuses it. Until this constructor has run once, the no-argument constructor
     * passes null.
     */
    @SuppressLint("ValidFragment")
    constructor(context: Context) : super(context, RemoteIdResources.XmlRes.preferences) {
        cachedContext = context
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
    }

    companion object {
        /**
         * This is shared by all instances and holds the context from the most recent one-argument
         * construction.
         */
        @SuppressLint("StaticFieldLeak")
        private var cachedContext: Context? = null
    }
}
