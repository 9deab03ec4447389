/*
 * Binds the views of the activity_main layout to typed public fields, one for each required id
 * plus the private root. Callers get an instance either from inflate, which inflates the layout
 * and hands the root to bind, or from bind on a tree they already hold. bind finds all 25 views
 * under the root before the private constructor runs, so a binding either has every field set to a
 * view of that tree or is never created. If any id has no view, bind throws and names that id; a
 * view of the wrong class or a root that is not a ScrollView ends in ClassCastException.
 */
package dev.dorvevel.cambium.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

import dev.dorvevel.cambium.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ScrollView rather than a plain View; bind casts the given root to
   * that class, so the layout's top element must be a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button activityLogButton;

  /**
   * Both MaterialSwitch fields require the layout to declare Material Components switches under
   * appLockToggle and keepAliveToggle; a platform switch there would fail the typed assignment in
   * bind.
   */
  @NonNull
  public final MaterialSwitch appLockToggle;

  @NonNull
  public final TextView appLockUnavailableHint;

  /**
   * bunkerInput and labelInput must be the TextInputEditText itself under these ids, not a
   * wrapping TextInputLayout, or the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextInputEditText bunkerInput;

  @NonNull
  public final TextView cameraHint;

  /**
   * The LinearLayout fields, containers and sections alike, need that exact class or a subclass in
   * the layout; any other ViewGroup under the id fails in bind.
   */
  @NonNull
  public final LinearLayout connectedAppsContainer;

  @NonNull
  public final TextView connectedAppsEmpty;

  @NonNull
  public final LinearLayout contentSection;

  @NonNull
  public final MaterialSwitch keepAliveToggle;

  @NonNull
  public final TextInputEditText labelInput;

  @NonNull
  public final LinearLayout lockedSection;

  @NonNull
  public final TextView notificationHint;

  @NonNull
  public final Button pairButton;

  @NonNull
  public final LinearLayout pairedSection;

  @NonNull
  public final TextView pairingError;

  /**
   * Bound as a LinearLayout, so callers get the layout element declared under this id rather than
   * any progress widget it may hold.
   */
  @NonNull
  public final LinearLayout pairingProgress;

  @NonNull
  public final LinearLayout pairingSection;

  @NonNull
  public final LinearLayout pairingsListContainer;

  @NonNull
  public final Button scanButton;

  @NonNull
  public final TextView statusValue;

  @NonNull
  public final Button unlockBatteryButton;

  @NonNull
  public final LinearLayout unlockBoardsContainer;

  @NonNull
  public final Button unlockButton;

  @NonNull
  public final LinearLayout unlockSection;

  @NonNull
  public final Button unpairAllButton;

  /**
   * Called only from bind, after every lookup has succeeded; the parameter order must match the
   * argument order in bind's return statement, since most parameters share a type and a swap would
   * still compile.
   */
  private ActivityMainBinding(@NonNull ScrollView rootView, @NonNull Button activityLogButton,
      @NonNull MaterialSwitch appLockToggle, @NonNull TextView appLockUnavailableHint,
      @NonNull TextInputEditText bunkerInput, @NonNull TextView cameraHint,
      @NonNull LinearLayout connectedAppsContainer, @NonNull TextView connectedAppsEmpty,
      @NonNull LinearLayout contentSection, @NonNull MaterialSwitch keepAliveToggle,
      @NonNull TextInputEditText labelInput, @NonNull LinearLayout lockedSection,
      @NonNull TextView notificationHint, @NonNull Button pairButton,
      @NonNull LinearLayout pairedSection, @NonNull TextView pairingError,
      @NonNull LinearLayout pairingProgress, @NonNull LinearLayout pairingSection,
      @NonNull LinearLayout pairingsListContainer, @NonNull Button scanButton,
      @NonNull TextView statusValue, @NonNull Button unlockBatteryButton,
      @NonNull LinearLayout unlockBoardsContainer, @NonNull Button unlockButton,
      @NonNull LinearLayout unlockSection, @NonNull Button unpairAllButton) {
    this.rootView = rootView;
    this.activityLogButton = activityLogButton;
    this.appLockToggle = appLockToggle;
    this.appLockUnavailableHint = appLockUnavailableHint;
    this.bunkerInput = bunkerInput;
    this.cameraHint = cameraHint;
    this.connectedAppsContainer = connectedAppsContainer;
    this.connectedAppsEmpty = connectedAppsEmpty;
    this.contentSection = contentSection;
    this.keepAliveToggle = keepAliveToggle;
    this.labelInput = labelInput;
    this.lockedSection = lockedSection;
    this.notificationHint = notificationHint;
    this.pairButton = pairButton;
    this.pairedSection = pairedSection;
    this.pairingError = pairingError;
    this.pairingProgress = pairingProgress;
    this.pairingSection = pairingSection;
    this.pairingsListContainer = pairingsListContainer;
    this.scanButton = scanButton;
    this.statusValue = statusValue;
    this.unlockBatteryButton = unlockBatteryButton;
    this.unlockBoardsContainer = unlockBoardsContainer;
    this.unlockButton = unlockButton;
    this.unlockSection = unlockSection;
    this.unpairAllButton = unpairAllButton;
  }

  /**
   * Overrides ViewBinding's View-typed getRoot with the narrower ScrollView, so callers can use
   * scroll methods without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attach; the root gets no layout params
   * from a container, so its layout_* attributes are ignored.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so LayoutInflater returns the inflated root rather than
    // the parent; with a parent given it still builds matching layout params, and attaching is
    // then done by addView. attachToParent true with a null parent throws when addView is called.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup skip straight past the constructor with id still
    // set to the view that was missing. Lookups go in name order, so with cameraHint and
    // scanButton both absent only cameraHint is reported, and the later views are never searched.
    // A found view of the wrong class throws ClassCastException at its assignment instead of
    // breaking out.
    missingId: {
      id = R.id.activityLogButton;
      Button activityLogButton = ViewBindings.findChildViewById(rootView, id);
      if (activityLogButton == null) {
        break missingId;
      }

      id = R.id.appLockToggle;
      MaterialSwitch appLockToggle = ViewBindings.findChildViewById(rootView, id);
      if (appLockToggle == null) {
        break missingId;
      }

      id = R.id.appLockUnavailableHint;
      TextView appLockUnavailableHint = ViewBindings.findChildViewById(rootView, id);
      if (appLockUnavailableHint == null) {
        break missingId;
      }

      id = R.id.bunkerInput;
      TextInputEditText bunkerInput = ViewBindings.findChildViewById(rootView, id);
      if (bunkerInput == null) {
        break missingId;
      }

      id = R.id.cameraHint;
      TextView cameraHint = ViewBindings.findChildViewById(rootView, id);
      if (cameraHint == null) {
        break missingId;
      }

      id = R.id.connectedAppsContainer;
      LinearLayout connectedAppsContainer = ViewBindings.findChildViewById(rootView, id);
      if (connectedAppsContainer == null) {
        break missingId;
      }

      id = R.id.connectedAppsEmpty;
      TextView connectedAppsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (connectedAppsEmpty == null) {
        break missingId;
      }

      id = R.id.contentSection;
      LinearLayout contentSection = ViewBindings.findChildViewById(rootView, id);
      if (contentSection == null) {
        break missingId;
      }

      id = R.id.keepAliveToggle;
      MaterialSwitch keepAliveToggle = ViewBindings.findChildViewById(rootView, id);
      if (keepAliveToggle == null) {
        break missingId;
      }

      id = R.id.labelInput;
      TextInputEditText labelInput = ViewBindings.findChildViewById(rootView, id);
      if (labelInput == null) {
        break missingId;
      }

      id = R.id.lockedSection;
      LinearLayout lockedSection = ViewBindings.findChildViewById(rootView, id);
      if (lockedSection == null) {
        break missingId;
      }

      id = R.id.notificationHint;
      TextView notificationHint = ViewBindings.findChildViewById(rootView, id);
      if (notificationHint == null) {
        break missingId;
      }

      id = R.id.pairButton;
      Button pairButton = ViewBindings.findChildViewById(rootView, id);
      if (pairButton == null) {
        break missingId;
      }

      id = R.id.pairedSection;
      LinearLayout pairedSection = ViewBindings.findChildViewById(rootView, id);
      if (pairedSection == null) {
        break missingId;
      }

      id = R.id.pairingError;
      TextView pairingError = ViewBindings.findChildViewById(rootView, id);
      if (pairingError == null) {
        break missingId;
      }

      id = R.id.pairingProgress;
      LinearLayout pairingProgress = ViewBindings.findChildViewById(rootView, id);
      if (pairingProgress == null) {
        break missingId;
      }

      id = R.id.pairingSection;
      LinearLayout pairingSection = ViewBindings.findChildViewById(rootView, id);
      if (pairingSection == null) {
        break missingId;
      }

      id = R.id.pairingsListContainer;
      LinearLayout pairingsListContainer = ViewBindings.findChildViewById(rootView, id);
      if (pairingsListContainer == null) {
        break missingId;
      }

      id = R.id.scanButton;
      Button scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.statusValue;
      TextView statusValue = ViewBindings.findChildViewById(rootView, id);
      if (statusValue == null) {
        break missingId;
      }

      id = R.id.unlockBatteryButton;
      Button unlockBatteryButton = ViewBindings.findChildViewById(rootView, id);
      if (unlockBatteryButton == null) {
        break missingId;
      }

      id = R.id.unlockBoardsContainer;
      LinearLayout unlockBoardsContainer = ViewBindings.findChildViewById(rootView, id);
      if (unlockBoardsContainer == null) {
        break missingId;
      }

      id = R.id.unlockButton;
      Button unlockButton = ViewBindings.findChildViewById(rootView, id);
      if (unlockButton == null) {
        break missingId;
      }

      id = R.id.unlockSection;
      LinearLayout unlockSection = ViewBindings.findChildViewById(rootView, id);
      if (unlockSection == null) {
        break missingId;
      }

      id = R.id.unpairAllButton;
      Button unpairAllButton = ViewBindings.findChildViewById(rootView, id);
      if (unpairAllButton == null) {
        break missingId;
      }

      // The root cast happens only after all 25 lookups succeed, so a missing id is reported
      // before a wrong root class would be.
      return new ActivityMainBinding((ScrollView) rootView, activityLogButton, appLockToggle,
          appLockUnavailableHint, bunkerInput, cameraHint, connectedAppsContainer,
          connectedAppsEmpty, contentSection, keepAliveToggle, labelInput, lockedSection,
          notificationHint, pairButton, pairedSection, pairingError, pairingProgress, pairingSection,
          pairingsListContainer, scanButton, statusValue, unlockBatteryButton, unlockBoardsContainer,
          unlockButton, unlockSection, unpairAllButton);
    }
    // getResourceName turns the numeric id into a name like
    // "dev.dorvevel.cambium:id/pairButton", so the exception names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    // Binding never returns null; a layout without one of the required ids fails here at bind time
    // rather than later when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
