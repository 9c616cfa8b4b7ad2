/*
 * Binds the seven child views of the device layout into final fields for typed access. The layout
 * root must be a ConstraintLayout. Both inflate overloads build the view tree and pass it to bind.
 * bind looks up each ID in a fixed order and fails on the first one that is missing. Instances
 * come only from bind, and getRoot returns the root view.
 */
package talvator.dronehoneplugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdetix.android.dronehone.plugin.R;

public final class DeviceBinding implements ViewBinding {
    private final @NonNull ConstraintLayout rootView;

    public final @NonNull Button btnInfo;

    public final @NonNull Button imgBattery;

    public final @NonNull ProgressBar pbConnecting;

    public final @NonNull TextView txtBatteryPercent;

    public final @NonNull TextView txtError;

    public final @NonNull TextView txtName;

    public final @NonNull TextView txtStatus;

    private DeviceBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnInfo,
            @NonNull Button imgBattery, @NonNull ProgressBar pbConnecting,
            @NonNull TextView txtBatteryPercent, @NonNull TextView txtError,
            @NonNull TextView txtName, @NonNull TextView txtStatus) {
        this.rootView = rootView;
        this.btnInfo = btnInfo;
        this.imgBattery = imgBattery;
        this.pbConnecting = pbConnecting;
        this.txtBatteryPercent = txtBatteryPercent;
        this.txtError = txtError;
        this.txtName = txtName;
        this.txtStatus = txtStatus;
    }

    @Override
    public @NonNull ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching the result anywhere.
     */
    public static @NonNull DeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull DeviceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, so attaching happens at most once, here. When
        // attachToParent is true, parent must be non-null, because addView on null throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.layout_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @NonNull DeviceBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets any failed lookup break out while id still holds the ID that was
        // not found, so the code after the block can name it. Lookups run in field order, so only
        // the first missing view is reported.
        missingId: {
            id = R.id.btnInfo;
            Button btnInfo = ViewBindings.findChildViewById(rootView, id);
            if (btnInfo == null) {
                break missingId;
            }

            id = R.id.imgBattery;
            Button imgBattery = ViewBindings.findChildViewById(rootView, id);
            if (imgBattery == null) {
                break missingId;
            }

            id = R.id.pbConnecting;
            ProgressBar pbConnecting = ViewBindings.findChildViewById(rootView, id);
            if (pbConnecting == null) {
                break missingId;
            }

            id = R.id.txtBatteryPercent;
            TextView txtBatteryPercent = ViewBindings.findChildViewById(rootView, id);
            if (txtBatteryPercent == null) {
                break missingId;
            }

            id = R.id.txtError;
            TextView txtError = ViewBindings.findChildViewById(rootView, id);
            if (txtError == null) {
                break missingId;
            }

            id = R.id.txtName;
            TextView txtName = ViewBindings.findChildViewById(rootView, id);
            if (txtName == null) {
                break missingId;
            }

            id = R.id.txtStatus;
            TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
            if (txtStatus == null) {
                break missingId;
            }

            // The cast assumes the layout root is a ConstraintLayout; any other root type throws
            // ClassCastException here.
            return new DeviceBinding((ConstraintLayout) rootView, btnInfo, imgBattery,
                    pbConnecting, txtBatteryPercent, txtError, txtName, txtStatus);
        }
        // Reached only through a break; getResourceName turns the numeric ID into its resource
        // name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
