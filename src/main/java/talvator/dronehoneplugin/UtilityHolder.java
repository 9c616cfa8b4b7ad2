/*
 * Declares an empty final class with no declared members.
 */
package talvator.dronehoneplugin;

public final class UtilityHolder {}
