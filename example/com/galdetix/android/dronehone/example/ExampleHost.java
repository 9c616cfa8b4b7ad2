// The host's part, played under Robolectric: a host activity with the map view, the services and
// component registry the plug-in is given, granted permissions and switched-on radios.
package com.galdetix.android.dronehone.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.FragmentActivity;

import com.atak.plugins.impl.AbstractPluginTool;
import com.atak.plugins.impl.PluginContextProvider;
import com.galdetix.android.dronehone.plugin.RemoteIdPlugin;
import com.galdetix.android.dropdown.DropDownReceiver;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ae;
import com.galdetix.coremap.maps.coords.GeoPoint;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gov.tak.api.plugin.IServiceController;

/**
 * Acts both as the plug-in's service controller and as its context provider, so the plug-in
 * reaches the map and its context through the same object that records what it registers.
 */
public class ExampleHost implements IServiceController, PluginContextProvider {
    public final FragmentActivity activity;
    public final MapView mapView;
    public final Context pluginContext;
    /**
     * The registered components that are ae instances, in registration order; onCreate runs on
     * each as it is added.
     */
    public final List<ae> components = new ArrayList<>();
    /**
     * The last registered AbstractPluginTool; selectTool needs it set, which happens only when the
     * plug-in registers a tool.
     */
    public AbstractPluginTool tool;
    private final RemoteIdPlugin plugin;

    public ExampleHost() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Grants each permission that the app's package requests, so permission checks in the
        // plug-in find them held.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        // The scan starts out empty; ExampleRun later replaces the list with its beacons.
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(new ArrayList<>());
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        // setup takes the activity through its lifecycle to resumed, so it can hold the map view
        // as content.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mapView = new MapView(activity, "EXAMPLE-1", new GeoPoint(48.8566, 2.3522, 35.0));
        activity.setContentView(mapView);
        pluginContext = new ContextThemeWrapper(app, 0);
        // Created after mapView and pluginContext are assigned, so getService and getPluginContext
        // already return them if the constructor calls back.
        plugin = new RemoteIdPlugin(this);
    }

    @Override
    public <T> T getService(Class<T> type) {
        // Only two services answer: PluginContextProvider gives this host and MapView gives the
        // map view; any other type gives null.
        if (type == PluginContextProvider.class) {
            return type.cast(this);
        }
        return type == MapView.class ? type.cast(mapView) : null;
    }

    @Override
    public Context getPluginContext() {
        return pluginContext;
    }

    @Override
    public <T> boolean registerComponent(Class<T> type, T component) {
        // The two checks are independent, so a component that is both a tool and an ae is kept in
        // both places; registration always reports success.
        if (component instanceof AbstractPluginTool) {
            tool = (AbstractPluginTool) component;
        }
        if (component instanceof ae) {
            components.add((ae) component);
            ((ae) component).onCreate(pluginContext, new Intent(), mapView);
        }
        return true;
    }

    @Override
    public <T> boolean unregisterComponent(Class<T> type, T component) {
        // tool is cleared only for the same instance, and onDestroy runs only for a component that
        // was in the list.
        if (component == tool) {
            tool = null;
        }
        if (components.remove(component)) {
            ((ae) component).onDestroy(pluginContext, mapView);
        }
        return true;
    }

    public void start() {
        plugin.onStart();
        // Idling runs the work the plug-in posted to the main thread before start returns; stop
        // does the same.
        idle();
    }

    public void stop() {
        plugin.onStop();
        idle();
    }

    /** Taps the plug-in's toolbar entry. */
    public void selectTool() {
        tool.onItemEvent();
        idle();
    }

    /** The back key: true when the open pane handled it (false also closes the pane). */
    public boolean pressBack() {
        DropDownReceiver receiver = DropDownReceiver.shown();
        // With no pane shown the result is false, and the looper is still idled.
        boolean handled = receiver != null && receiver.onBackPressed();
        idle();
        return handled;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until {@code done} holds (background work posts to it) or 5 s pass. */
    public boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked after each idle, so one that already holds returns on the first
        // round; between rounds the thread sleeps 20 ms, which allows about 250 rounds before
        // false.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
