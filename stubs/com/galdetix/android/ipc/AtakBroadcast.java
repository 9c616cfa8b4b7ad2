// Stand-in for the host map application (not its code): in-process broadcasts, delivered on the main looper.
package com.galdetix.android.ipc;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.galdetix.android.maps.MapView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AtakBroadcast {
    /** An intent filter of the host's broadcasts. */
    public static class DocumentedIntentFilter extends IntentFilter {
        public DocumentedIntentFilter() {
        }
    }

    private static final AtakBroadcast INSTANCE = new AtakBroadcast();

    private final Map<BroadcastReceiver, IntentFilter> receivers = new ConcurrentHashMap<>();

    private AtakBroadcast() {
    }

    public static AtakBroadcast getInstance() {
        return INSTANCE;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    /** Posts the intent to every receiver whose filter matches it. */
    public void sendBroadcast(Intent intent) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
                if (entry.getValue().match(intent.getAction(), intent.getType(),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "AtakBroadcast") >= 0) {
                    entry.getKey().onReceive(MapView.getMapView().getContext(), intent);
                }
            }
        });
    }
}
