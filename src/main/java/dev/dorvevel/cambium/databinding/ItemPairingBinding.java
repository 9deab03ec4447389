/*
 * Gives typed access to the views of the item_pairing layout: a LinearLayout root, four TextViews
 * and five Buttons, kept in final fields. Each inflate overload inflates the layout and passes its
 * root to bind. The private constructor is reached only from bind, once every lookup has
 * succeeded. bind searches for the nine views in the same order as the fields and stops at the
 * first missing one with a NullPointerException naming its resource, so a binding that exists has
 * all nine fields set.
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

public final class ItemPairingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pairingHealthValue;

  @NonNull
  public final TextView pairingLabelValue;

  @NonNull
  public final TextView pairingNpubValue;

  @NonNull
  public final Button pairingReconnectButton;

  @NonNull
  public final TextView pairingRelaysValue;

  @NonNull
  public final Button pairingRenameButton;

  @NonNull
  public final Button pairingTestButton;

  @NonNull
  public final Button pairingUnlockButton;

  @NonNull
  public final Button pairingUnpairButton;

  /**
   * Several parameters share a type, so swapping two in the call inside bind would still compile
   * and bind the wrong views.
   */
  private ItemPairingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView pairingHealthValue, @NonNull TextView pairingLabelValue,
      @NonNull TextView pairingNpubValue, @NonNull Button pairingReconnectButton,
      @NonNull TextView pairingRelaysValue, @NonNull Button pairingRenameButton,
      @NonNull Button pairingTestButton, @NonNull Button pairingUnlockButton,
      @NonNull Button pairingUnpairButton) {
    this.rootView = rootView;
    this.pairingHealthValue = pairingHealthValue;
    this.pairingLabelValue = pairingLabelValue;
    this.pairingNpubValue = pairingNpubValue;
    this.pairingReconnectButton = pairingReconnectButton;
    this.pairingRelaysValue = pairingRelaysValue;
    this.pairingRenameButton = pairingRenameButton;
    this.pairingTestButton = pairingTestButton;
    this.pairingUnlockButton = pairingUnlockButton;
    this.pairingUnpairButton = pairingUnpairButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPairingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the item's root instead of parent, so bind gets
    // the view holding these ids. parent only contributes layout params here, and attaching is
    // left to addView, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_pairing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPairingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id first, so a break leaves id on the view that was missing. If the first
    // three are found and pairingReconnectButton is not, the message names that button's resource.
    missingId: {
      id = R.id.pairingHealthValue;
      TextView pairingHealthValue = ViewBindings.findChildViewById(rootView, id);
      if (pairingHealthValue == null) {
        break missingId;
      }

      id = R.id.pairingLabelValue;
      TextView pairingLabelValue = ViewBindings.findChildViewById(rootView, id);
      if (pairingLabelValue == null) {
        break missingId;
      }

      id = R.id.pairingNpubValue;
      TextView pairingNpubValue = ViewBindings.findChildViewById(rootView, id);
      if (pairingNpubValue == null) {
        break missingId;
      }

      id = R.id.pairingReconnectButton;
      // Assigning the generic result to a Button casts it, so a view with this id that is not a
      // Button throws ClassCastException here.
      Button pairingReconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (pairingReconnectButton == null) {
        break missingId;
      }

      id = R.id.pairingRelaysValue;
      TextView pairingRelaysValue = ViewBindings.findChildViewById(rootView, id);
      if (pairingRelaysValue == null) {
        break missingId;
      }

      id = R.id.pairingRenameButton;
      Button pairingRenameButton = ViewBindings.findChildViewById(rootView, id);
      if (pairingRenameButton == null) {
        break missingId;
      }

      id = R.id.pairingTestButton;
      Button pairingTestButton = ViewBindings.findChildViewById(rootView, id);
      if (pairingTestButton == null) {
        break missingId;
      }

      id = R.id.pairingUnlockButton;
      Button pairingUnlockButton = ViewBindings.findChildViewById(rootView, id);
      if (pairingUnlockButton == null) {
        break missingId;
      }

      id = R.id.pairingUnpairButton;
      Button pairingUnpairButton = ViewBindings.findChildViewById(rootView, id);
      if (pairingUnpairButton == null) {
        break missingId;
      }

      return new ItemPairingBinding((LinearLayout) rootView, pairingHealthValue, pairingLabelValue,
          pairingNpubValue, pairingReconnectButton, pairingRelaysValue, pairingRenameButton,
          pairingTestButton, pairingUnlockButton, pairingUnpairButton);
    }
    // getResourceName maps the numeric id to a package:type/entry string for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
