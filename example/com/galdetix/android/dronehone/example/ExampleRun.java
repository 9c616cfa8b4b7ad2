// Runs the example: starts the plug-in in the example host, plays Wi-Fi beacons from a file to the
// host's radio and prints what the host then shows. See the README for the command.
package com.galdetix.android.dronehone.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdetix.android.dronehone.plugin.RemoteIdResources;
import com.galdetix.android.dropdown.DropDownReceiver;
import com.galdetix.android.maps.ak;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ar;
import com.galdetix.android.util.l;
import com.galdetix.coremap.cot.event.CotEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowScanResult;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs as a JUnit test under Robolectric; native graphics mode lets the window draw real pixels
 * into the bitmap below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        // host.tool is only set if start led the plug-in to register a tool.
        System.out.println("== Toolbar entry: " + host.tool.getShortDescription());
        host.selectTool();

        List<ScanResult> beacons = new ArrayList<>();
        // The beacon file is taken from the example.input system property, with
        // example/beacons.txt used when the property is not set.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("example.input", "example/beacons.txt")))) {
            String[] field = line.trim().split("\\s+");
            // A line is used only if it has exactly four whitespace-separated fields and the first
            // does not start with #: BSSID, level, frequency and the element payload in hex. A
            // blank line splits into one empty field and is skipped.
            if (field.length == 4 && !field[0].startsWith("#")) {
                // Each payload becomes one information element with id 221, the 802.11
                // vendor-specific element.
                beacons.add(ShadowScanResult.newInstance("", field[0], "", Integer.parseInt(field[1]),
                        Integer.parseInt(field[2]), false,
                        Collections.singletonList(new ScanResult.InformationElement(221, 0, hex(field[3])))));
            }
        }
        // pluginContext wraps the application, so this is the same WifiManager whose scan list the
        // host emptied.
        shadowOf(host.pluginContext.getSystemService(WifiManager.class)).setScanResults(beacons);
        host.pluginContext.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The run waits until the pane lists at least one row per beacon, or 5 s pass; the result
        // is ignored, so printing goes on either way.
        host.idleUntil(() -> uasRows().size() >= beacons.size());

        System.out.println("== Map items");
        printItems(host.mapView.getRootGroup());
        System.out.println("== CoT events dispatched");
        for (CotEvent event : com.galdetix.comms.e.sent()) {
            System.out.println(event);
        }
        System.out.println("== UAS list");
        for (String row : uasRows()) {
            System.out.println(row);
        }
        View window = host.activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; PNG is lossless, so the quality value
        // of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream("target/example.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("== Host window: target/example.png");
        host.stop();
    }

    /**
     * Walks depth first, printing a group's own items before recursing into its child groups.
     * Items that are ar give their point; any other item is cast to l for its center, so an item
     * of neither kind throws ClassCastException.
     */
    private static void printItems(ak group) {
        for (am item : group.j()) {
            System.out.println(item.getUID() + "  " + item.getType() + "  [" + group.g() + "]  " + item.getTitle()
                    + "  @ " + (item instanceof ar ? ((ar) item).getPoint() : ((l) item).getCenter().get()));
        }
        for (ak child : group.h()) {
            printItems(child);
        }
    }

    /** The texts of each row the pane's UAS list shows. */
    private static List<String> uasRows() {
        List<String> rows = new ArrayList<>();
        DropDownReceiver pane = DropDownReceiver.shown();
        // The list is empty when no pane is shown; only the row views the RecyclerView currently
        // holds as children are read.
        RecyclerView list = pane == null ? null
                : pane.getFragment().requireView().findViewById(RemoteIdResources.IdRes.lstUas);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not visible is skipped together with its children. A TextView with text
        // is taken whole, and views are visited depth first, so each row's texts come out in
        // layout order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static byte[] hex(String text) {
        // Two hex digits give one byte: "0AFF" gives 0x0A and 0xFF (which is -1 as a byte), and an
        // odd trailing digit is dropped.
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
