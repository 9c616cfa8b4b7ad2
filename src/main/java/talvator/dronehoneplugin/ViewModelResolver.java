package talvator.dronehoneplugin;

import atak.core.aqp;
import atak.core.aqq;

/**
 * Maps a ScannerStub to a DiscoveredDevice; the result is annotated differently from the
 * parameter.
 */
public interface ViewModelResolver {
    @aqq
    DiscoveredDevice resolve(@aqp ScannerStub scannerStub);
}
