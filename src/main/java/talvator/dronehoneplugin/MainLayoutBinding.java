/*
 * Binds the main layout's two buttons, fragment container and status text to typed fields. inflate
 * loads the layout and then calls bind, which looks up each required child by id in a fixed order
 * and fails at once, naming the first one absent. Fields are final, so a binding always refers to
 * the views found when bind ran.
 */
package talvator.dronehoneplugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdetix.android.dronehone.plugin.RemoteIdResources;

public final class MainLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAddDevice;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final FragmentContainerView fragmentHost;

  @NonNull
  public final TextView txtStatus;

  private MainLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAddDevice,
      @NonNull Button btnBack, @NonNull FragmentContainerView fragmentHost,
      @NonNull TextView txtStatus) {
    this.rootView = rootView;
    this.btnAddDevice = btnAddDevice;
    this.btnBack = btnBack;
    this.fragmentHost = fragmentHost;
    this.txtStatus = txtStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false gives the root parent-based layout params without
    // attaching it; attachment happens only through addView when attachToParent is true, and a
    // null parent there throws NullPointerException.
    View root = inflater.inflate(RemoteIdResources.LayoutRes.layout_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainLayoutBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // A break here skips the constructor call and lands on the message code, with id naming the
    // lookup that failed.
    missingId: {
      id = RemoteIdResources.IdRes.btnAddDevice;
      Button btnAddDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnAddDevice == null) {
        break missingId;
      }

      id = RemoteIdResources.IdRes.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = RemoteIdResources.IdRes.fragmentHost;
      FragmentContainerView fragmentHost = ViewBindings.findChildViewById(rootView, id);
      if (fragmentHost == null) {
        break missingId;
      }

      id = RemoteIdResources.IdRes.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; a root that isn't a ConstraintLayout throws
      // ClassCastException here.
      return new MainLayoutBinding((ConstraintLayout) rootView, btnAddDevice, btnBack, fragmentHost,
          txtStatus);
    }
    // getResourceName turns the numeric id into package:type/entry form, e.g. btnBack missing
    // after btnAddDevice was found reports the btnBack entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
