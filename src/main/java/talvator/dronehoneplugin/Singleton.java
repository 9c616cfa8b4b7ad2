/*
 * Offers one shared instance, created at class initialisation; the constructor is private.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

public final class Singleton {
    @NonNull
    public static final Singleton instance = new Singleton();

    private Singleton() {}
}
