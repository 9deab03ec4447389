/*
 * Gives typed access to the views of the item_unlock_board layout: a LinearLayout root, three
 * TextViews and two Buttons in final fields. Both inflate overloads inflate the layout and pass
 * its root to bind. bind looks up the five views by id and constructs the binding only when all
 * are present. Otherwise it throws a NullPointerException naming the first missing view's
 * resource.
 */
package dev.dorvevel.cambium.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dev.dorvevel.cambium.R;

public final class ItemUnlockBoardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView boardDetailValue;

  @NonNull
  public final Button boardForgetButton;

  @NonNull
  public final TextView boardLabelValue;

  @NonNull
  public final TextView boardStatusValue;

  @NonNull
  public final Button boardUnlockButton;

  private ItemUnlockBoardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView boardDetailValue, @NonNull Button boardForgetButton,
      @NonNull TextView boardLabelValue, @NonNull TextView boardStatusValue,
      @NonNull Button boardUnlockButton) {
    this.rootView = rootView;
    this.boardDetailValue = boardDetailValue;
    this.boardForgetButton = boardForgetButton;
    this.boardLabelValue = boardLabelValue;
    this.boardStatusValue = boardStatusValue;
    this.boardUnlockButton = boardUnlockButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUnlockBoardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is inflated without layout params from a container and left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUnlockBoardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns this item's root, not parent. When attachToParent
    // is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_unlock_board, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUnlockBoardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break leaves id set to the failed lookup. With boardDetailValue and boardForgetButton
    // found but boardLabelValue missing, the thrown message names boardLabelValue.
    missingId: {
      id = R.id.boardDetailValue;
      TextView boardDetailValue = ViewBindings.findChildViewById(rootView, id);
      if (boardDetailValue == null) {
        break missingId;
      }

      id = R.id.boardForgetButton;
      Button boardForgetButton = ViewBindings.findChildViewById(rootView, id);
      if (boardForgetButton == null) {
        break missingId;
      }

      id = R.id.boardLabelValue;
      TextView boardLabelValue = ViewBindings.findChildViewById(rootView, id);
      if (boardLabelValue == null) {
        break missingId;
      }

      id = R.id.boardStatusValue;
      TextView boardStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (boardStatusValue == null) {
        break missingId;
      }

      id = R.id.boardUnlockButton;
      Button boardUnlockButton = ViewBindings.findChildViewById(rootView, id);
      if (boardUnlockButton == null) {
        break missingId;
      }

      // The cast runs only after all five lookups succeed. A root that is not a LinearLayout but
      // holds every id therefore fails here with ClassCastException rather than with the
      // missing-view error.
      return new ItemUnlockBoardBinding((LinearLayout) rootView, boardDetailValue, boardForgetButton,
          boardLabelValue, boardStatusValue, boardUnlockButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
