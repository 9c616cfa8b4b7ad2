// Stand-in for the host map application (not its code): a plug-in the host starts and stops.
package gov.tak.api.plugin;

public interface IPlugin {
    void onStart();

    void onStop();
}
