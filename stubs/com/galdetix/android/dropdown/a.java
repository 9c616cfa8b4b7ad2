// Stand-in for the host map application (not its code): a side pane shown over the map.
package com.galdetix.android.dropdown;

public class a {
    /** Told when a pane changes state. */
    public interface b {
        void onDropDownSelectionRemoved();

        void onDropDownClose();

        void onDropDownSizeChanged(double width, double height);

        void onDropDownVisible(boolean visible);
    }
}
