/*
 * Registers this plugin's toolbar tool and its Remote ID component with the TAK host. The
 * constructor keeps the host and fetches the plugin context, then themes it. onStart creates the
 * tool and the component and registers each under a class key. onStop unregisters those same
 * instances under the same keys.
 */
package com.galdetix.android.dronehone.plugin;

import android.content.Context;

import com.atak.plugins.impl.PluginContextProvider;
import com.galdetix.android.dronehone.RemoteIdComponent;
import com.galdetix.android.maps.ae;

import gov.tak.api.plugin.IPlugin;
import gov.tak.api.plugin.IServiceController;

public class RemoteIdPlugin implements IPlugin {
    IServiceController host;

    RemoteIdPluginTool pluginTool;

    RemoteIdComponent component;

    Context context;

    public RemoteIdPlugin(IServiceController host) {
        // hold onto the host object
        this.host = host;

        PluginContextProvider service = host.getService(PluginContextProvider.class);
        // The context is set only when the host supplies a PluginContextProvider; otherwise it
        // stays null.
        if (service != null) {
            this.context = service.getPluginContext();

            // layouts are inflated from the plugin context, so it carries the plugin theme
            this.context.setTheme(RemoteIdResources.StyleRes.TalvaTorTheme);
        }

    }

    @Override
    public void onStart() {
        component = new RemoteIdComponent();

        this.pluginTool = new RemoteIdPluginTool(context);

        host.registerComponent(RemoteIdPluginTool.class, pluginTool);

        host.registerComponent(ae.class, component);
    }

    @Override
    public void onStop() {
        // Unregisters the same keys and instances that onStart registered, so onStart must have
        // run before this.
        host.unregisterComponent(RemoteIdPluginTool.class, pluginTool);
        host.unregisterComponent(ae.class, component);
    }
}
