// Stand-in for the host map application (not its code): what the host offers a plug-in: services and the
// registration of its components.
package gov.tak.api.plugin;

public interface IServiceController {
    <T> T getService(Class<T> type);

    <T> boolean registerComponent(Class<T> type, T component);

    <T> boolean unregisterComponent(Class<T> type, T component);
}
