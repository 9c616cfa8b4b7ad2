// Stand-in for the host map application (not its code): hands a plug-in its own context.
package com.atak.plugins.impl;

import android.content.Context;

public interface PluginContextProvider {
    Context getPluginContext();
}
