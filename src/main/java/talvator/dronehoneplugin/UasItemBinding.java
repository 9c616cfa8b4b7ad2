/*
 * Binds one UAS list item layout to twelve typed child views: a details button, a source image,
 * presence and stolen-flag images, four strength images, a LinearLayout, and creator, display and
 * stolen texts. inflate loads the layout and hands it to bind, which looks each child up by id in
 * field order and either returns a binding holding all twelve or throws, naming the first one
 * absent. The binding only keeps the views; it sets no content on them.
 */
package talvator.dronehoneplugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdetix.android.dronehone.plugin.RemoteIdResources;

/**
 * Implements ViewBinding, so callers take the item's root through getRoot and read its children
 * from the public final fields.
 */
public final class UasItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnUasDetails;

  @NonNull
  public final ImageView imageSource;

  @NonNull
  public final ImageView imgPresence;

  @NonNull
  public final ImageView imgStolenFlag;

  @NonNull
  public final ImageView imgStrength0;

  @NonNull
  public final ImageView imgStrength1;

  @NonNull
  public final ImageView imgStrength2;

  @NonNull
  public final ImageView imgStrength3;

  /**
   * A LinearLayout looked up by the id linearLayout; it cannot be the root, since the root must be
   * a ConstraintLayout.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView txtCreator;

  @NonNull
  public final TextView txtDisplay;

  @NonNull
  public final TextView txtStolen;

  /**
   * Private, so instances come only from bind, which guarantees that every argument is non-null.
   */
  private UasItemBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnUasDetails,
      @NonNull ImageView imageSource, @NonNull ImageView imgPresence,
      @NonNull ImageView imgStolenFlag, @NonNull ImageView imgStrength0,
      @NonNull ImageView imgStrength1, @NonNull ImageView imgStrength2,
      @NonNull ImageView imgStrength3, @NonNull LinearLayout linearLayout,
      @NonNull TextView txtCreator, @NonNull TextView txtDisplay, @NonNull TextView txtStolen) {
    this.rootView = rootView;
    this.btnUasDetails = btnUasDetails;
    this.imageSource = imageSource;
    this.imgPresence = imgPresence;
    this.imgStolenFlag = imgStolenFlag;
    this.imgStrength0 = imgStrength0;
    this.imgStrength1 = imgStrength1;
    this.imgStrength2 = imgStrength2;
    this.imgStrength3 = imgStrength3;
    this.linearLayout = linearLayout;
    this.txtCreator = txtCreator;
    this.txtDisplay = txtDisplay;
    this.txtStolen = txtStolen;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UasItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UasItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false gives the item parent-based layout params
    // without adding it; addView then attaches it only when attachToParent is true, which needs a
    // non-null parent.
    View root = inflater.inflate(RemoteIdResources.LayoutRes.layout_uas_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UasItemBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // Every lookup below follows one pattern: set id, find the child, and break out on null;
    // success falls through to the return at the end of the block.
    missingId: {
      id = RemoteIdResources.IdRes.btnUasDetails;
      Button btnUasDetails = ViewBindings.findChildViewById(rootView, id);
      if (btnUasDetails == null) {
        break missingId;
      }

      id = RemoteIdResources.IdRes.imageSource;
      ImageView imageSource = ViewBindings.findChildViewById(rootView, id);
      if (imageSource == null) {
        break missingId;
      }

      id = RemoteIdResources.IdRes.imgPresence;
      ImageView imgPresence = ViewBindings.findChildViewById(rootView, id);
      if (imgPresence == null) {
        break missingId;
      }

      id = RemoteIdResources.IdRes.imgStolenFlag;
      ImageView imgStolenFlag = ViewBindings.findChildViewById(rootView, id);
      if (imgStolenFlag == null) {
        break missingId;
      }

      // The four strength images are looked up as 0 to 3 in turn, so with several missing, the
      // lowest numbered one is reported.
      id = RemoteIdResources.IdRes.imgStrength0;
      ImageView imgStrength0 = ViewBindings.findChildViewById(rootView, id);
      if (imgStrength0 == null) {
        break missingId;
      }

      id = RemoteIdResources.IdRes.imgStrength1;
      ImageView imgStrength1 = ViewBindings.findChildViewById(rootView, id);
      if (imgStrength1 == null) {
        break missingId;
      }

      id = RemoteIdResources.IdRes.imgStrength2;
      ImageView imgStrength2 = ViewBindings.findChildViewById(rootView, id);
      if (imgStrength2 == null) {
        break missingId;
      }

      id = RemoteIdResources.IdRes.imgStrength3;
      ImageView imgStrength3 = ViewBindings.findChildViewById(rootView, id);
      if (imgStrength3 == null) {
        break missingId;
      }

      id = RemoteIdResources.IdRes.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = RemoteIdResources.IdRes.txtCreator;
      TextView txtCreator = ViewBindings.findChildViewById(rootView, id);
      if (txtCreator == null) {
        break missingId;
      }

      id = RemoteIdResources.IdRes.txtDisplay;
      TextView txtDisplay = ViewBindings.findChildViewById(rootView, id);
      if (txtDisplay == null) {
        break missingId;
      }

      id = RemoteIdResources.IdRes.txtStolen;
      TextView txtStolen = ViewBindings.findChildViewById(rootView, id);
      if (txtStolen == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new UasItemBinding((ConstraintLayout) rootView, btnUasDetails, imageSource, imgPresence,
          imgStolenFlag, imgStrength0, imgStrength1, imgStrength2, imgStrength3, linearLayout,
          txtCreator, txtDisplay, txtStolen);
    }
    // Runs only after a break, with id holding the failing lookup, e.g. a missing txtCreator after
    // the first nine views were found yields its resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
