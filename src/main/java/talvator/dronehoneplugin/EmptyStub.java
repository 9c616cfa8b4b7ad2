/*
 * Declares a final class with no fields, constructors or methods.
 */
package talvator.dronehoneplugin;

public final class EmptyStub {
}
