// Stand-in for the host map application (not its code): something that holds resources until disposed.
package atak.core;

public interface akb {
    void dispose();
}
