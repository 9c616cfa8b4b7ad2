// Stand-in for the host map application (not its code): registry of CoT detail handlers.
package atak.core;

import com.galdetix.android.maps.am;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ao {
    /** Adds and reads one detail element of the items' CoT events. */
    public interface b {
        void toCotDetail(am item, CotDetail detail);

        void toItemMetadata(am item, CotEvent event, CotDetail detail);
    }

    private static final ao INSTANCE = new ao();

    private final Map<b, String> handlers = new LinkedHashMap<>();

    public static ao a() {
        return INSTANCE;
    }

    public synchronized void a(String detailName, b handler) {
        handlers.put(handler, detailName);
    }

    public synchronized void a(b handler) {
        handlers.remove(handler);
    }

    /** Host side: every handler with the name it was registered under. */
    public synchronized Map<b, String> handlers() {
        return new LinkedHashMap<>(handlers);
    }
}
