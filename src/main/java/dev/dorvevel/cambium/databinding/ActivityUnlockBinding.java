/*
 * Binds the unlock layout to typed view references. inflate creates the tree from
 * R.layout.activity_unlock and passes its root to bind, which finds seven child views by id and
 * builds the binding through the private constructor. The root must be a ScrollView and every id
 * must resolve, or bind throws before returning.
 */
package dev.dorvevel.cambium.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dev.dorvevel.cambium.R;

public final class ActivityUnlockBinding implements ViewBinding {
  /**
   * The same object bind received, narrowed to ScrollView; getRoot hands it out unchanged.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Two Buttons and five TextViews follow. Each is final and non-null once bind returns, and a
   * view of another type under one of these ids fails the cast in bind.
   */
  @NonNull
  public final Button unlockCloseButton;

  @NonNull
  public final Button unlockConfirmButton;

  @NonNull
  public final TextView unlockContext;

  @NonNull
  public final TextView unlockDetails;

  @NonNull
  public final TextView unlockLastHeard;

  @NonNull
  public final TextView unlockStatus;

  @NonNull
  public final TextView unlockTitle;

  private ActivityUnlockBinding(@NonNull ScrollView rootView, @NonNull Button unlockCloseButton,
      @NonNull Button unlockConfirmButton, @NonNull TextView unlockContext,
      @NonNull TextView unlockDetails, @NonNull TextView unlockLastHeard,
      @NonNull TextView unlockStatus, @NonNull TextView unlockTitle) {
    this.rootView = rootView;
    this.unlockCloseButton = unlockCloseButton;
    this.unlockConfirmButton = unlockConfirmButton;
    this.unlockContext = unlockContext;
    this.unlockDetails = unlockDetails;
    this.unlockLastHeard = unlockLastHeard;
    this.unlockStatus = unlockStatus;
    this.unlockTitle = unlockTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUnlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If parent is given, it only supplies layout params here; attaching happens next and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_unlock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUnlockBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // The first null lookup breaks out with id naming that view, and later ids are not checked.
    missingId: {
      id = R.id.unlockCloseButton;
      Button unlockCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (unlockCloseButton == null) {
        break missingId;
      }

      id = R.id.unlockConfirmButton;
      Button unlockConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (unlockConfirmButton == null) {
        break missingId;
      }

      id = R.id.unlockContext;
      TextView unlockContext = ViewBindings.findChildViewById(rootView, id);
      if (unlockContext == null) {
        break missingId;
      }

      id = R.id.unlockDetails;
      TextView unlockDetails = ViewBindings.findChildViewById(rootView, id);
      if (unlockDetails == null) {
        break missingId;
      }

      id = R.id.unlockLastHeard;
      TextView unlockLastHeard = ViewBindings.findChildViewById(rootView, id);
      if (unlockLastHeard == null) {
        break missingId;
      }

      id = R.id.unlockStatus;
      TextView unlockStatus = ViewBindings.findChildViewById(rootView, id);
      if (unlockStatus == null) {
        break missingId;
      }

      id = R.id.unlockTitle;
      TextView unlockTitle = ViewBindings.findChildViewById(rootView, id);
      if (unlockTitle == null) {
        break missingId;
      }

      // The ScrollView cast of the root runs only after all seven children were found, so a wrong
      // root type shows up as ClassCastException here.
      return new ActivityUnlockBinding((ScrollView) rootView, unlockCloseButton,
          unlockConfirmButton, unlockContext, unlockDetails, unlockLastHeard, unlockStatus,
          unlockTitle);
    }
    // Example: if unlockLastHeard is absent, id equals R.id.unlockLastHeard at the break, and the
    // message ends with its resource name id/unlockLastHeard.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
