/*
 * An empty final class that declares no fields or methods.
 */
package talvator.dronehoneplugin;

public final class ReservedPlaceholder {
}
