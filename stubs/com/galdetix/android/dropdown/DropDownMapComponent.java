// Stand-in for the host map application (not its code): a map component that owns pane receivers.
package com.galdetix.android.dropdown;

import android.content.Context;
import android.content.Intent;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ae;

import java.util.ArrayList;
import java.util.List;

public class DropDownMapComponent implements ae {
    private final List<DropDownReceiver> receivers = new ArrayList<>();

    public DropDownMapComponent() {
    }

    @Override
    public void onCreate(Context context, Intent intent, MapView view) {
    }

    @Override
    public final void onDestroy(Context context, MapView view) {
        onDestroyImpl(context, view);
    }

    /** Unregisters and disposes the receivers registered with {@link #a}. */
    protected void onDestroyImpl(Context context, MapView view) {
        for (DropDownReceiver receiver : receivers) {
            AtakBroadcast.getInstance().unregisterReceiver(receiver);
            receiver.dispose();
        }
        receivers.clear();
    }

    protected void a(DropDownReceiver receiver, AtakBroadcast.DocumentedIntentFilter filter) {
        AtakBroadcast.getInstance().registerReceiver(receiver, filter);
        receivers.add(receiver);
    }
}
