/*
 * Gives typed access to the device-manager layout's views: the scanning progress bar, the
 * available and known device lists, and two text views. inflate builds the layout and hands its
 * root to bind, which looks up each child by id and constructs the binding only when all five are
 * found; otherwise it throws, naming the first missing id.
 */
package talvator.dronehoneplugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdetix.android.dronehone.plugin.R;

public final class DeviceManagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView availableDevicesList;

  @NonNull
  public final RecyclerView knownDevicesList;

  @NonNull
  public final ProgressBar scanningProgress;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  private DeviceManagerBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView availableDevicesList, @NonNull RecyclerView knownDevicesList,
      @NonNull ProgressBar scanningProgress, @NonNull TextView textView2,
      @NonNull TextView textView3) {
    this.rootView = rootView;
    this.availableDevicesList = availableDevicesList;
    this.knownDevicesList = knownDevicesList;
    this.scanningProgress = scanningProgress;
    this.textView2 = textView2;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached, with the parent only supplying layout params; a true attachToParent
    // then adds the root by hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_device_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceManagerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Any failed lookup breaks out with id set to that view's id; only full success returns from
    // inside the block.
    missingId: {
      // The progress bar is looked up first, then the recycler lists, then the text views, so when
      // several are missing the earliest in this order is named.
      id = R.id.pbScanning;
      ProgressBar scanningProgress = ViewBindings.findChildViewById(rootView, id);
      if (scanningProgress == null) {
        break missingId;
      }

      id = R.id.recyclerAvailableDevices;
      RecyclerView availableDevicesList = ViewBindings.findChildViewById(rootView, id);
      if (availableDevicesList == null) {
        break missingId;
      }

      id = R.id.recyclerKnownDevices;
      RecyclerView knownDevicesList = ViewBindings.findChildViewById(rootView, id);
      if (knownDevicesList == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; another type fails at this cast with
      // ClassCastException.
      return new DeviceManagerBinding((ConstraintLayout) rootView, availableDevicesList,
          knownDevicesList, scanningProgress, textView2, textView3);
    }
    // Converts the id to its resource name for the message that the NullPointerException below
    // carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
