/*
 * Gives typed access to the views of the item_connected_app layout: a LinearLayout root, four
 * TextViews and two Buttons, all kept in final fields set once by the private constructor. Both
 * inflate overloads inflate the layout and hand its root to bind, the only path that creates an
 * instance. bind looks up the six views in a fixed order and throws a NullPointerException naming
 * the first one it cannot find. Callers holding a binding can therefore use every field without
 * null checks.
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

public final class ItemConnectedAppBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appIdentityValue;

  @NonNull
  public final TextView appPackageValue;

  @NonNull
  public final TextView appPermissionDetail;

  @NonNull
  public final TextView appStateValue;

  @NonNull
  public final Button editAppButton;

  @NonNull
  public final Button forgetButton;

  private ItemConnectedAppBinding(@NonNull LinearLayout rootView,
      @NonNull TextView appIdentityValue, @NonNull TextView appPackageValue,
      @NonNull TextView appPermissionDetail, @NonNull TextView appStateValue,
      @NonNull Button editAppButton, @NonNull Button forgetButton) {
    this.rootView = rootView;
    this.appIdentityValue = appIdentityValue;
    this.appPackageValue = appPackageValue;
    this.appPermissionDetail = appPermissionDetail;
    this.appStateValue = appStateValue;
    this.editAppButton = editAppButton;
    this.forgetButton = forgetButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConnectedAppBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConnectedAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here so inflate returns the inflated root, not parent. When
    // attachToParent is true the root is added by hand, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_connected_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConnectedAppBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.appIdentityValue;
      TextView appIdentityValue = ViewBindings.findChildViewById(rootView, id);
      if (appIdentityValue == null) {
        break missingId;
      }

      id = R.id.appPackageValue;
      TextView appPackageValue = ViewBindings.findChildViewById(rootView, id);
      if (appPackageValue == null) {
        break missingId;
      }

      id = R.id.appPermissionDetail;
      TextView appPermissionDetail = ViewBindings.findChildViewById(rootView, id);
      if (appPermissionDetail == null) {
        break missingId;
      }

      id = R.id.appStateValue;
      TextView appStateValue = ViewBindings.findChildViewById(rootView, id);
      if (appStateValue == null) {
        break missingId;
      }

      id = R.id.editAppButton;
      // findChildViewById is generic, so assigning its result to a Button casts it. A view with
      // this id of another type throws ClassCastException here instead of returning null.
      Button editAppButton = ViewBindings.findChildViewById(rootView, id);
      if (editAppButton == null) {
        break missingId;
      }

      id = R.id.forgetButton;
      Button forgetButton = ViewBindings.findChildViewById(rootView, id);
      if (forgetButton == null) {
        break missingId;
      }

      return new ItemConnectedAppBinding((LinearLayout) rootView, appIdentityValue, appPackageValue,
          appPermissionDetail, appStateValue, editAppButton, forgetButton);
    }
    // Reached only through a break, with id naming the lookup that failed. getResourceName turns
    // that id into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
