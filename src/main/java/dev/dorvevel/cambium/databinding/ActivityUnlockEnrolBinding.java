/*
 * Binds the unlock-enrolment layout to typed view references. inflate creates the tree from
 * R.layout.activity_unlock_enrol and hands its root to bind, which resolves eighteen child views
 * by id in a fixed order. bind passes them with the root to the private constructor, and callers
 * then read the views through final fields. The root must be a ScrollView and every id must
 * resolve; otherwise bind throws instead of returning a partial binding.
 */
package dev.dorvevel.cambium.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dev.dorvevel.cambium.R;

public final class ActivityUnlockEnrolBinding implements ViewBinding {
  /**
   * The same view bind was given, cast to ScrollView rather than copied, and returned as is by
   * getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The public fields are seven Buttons, ten TextViews and one ImageView. All are final, assigned
   * once by the constructor, and non-null on any binding bind returns.
   */
  @NonNull
  public final Button enrolBatteryButton;

  @NonNull
  public final TextView enrolBody;

  @NonNull
  public final TextView enrolCheckCode;

  @NonNull
  public final TextView enrolCheckCodeHint;

  @NonNull
  public final TextView enrolCheckCodeLabel;

  @NonNull
  public final TextView enrolCode;

  @NonNull
  public final Button enrolConfirmButton;

  @NonNull
  public final Button enrolCopyButton;

  @NonNull
  public final Button enrolDoneButton;

  /**
   * The only ImageView here. bind's assignment fails with ClassCastException if the view under
   * this id is of another type.
   */
  @NonNull
  public final ImageView enrolQr;

  @NonNull
  public final Button enrolRetryButton;

  @NonNull
  public final Button enrolScanButton;

  @NonNull
  public final TextView enrolShowCodeBody;

  @NonNull
  public final Button enrolShowCodeButton;

  @NonNull
  public final TextView enrolStatus;

  @NonNull
  public final TextView enrolTitle;

  @NonNull
  public final TextView enrolWords;

  @NonNull
  public final TextView enrolWordsHint;

  /**
   * Private, so the only way to get an instance is bind, which has already checked every argument
   * for null. This constructor stores the references without further checks.
   */
  private ActivityUnlockEnrolBinding(@NonNull ScrollView rootView,
      @NonNull Button enrolBatteryButton, @NonNull TextView enrolBody,
      @NonNull TextView enrolCheckCode, @NonNull TextView enrolCheckCodeHint,
      @NonNull TextView enrolCheckCodeLabel, @NonNull TextView enrolCode,
      @NonNull Button enrolConfirmButton, @NonNull Button enrolCopyButton,
      @NonNull Button enrolDoneButton, @NonNull ImageView enrolQr, @NonNull Button enrolRetryButton,
      @NonNull Button enrolScanButton, @NonNull TextView enrolShowCodeBody,
      @NonNull Button enrolShowCodeButton, @NonNull TextView enrolStatus,
      @NonNull TextView enrolTitle, @NonNull TextView enrolWords,
      @NonNull TextView enrolWordsHint) {
    this.rootView = rootView;
    this.enrolBatteryButton = enrolBatteryButton;
    this.enrolBody = enrolBody;
    this.enrolCheckCode = enrolCheckCode;
    this.enrolCheckCodeHint = enrolCheckCodeHint;
    this.enrolCheckCodeLabel = enrolCheckCodeLabel;
    this.enrolCode = enrolCode;
    this.enrolConfirmButton = enrolConfirmButton;
    this.enrolCopyButton = enrolCopyButton;
    this.enrolDoneButton = enrolDoneButton;
    this.enrolQr = enrolQr;
    this.enrolRetryButton = enrolRetryButton;
    this.enrolScanButton = enrolScanButton;
    this.enrolShowCodeBody = enrolShowCodeBody;
    this.enrolShowCodeButton = enrolShowCodeButton;
    this.enrolStatus = enrolStatus;
    this.enrolTitle = enrolTitle;
    this.enrolWords = enrolWords;
    this.enrolWordsHint = enrolWordsHint;
  }

  /**
   * Narrows ViewBinding.getRoot to ScrollView, so callers can use ScrollView methods on the root
   * without casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUnlockEnrolBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root gets no container layout params and
    // the caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUnlockEnrolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so the inflater can derive layout params for the root. attachToRoot stays
    // false so the returned view is the layout root, not the parent.
    View root = inflater.inflate(R.layout.activity_unlock_enrol, parent, false);
    // Precondition: attachToParent true requires a non-null parent, since parent.addView is called
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUnlockEnrolBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Each failed lookup jumps past the constructor to the error path below. Because id is set
    // before every lookup, it always names the view that was not found.
    missingId: {
      id = R.id.enrolBatteryButton;
      Button enrolBatteryButton = ViewBindings.findChildViewById(rootView, id);
      if (enrolBatteryButton == null) {
        break missingId;
      }

      id = R.id.enrolBody;
      TextView enrolBody = ViewBindings.findChildViewById(rootView, id);
      if (enrolBody == null) {
        break missingId;
      }

      id = R.id.enrolCheckCode;
      TextView enrolCheckCode = ViewBindings.findChildViewById(rootView, id);
      if (enrolCheckCode == null) {
        break missingId;
      }

      id = R.id.enrolCheckCodeHint;
      TextView enrolCheckCodeHint = ViewBindings.findChildViewById(rootView, id);
      if (enrolCheckCodeHint == null) {
        break missingId;
      }

      id = R.id.enrolCheckCodeLabel;
      TextView enrolCheckCodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (enrolCheckCodeLabel == null) {
        break missingId;
      }

      id = R.id.enrolCode;
      TextView enrolCode = ViewBindings.findChildViewById(rootView, id);
      if (enrolCode == null) {
        break missingId;
      }

      id = R.id.enrolConfirmButton;
      Button enrolConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (enrolConfirmButton == null) {
        break missingId;
      }

      id = R.id.enrolCopyButton;
      Button enrolCopyButton = ViewBindings.findChildViewById(rootView, id);
      if (enrolCopyButton == null) {
        break missingId;
      }

      id = R.id.enrolDoneButton;
      Button enrolDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (enrolDoneButton == null) {
        break missingId;
      }

      id = R.id.enrolQr;
      // findChildViewById is generic, so the cast to ImageView happens at this assignment; a view
      // of another type with this id throws here, before the null check.
      ImageView enrolQr = ViewBindings.findChildViewById(rootView, id);
      if (enrolQr == null) {
        break missingId;
      }

      id = R.id.enrolRetryButton;
      Button enrolRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (enrolRetryButton == null) {
        break missingId;
      }

      id = R.id.enrolScanButton;
      Button enrolScanButton = ViewBindings.findChildViewById(rootView, id);
      if (enrolScanButton == null) {
        break missingId;
      }

      id = R.id.enrolShowCodeBody;
      TextView enrolShowCodeBody = ViewBindings.findChildViewById(rootView, id);
      if (enrolShowCodeBody == null) {
        break missingId;
      }

      id = R.id.enrolShowCodeButton;
      Button enrolShowCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (enrolShowCodeButton == null) {
        break missingId;
      }

      id = R.id.enrolStatus;
      TextView enrolStatus = ViewBindings.findChildViewById(rootView, id);
      if (enrolStatus == null) {
        break missingId;
      }

      id = R.id.enrolTitle;
      TextView enrolTitle = ViewBindings.findChildViewById(rootView, id);
      if (enrolTitle == null) {
        break missingId;
      }

      id = R.id.enrolWords;
      TextView enrolWords = ViewBindings.findChildViewById(rootView, id);
      if (enrolWords == null) {
        break missingId;
      }

      id = R.id.enrolWordsHint;
      TextView enrolWordsHint = ViewBindings.findChildViewById(rootView, id);
      if (enrolWordsHint == null) {
        break missingId;
      }

      // Runs only after all eighteen lookups succeed. The root cast comes last, so a root that is
      // not a ScrollView fails only after every child was found.
      return new ActivityUnlockEnrolBinding((ScrollView) rootView, enrolBatteryButton, enrolBody,
          enrolCheckCode, enrolCheckCodeHint, enrolCheckCodeLabel, enrolCode, enrolConfirmButton,
          enrolCopyButton, enrolDoneButton, enrolQr, enrolRetryButton, enrolScanButton,
          enrolShowCodeBody, enrolShowCodeButton, enrolStatus, enrolTitle, enrolWords,
          enrolWordsHint);
    }
    // Example: if every view but enrolWordsHint is found, id is R.id.enrolWordsHint, the last
    // lookup, at the break. The message then ends with id/enrolWordsHint.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports only the first missing view in lookup order, even if later ones are absent too.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
