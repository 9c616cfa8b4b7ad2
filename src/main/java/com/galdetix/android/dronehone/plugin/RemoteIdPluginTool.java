/*
 * Toolbar tool entry for the plugin. It passes the plugin's app name as both title and
 * description, the icon drawable and an action string to the superclass.
 */
package com.galdetix.android.dronehone.plugin;

import android.content.Context;

import androidx.appcompat.content.res.AppCompatResources;

import atak.core.akb;

import com.atak.plugins.impl.AbstractPluginTool;

public class RemoteIdPluginTool extends AbstractPluginTool implements akb {
    public RemoteIdPluginTool(Context context) {
        // Both strings and the icon resolve against the given context, which in this plugin is the
        // themed plugin context.
        super(context, context.getString(RemoteIdResources.StringRes.app_name),
                context.getString(RemoteIdResources.StringRes.app_name),
                AppCompatResources.getDrawable(context, RemoteIdResources.DrawableRes.ic_icon),
                "com.galdetix.android.dronehone.SHOW_PLUGIN");
    }

    /**
     * Left empty because this class creates nothing beyond what it hands to the superclass
     * constructor.
     */
    @Override
    public void dispose() {
    }
}
