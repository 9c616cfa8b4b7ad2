// Stand-in for the host map application (not its code): a plug-in's toolbar entry; selecting it broadcasts its action.
package com.atak.plugins.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.galdetix.android.ipc.AtakBroadcast;

public abstract class AbstractPluginTool {
    private final String shortDescription;
    private final String description;
    private final Drawable icon;
    private final String action;

    protected AbstractPluginTool(Context context, String shortDescription, String description, Drawable icon,
                                 String action) {
        this.shortDescription = shortDescription;
        this.description = description;
        this.icon = icon;
        this.action = action;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    /** Host side: the tool was selected. */
    public void onItemEvent() {
        AtakBroadcast.getInstance().sendBroadcast(new Intent(action));
    }
}
