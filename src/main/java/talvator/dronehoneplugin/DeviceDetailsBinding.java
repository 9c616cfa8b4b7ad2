/*
 * Gives typed access to the views of the device-details layout: three buttons, the auto-connect
 * switch, and the value, label and error text views. An instance comes only from inflate or bind.
 * inflate builds the layout and passes its root to bind, which finds every required child by id
 * and builds the binding only if all are present. When one is missing, bind throws instead, naming
 * the first absent id in its lookup order. The root view must be a ConstraintLayout, because bind
 * casts it.
 */
package talvator.dronehoneplugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdetix.android.dronehone.plugin.R;

public final class DeviceDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button connectButton;

  @NonNull
  public final Button disconnectButton;

  @NonNull
  public final Button removeButton;

  @NonNull
  public final Switch autoConnectSwitch;

  @NonNull
  public final TextView batteryPercentText;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView txtLabelBatteryPercent;

  @NonNull
  public final TextView txtLabelMake;

  @NonNull
  public final TextView txtLabelManufacturer;

  @NonNull
  public final TextView txtLabelModel;

  @NonNull
  public final TextView txtLabelName;

  @NonNull
  public final TextView txtLabelSerialNumber;

  @NonNull
  public final TextView txtMake;

  @NonNull
  public final TextView txtManufacturer;

  @NonNull
  public final TextView txtModel;

  @NonNull
  public final TextView txtName;

  @NonNull
  public final TextView txtSerialNumber;

  /**
   * Private so that every instance comes from bind, which has already checked that each argument
   * is non-null.
   */
  private DeviceDetailsBinding(@NonNull ConstraintLayout rootView, @NonNull Button connectButton,
      @NonNull Button disconnectButton, @NonNull Button removeButton,
      @NonNull Switch autoConnectSwitch, @NonNull TextView batteryPercentText,
      @NonNull TextView errorText, @NonNull TextView txtLabelBatteryPercent,
      @NonNull TextView txtLabelMake, @NonNull TextView txtLabelManufacturer,
      @NonNull TextView txtLabelModel, @NonNull TextView txtLabelName,
      @NonNull TextView txtLabelSerialNumber, @NonNull TextView txtMake,
      @NonNull TextView txtManufacturer, @NonNull TextView txtModel, @NonNull TextView txtName,
      @NonNull TextView txtSerialNumber) {
    this.rootView = rootView;
    this.connectButton = connectButton;
    this.disconnectButton = disconnectButton;
    this.removeButton = removeButton;
    this.autoConnectSwitch = autoConnectSwitch;
    this.batteryPercentText = batteryPercentText;
    this.errorText = errorText;
    this.txtLabelBatteryPercent = txtLabelBatteryPercent;
    this.txtLabelMake = txtLabelMake;
    this.txtLabelManufacturer = txtLabelManufacturer;
    this.txtLabelModel = txtLabelModel;
    this.txtLabelName = txtLabelName;
    this.txtLabelSerialNumber = txtLabelSerialNumber;
    this.txtMake = txtMake;
    this.txtManufacturer = txtManufacturer;
    this.txtModel = txtModel;
    this.txtName = txtName;
    this.txtSerialNumber = txtSerialNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root handed to bind, which is the view to place in a window or parent.
    return rootView;
  }

  @NonNull
  public static DeviceDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater cannot build layout params for the root, so the root's layout
    // attributes from XML take effect only once the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The parent is still passed so LayoutInflater gives the
    // root layout params that fit it, and attaching by hand below keeps the result the inflated
    // root rather than the parent.
    View root = inflater.inflate(R.layout.layout_device_details, parent, false);
    // A true attachToParent needs a non-null parent, since it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Every successful path returns from inside the block, so the code after it runs only when a
    // lookup failed and id holds that view's id.
    missingId: {
      // Lookups run in this fixed order, so when several views are missing only the earliest is
      // reported: if both btnRemove and txtName are absent, the message names btnRemove.
      id = R.id.btnConnect;
      // findChildViewById returns null when no descendant of rootView has the id, and a null
      // result is the only failure checked.
      Button connectButton = ViewBindings.findChildViewById(rootView, id);
      if (connectButton == null) {
        break missingId;
      }

      id = R.id.btnDisconnect;
      Button disconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (disconnectButton == null) {
        break missingId;
      }

      id = R.id.btnRemove;
      Button removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.swtichAutoConnect;
      Switch autoConnectSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoConnectSwitch == null) {
        break missingId;
      }

      id = R.id.txtBatteryPercent;
      TextView batteryPercentText = ViewBindings.findChildViewById(rootView, id);
      if (batteryPercentText == null) {
        break missingId;
      }

      id = R.id.txtError;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.txtLabelBatteryPercent;
      TextView txtLabelBatteryPercent = ViewBindings.findChildViewById(rootView, id);
      if (txtLabelBatteryPercent == null) {
        break missingId;
      }

      id = R.id.txtLabelMake;
      TextView txtLabelMake = ViewBindings.findChildViewById(rootView, id);
      if (txtLabelMake == null) {
        break missingId;
      }

      id = R.id.txtLabelManufacturer;
      TextView txtLabelManufacturer = ViewBindings.findChildViewById(rootView, id);
      if (txtLabelManufacturer == null) {
        break missingId;
      }

      id = R.id.txtLabelModel;
      TextView txtLabelModel = ViewBindings.findChildViewById(rootView, id);
      if (txtLabelModel == null) {
        break missingId;
      }

      id = R.id.txtLabelName;
      TextView txtLabelName = ViewBindings.findChildViewById(rootView, id);
      if (txtLabelName == null) {
        break missingId;
      }

      id = R.id.txtLabelSerialNumber;
      TextView txtLabelSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (txtLabelSerialNumber == null) {
        break missingId;
      }

      id = R.id.txtMake;
      TextView txtMake = ViewBindings.findChildViewById(rootView, id);
      if (txtMake == null) {
        break missingId;
      }

      id = R.id.txtManufacturer;
      TextView txtManufacturer = ViewBindings.findChildViewById(rootView, id);
      if (txtManufacturer == null) {
        break missingId;
      }

      id = R.id.txtModel;
      TextView txtModel = ViewBindings.findChildViewById(rootView, id);
      if (txtModel == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtSerialNumber;
      TextView txtSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (txtSerialNumber == null) {
        break missingId;
      }

      // The cast expects a ConstraintLayout root; any other root type fails here with
      // ClassCastException, not with the missing-view message.
      return new DeviceDetailsBinding((ConstraintLayout) rootView, connectButton, disconnectButton,
          removeButton, autoConnectSwitch, batteryPercentText, errorText, txtLabelBatteryPercent,
          txtLabelMake, txtLabelManufacturer, txtLabelModel, txtLabelName, txtLabelSerialNumber,
          txtMake, txtManufacturer, txtModel, txtName, txtSerialNumber);
    }
    // getResourceName turns the numeric id into its package:type/name form so the message is
    // readable; an id unknown to these resources makes it throw Resources.NotFoundException
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException, so callers must catch that type to react
    // to a layout that lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
