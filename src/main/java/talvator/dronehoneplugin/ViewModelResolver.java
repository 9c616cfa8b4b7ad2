/*
 * Resolves a ScannerStub to a DiscoveredDevice; implementations may return null.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ViewModelResolver {
    @Nullable
    DiscoveredDevice resolve(@NonNull ScannerStub scannerStub);
}
