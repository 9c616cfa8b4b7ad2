/*
 * Binds the main-content layout to typed fields: inflate loads the layout, and bind looks up four
 * required children by id, two of them the platform tab ids android.R.id.tabcontent and
 * android.R.id.tabs. The binding holds only the views it found and keeps no other state. Instances
 * come only from inflate or bind, since the constructor is private.
 */
package talvator.dronehoneplugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabWidget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdetix.android.dronehone.plugin.RemoteIdResources;

public final class MainContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout tabScanners;

  @NonNull
  public final LinearLayout tabUas;

  @NonNull
  public final FrameLayout tabContent;

  @NonNull
  public final TabWidget tabs;

  private MainContentBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout tabScanners,
      @NonNull LinearLayout tabUas, @NonNull FrameLayout tabContent, @NonNull TabWidget tabs) {
    this.rootView = rootView;
    this.tabScanners = tabScanners;
    this.tabUas = tabUas;
    this.tabContent = tabContent;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so parent only supplies layout params, then adds the view
    // by hand; attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(RemoteIdResources.LayoutRes.layout_main_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainContentBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block with id still set to that view's id, while
    // success returns before the error code below runs.
    missingId: {
      id = RemoteIdResources.IdRes.tabScanners;
      LinearLayout tabScanners = ViewBindings.findChildViewById(rootView, id);
      if (tabScanners == null) {
        break missingId;
      }

      id = RemoteIdResources.IdRes.tabUas;
      LinearLayout tabUas = ViewBindings.findChildViewById(rootView, id);
      if (tabUas == null) {
        break missingId;
      }

      id = android.R.id.tabcontent;
      FrameLayout tabContent = ViewBindings.findChildViewById(rootView, id);
      if (tabContent == null) {
        break missingId;
      }

      id = android.R.id.tabs;
      TabWidget tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so binding any other root view throws
      // ClassCastException.
      return new MainContentBinding((ConstraintLayout) rootView, tabScanners, tabUas, tabContent,
          tabs);
    }
    // Lookups run in field order, so only the first missing view is named, e.g. with both tab
    // views absent the message names android:id/tabcontent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
