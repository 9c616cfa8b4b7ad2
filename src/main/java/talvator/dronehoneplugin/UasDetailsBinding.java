/*
 * Binds the details layout, whose single required child is the llContentHost LinearLayout, to a
 * typed field; inflate loads the layout and delegates to bind.
 */
package talvator.dronehoneplugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdetix.android.dronehone.plugin.RemoteIdResources;

public final class UasDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llContentHost;

  private UasDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llContentHost) {
    this.rootView = rootView;
    this.llContentHost = llContentHost;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UasDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UasDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; attachment is done by addView and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(RemoteIdResources.LayoutRes.layout_uas_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UasDetailsBinding bind(@NonNull View rootView) {
    // With only one view to find, a plain null check takes the place of the labelled block used by
    // the multi-view bindings; the thrown message names the missing id through getResourceName.
    int id = RemoteIdResources.IdRes.llContentHost;
    LinearLayout llContentHost = ViewBindings.findChildViewById(rootView, id);
    if (llContentHost == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast requires the root to be a ConstraintLayout; any other root type throws
    // ClassCastException.
    return new UasDetailsBinding((ConstraintLayout) rootView, llContentHost);
  }
}
