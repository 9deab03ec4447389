/*
 * Binds the views of the activity_log layout to typed fields so callers can reach them without
 * repeated lookups. A caller either inflates the layout through an inflate method, which ends in
 * bind, or passes a view tree it already has to bind. bind looks up each required id under the
 * root and calls the constructor only once every lookup has returned a view, so each public field
 * points at a view of that one tree. A missing id stops binding with an exception that names the
 * id.
 */
package dev.dorvevel.cambium.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;

import dev.dorvevel.cambium.R;

public final class ActivityLogBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, whose return type narrows ViewBinding's View to
   * ScrollView; bind casts the root it is given to this class, so a root of any other class fails
   * there with ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Spinner appFilter;

  @NonNull
  public final Button backButton;

  @NonNull
  public final Button clearButton;

  @NonNull
  public final LinearLayout contentSection;

  @NonNull
  public final Spinner identityFilter;

  @NonNull
  public final LinearLayout lockedSection;

  @NonNull
  public final LinearLayout logContainer;

  @NonNull
  public final TextView logEmpty;

  @NonNull
  public final MaterialSwitch logToggle;

  @NonNull
  public final Spinner outcomeFilter;

  @NonNull
  public final Button shareReportButton;

  @NonNull
  public final Button unlockButton;

  private ActivityLogBinding(@NonNull ScrollView rootView, @NonNull Spinner appFilter,
      @NonNull Button backButton, @NonNull Button clearButton, @NonNull LinearLayout contentSection,
      @NonNull Spinner identityFilter, @NonNull LinearLayout lockedSection,
      @NonNull LinearLayout logContainer, @NonNull TextView logEmpty,
      @NonNull MaterialSwitch logToggle, @NonNull Spinner outcomeFilter,
      @NonNull Button shareReportButton, @NonNull Button unlockButton) {
    this.rootView = rootView;
    this.appFilter = appFilter;
    this.backButton = backButton;
    this.clearButton = clearButton;
    this.contentSection = contentSection;
    this.identityFilter = identityFilter;
    this.lockedSection = lockedSection;
    this.logContainer = logContainer;
    this.logEmpty = logEmpty;
    this.logToggle = logToggle;
    this.outcomeFilter = outcomeFilter;
    this.shareReportButton = shareReportButton;
    this.unlockButton = unlockButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no container to build layout params from, so the root's
   * layout_* attributes are dropped; use the three-argument form when the result goes into a known
   * container.
   */
  @NonNull
  public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attach is false, so the inflater builds the root's layout params
    // from the parent while leaving the root detached; the root, not the parent, then reaches
    // bind. parent must be non-null when attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id before its lookup, so a break leaves id holding the first view not
    // found. The lookups run in name order: if logEmpty and unlockButton were both absent, the
    // exception would name logEmpty. Because the result is assigned to a typed local, a view found
    // under the right id but of another class fails with ClassCastException instead.
    missingId: {
      id = R.id.appFilter;
      Spinner appFilter = ViewBindings.findChildViewById(rootView, id);
      if (appFilter == null) {
        break missingId;
      }

      id = R.id.backButton;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.clearButton;
      Button clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.contentSection;
      LinearLayout contentSection = ViewBindings.findChildViewById(rootView, id);
      if (contentSection == null) {
        break missingId;
      }

      id = R.id.identityFilter;
      Spinner identityFilter = ViewBindings.findChildViewById(rootView, id);
      if (identityFilter == null) {
        break missingId;
      }

      id = R.id.lockedSection;
      LinearLayout lockedSection = ViewBindings.findChildViewById(rootView, id);
      if (lockedSection == null) {
        break missingId;
      }

      id = R.id.logContainer;
      LinearLayout logContainer = ViewBindings.findChildViewById(rootView, id);
      if (logContainer == null) {
        break missingId;
      }

      id = R.id.logEmpty;
      TextView logEmpty = ViewBindings.findChildViewById(rootView, id);
      if (logEmpty == null) {
        break missingId;
      }

      id = R.id.logToggle;
      MaterialSwitch logToggle = ViewBindings.findChildViewById(rootView, id);
      if (logToggle == null) {
        break missingId;
      }

      id = R.id.outcomeFilter;
      Spinner outcomeFilter = ViewBindings.findChildViewById(rootView, id);
      if (outcomeFilter == null) {
        break missingId;
      }

      id = R.id.shareReportButton;
      Button shareReportButton = ViewBindings.findChildViewById(rootView, id);
      if (shareReportButton == null) {
        break missingId;
      }

      id = R.id.unlockButton;
      Button unlockButton = ViewBindings.findChildViewById(rootView, id);
      if (unlockButton == null) {
        break missingId;
      }

      return new ActivityLogBinding((ScrollView) rootView, appFilter, backButton, clearButton,
          contentSection, identityFilter, lockedSection, logContainer, logEmpty, logToggle,
          outcomeFilter, shareReportButton, unlockButton);
    }
    // Gives a readable name such as "dev.dorvevel.cambium:id/appFilter" rather than a raw
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
