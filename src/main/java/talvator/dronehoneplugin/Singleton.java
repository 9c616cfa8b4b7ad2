package talvator.dronehoneplugin;

import atak.core.aqp;

/**
 * The one shared instance; the private constructor prevents any other.
 */
public final class Singleton {
    @aqp
    public static final Singleton instance = new Singleton();

    private Singleton() {}
}
