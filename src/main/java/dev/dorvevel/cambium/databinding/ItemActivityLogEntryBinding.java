/*
 * Gives typed access to the views of the item_activity_log_entry layout: a LinearLayout root and
 * six TextViews held in final fields. Both inflate overloads inflate that layout and pass its root
 * to bind. bind looks up each TextView by id and constructs the binding only once all six are
 * found. If any is absent, bind throws a NullPointerException naming that view's resource, so an
 * id dropped or renamed in the layout fails when the row is bound rather than on later use.
 */
package dev.dorvevel.cambium.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dev.dorvevel.cambium.R;

public final class ItemActivityLogEntryBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the given view to LinearLayout, so a layout whose root is
   * another type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView logAppValue;

  @NonNull
  public final TextView logDiagnosticsValue;

  @NonNull
  public final TextView logIdentityValue;

  @NonNull
  public final TextView logMethodValue;

  @NonNull
  public final TextView logOutcomeValue;

  @NonNull
  public final TextView logTimestampValue;

  private ItemActivityLogEntryBinding(@NonNull LinearLayout rootView, @NonNull TextView logAppValue,
      @NonNull TextView logDiagnosticsValue, @NonNull TextView logIdentityValue,
      @NonNull TextView logMethodValue, @NonNull TextView logOutcomeValue,
      @NonNull TextView logTimestampValue) {
    this.rootView = rootView;
    this.logAppValue = logAppValue;
    this.logDiagnosticsValue = logDiagnosticsValue;
    this.logIdentityValue = logIdentityValue;
    this.logMethodValue = logMethodValue;
    this.logOutcomeValue = logOutcomeValue;
    this.logTimestampValue = logTimestampValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemActivityLogEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemActivityLogEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the item's own root rather than parent, which is
    // the view bind must receive. parent still supplies layout params, and attaching happens
    // through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_activity_log_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemActivityLogEntryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out with id still holding the view just sought. If logAppValue and
    // logDiagnosticsValue are found but logIdentityValue is not, the throw below reports
    // R.id.logIdentityValue.
    missingId: {
      id = R.id.logAppValue;
      TextView logAppValue = ViewBindings.findChildViewById(rootView, id);
      if (logAppValue == null) {
        break missingId;
      }

      id = R.id.logDiagnosticsValue;
      TextView logDiagnosticsValue = ViewBindings.findChildViewById(rootView, id);
      if (logDiagnosticsValue == null) {
        break missingId;
      }

      id = R.id.logIdentityValue;
      TextView logIdentityValue = ViewBindings.findChildViewById(rootView, id);
      if (logIdentityValue == null) {
        break missingId;
      }

      id = R.id.logMethodValue;
      TextView logMethodValue = ViewBindings.findChildViewById(rootView, id);
      if (logMethodValue == null) {
        break missingId;
      }

      id = R.id.logOutcomeValue;
      TextView logOutcomeValue = ViewBindings.findChildViewById(rootView, id);
      if (logOutcomeValue == null) {
        break missingId;
      }

      id = R.id.logTimestampValue;
      TextView logTimestampValue = ViewBindings.findChildViewById(rootView, id);
      if (logTimestampValue == null) {
        break missingId;
      }

      return new ItemActivityLogEntryBinding((LinearLayout) rootView, logAppValue,
          logDiagnosticsValue, logIdentityValue, logMethodValue, logOutcomeValue,
          logTimestampValue);
    }
    // getResourceName turns the numeric id into a package:type/entry name, so the message shows
    // the missing view's name rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
