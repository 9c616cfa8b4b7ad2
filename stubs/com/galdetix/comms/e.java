// Stand-in for the host map application (not its code): sends CoT events. It has no network: every event is
// recorded (see sent()) and logged.
package com.galdetix.comms;

import android.util.Log;

import com.galdetix.coremap.cot.event.CotEvent;

import java.util.ArrayList;
import java.util.List;

public class e {
    private static final List<CotEvent> SENT = new ArrayList<>();

    private int flags;

    public e() {
    }

    public void a(int flags) {
        this.flags = flags;
    }

    public void a(CotEvent event) {
        synchronized (SENT) {
            SENT.add(event);
        }
        Log.d("CotDispatcher", "dispatch (flags " + flags + "): " + event);
    }

    /** Host side: every event dispatched so far. */
    public static List<CotEvent> sent() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }
}
