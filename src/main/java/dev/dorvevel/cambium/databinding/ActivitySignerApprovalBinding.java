/*
 * Binds the signer-approval layout to typed view references. inflate builds the view tree from
 * R.layout.activity_signer_approval and hands its root to bind. bind looks up twenty-eight child
 * views by id, in a fixed order, and passes them with the root to the private constructor. The
 * resulting object holds one final field per view plus the root, so callers read views through
 * fields instead of repeated lookups. bind can also wrap a tree inflated elsewhere, but that root
 * must be a FrameLayout and every listed id must be present, or it throws before any binding
 * exists.
 */
package dev.dorvevel.cambium.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dev.dorvevel.cambium.R;

public final class ActivitySignerApprovalBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. It is the same view object bind received, cast to FrameLayout,
   * not a copy.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field below is final and set once by the constructor from bind's lookups, so none
   * is null on a built binding. A layout change that drops one of these ids makes bind throw
   * rather than leave a field empty.
   */
  @NonNull
  public final TextView appValue;

  @NonNull
  public final Spinner approvalLifetimePicker;

  @NonNull
  public final Spinner approvalScopePicker;

  @NonNull
  public final TextView approvalScopeSummary;

  /**
   * Typed as ScrollView, so the view with this id must be a ScrollView; otherwise the assignment
   * in bind fails with ClassCastException.
   */
  @NonNull
  public final ScrollView approvalScroll;

  @NonNull
  public final Button approveButton;

  @NonNull
  public final TextView batchCallerNote;

  @NonNull
  public final TextView batchPosition;

  @NonNull
  public final TextView callerLabel;

  @NonNull
  public final LinearLayout decisionGroup;

  @NonNull
  public final Button declineButton;

  @NonNull
  public final Button denyAlwaysLink;

  /**
   * Spinner lookups work the same way: a view with this id that is not a Spinner makes bind throw
   * ClassCastException, not the missing-view NullPointerException.
   */
  @NonNull
  public final Spinner identityPicker;

  @NonNull
  public final TextView identityRebindHint;

  @NonNull
  public final LinearLayout identityRow;

  @NonNull
  public final LinearLayout kindRow;

  @NonNull
  public final TextView kindValue;

  @NonNull
  public final TextView methodValue;

  @NonNull
  public final LinearLayout nativePermissionControls;

  @NonNull
  public final TextView nativeRememberNote;

  @NonNull
  public final LinearLayout permissionsRow;

  @NonNull
  public final TextView permissionsValue;

  @NonNull
  public final LinearLayout progressGroup;

  @NonNull
  public final Button requestDetailsButton;

  @NonNull
  public final TextView requestSummary;

  @NonNull
  public final TextView singleIdentityValue;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView webOneShotNote;

  /**
   * Private, so instances come only from bind, which has already found every argument. The
   * constructor itself does no checks and only stores each reference.
   */
  private ActivitySignerApprovalBinding(@NonNull FrameLayout rootView, @NonNull TextView appValue,
      @NonNull Spinner approvalLifetimePicker, @NonNull Spinner approvalScopePicker,
      @NonNull TextView approvalScopeSummary, @NonNull ScrollView approvalScroll,
      @NonNull Button approveButton, @NonNull TextView batchCallerNote,
      @NonNull TextView batchPosition, @NonNull TextView callerLabel,
      @NonNull LinearLayout decisionGroup, @NonNull Button declineButton,
      @NonNull Button denyAlwaysLink, @NonNull Spinner identityPicker,
      @NonNull TextView identityRebindHint, @NonNull LinearLayout identityRow,
      @NonNull LinearLayout kindRow, @NonNull TextView kindValue, @NonNull TextView methodValue,
      @NonNull LinearLayout nativePermissionControls, @NonNull TextView nativeRememberNote,
      @NonNull LinearLayout permissionsRow, @NonNull TextView permissionsValue,
      @NonNull LinearLayout progressGroup, @NonNull Button requestDetailsButton,
      @NonNull TextView requestSummary, @NonNull TextView singleIdentityValue,
      @NonNull TextView title, @NonNull TextView webOneShotNote) {
    this.rootView = rootView;
    this.appValue = appValue;
    this.approvalLifetimePicker = approvalLifetimePicker;
    this.approvalScopePicker = approvalScopePicker;
    this.approvalScopeSummary = approvalScopeSummary;
    this.approvalScroll = approvalScroll;
    this.approveButton = approveButton;
    this.batchCallerNote = batchCallerNote;
    this.batchPosition = batchPosition;
    this.callerLabel = callerLabel;
    this.decisionGroup = decisionGroup;
    this.declineButton = declineButton;
    this.denyAlwaysLink = denyAlwaysLink;
    this.identityPicker = identityPicker;
    this.identityRebindHint = identityRebindHint;
    this.identityRow = identityRow;
    this.kindRow = kindRow;
    this.kindValue = kindValue;
    this.methodValue = methodValue;
    this.nativePermissionControls = nativePermissionControls;
    this.nativeRememberNote = nativeRememberNote;
    this.permissionsRow = permissionsRow;
    this.permissionsValue = permissionsValue;
    this.progressGroup = progressGroup;
    this.requestDetailsButton = requestDetailsButton;
    this.requestSummary = requestSummary;
    this.singleIdentityValue = singleIdentityValue;
    this.title = title;
    this.webOneShotNote = webOneShotNote;
  }

  /**
   * Narrows ViewBinding.getRoot's return type to FrameLayout, so callers get FrameLayout methods
   * without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so no layout params come from a container and nothing is attached;
   * the caller must place getRoot() itself.
   */
  @NonNull
  public static ActivitySignerApprovalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because the code calls
   * parent.addView on it.
   */
  @NonNull
  public static ActivitySignerApprovalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when asked to attach. Passing parent still
    // lets the inflater build layout params for the root from it. Attaching separately below keeps
    // the returned view the layout root rather than the parent that inflate would return with
    // attachToRoot true.
    View root = inflater.inflate(R.layout.activity_signer_approval, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Routes through bind so freshly inflated trees and trees built elsewhere get the same lookups
    // and the same failure on a missing id.
    return bind(root);
  }

  /**
   * Fails fast: views are looked up in the order written, and the first id that resolves to null
   * stops the search. Only that one is reported, even if several are missing.
   */
  @NonNull
  public static ActivitySignerApprovalBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Labelled block used as a forward jump. break missingId skips the constructor call and lands
    // on the error path, with id still holding the failed lookup's value.
    missingId: {
      id = R.id.appValue;
      // Each step assigns id before its lookup, which keeps id accurate at a break. The generic
      // result is cast to the local's type here, so a view of the wrong type throws
      // ClassCastException at this assignment.
      TextView appValue = ViewBindings.findChildViewById(rootView, id);
      if (appValue == null) {
        break missingId;
      }

      id = R.id.approvalLifetimePicker;
      Spinner approvalLifetimePicker = ViewBindings.findChildViewById(rootView, id);
      if (approvalLifetimePicker == null) {
        break missingId;
      }

      id = R.id.approvalScopePicker;
      Spinner approvalScopePicker = ViewBindings.findChildViewById(rootView, id);
      if (approvalScopePicker == null) {
        break missingId;
      }

      id = R.id.approvalScopeSummary;
      TextView approvalScopeSummary = ViewBindings.findChildViewById(rootView, id);
      if (approvalScopeSummary == null) {
        break missingId;
      }

      id = R.id.approvalScroll;
      ScrollView approvalScroll = ViewBindings.findChildViewById(rootView, id);
      if (approvalScroll == null) {
        break missingId;
      }

      id = R.id.approveButton;
      Button approveButton = ViewBindings.findChildViewById(rootView, id);
      if (approveButton == null) {
        break missingId;
      }

      id = R.id.batchCallerNote;
      TextView batchCallerNote = ViewBindings.findChildViewById(rootView, id);
      if (batchCallerNote == null) {
        break missingId;
      }

      id = R.id.batchPosition;
      TextView batchPosition = ViewBindings.findChildViewById(rootView, id);
      if (batchPosition == null) {
        break missingId;
      }

      id = R.id.callerLabel;
      TextView callerLabel = ViewBindings.findChildViewById(rootView, id);
      if (callerLabel == null) {
        break missingId;
      }

      id = R.id.decisionGroup;
      LinearLayout decisionGroup = ViewBindings.findChildViewById(rootView, id);
      if (decisionGroup == null) {
        break missingId;
      }

      id = R.id.declineButton;
      Button declineButton = ViewBindings.findChildViewById(rootView, id);
      if (declineButton == null) {
        break missingId;
      }

      id = R.id.denyAlwaysLink;
      Button denyAlwaysLink = ViewBindings.findChildViewById(rootView, id);
      if (denyAlwaysLink == null) {
        break missingId;
      }

      id = R.id.identityPicker;
      Spinner identityPicker = ViewBindings.findChildViewById(rootView, id);
      if (identityPicker == null) {
        break missingId;
      }

      id = R.id.identityRebindHint;
      TextView identityRebindHint = ViewBindings.findChildViewById(rootView, id);
      if (identityRebindHint == null) {
        break missingId;
      }

      id = R.id.identityRow;
      LinearLayout identityRow = ViewBindings.findChildViewById(rootView, id);
      if (identityRow == null) {
        break missingId;
      }

      id = R.id.kindRow;
      LinearLayout kindRow = ViewBindings.findChildViewById(rootView, id);
      if (kindRow == null) {
        break missingId;
      }

      id = R.id.kindValue;
      TextView kindValue = ViewBindings.findChildViewById(rootView, id);
      if (kindValue == null) {
        break missingId;
      }

      id = R.id.methodValue;
      TextView methodValue = ViewBindings.findChildViewById(rootView, id);
      if (methodValue == null) {
        break missingId;
      }

      id = R.id.nativePermissionControls;
      LinearLayout nativePermissionControls = ViewBindings.findChildViewById(rootView, id);
      if (nativePermissionControls == null) {
        break missingId;
      }

      id = R.id.nativeRememberNote;
      TextView nativeRememberNote = ViewBindings.findChildViewById(rootView, id);
      if (nativeRememberNote == null) {
        break missingId;
      }

      id = R.id.permissionsRow;
      LinearLayout permissionsRow = ViewBindings.findChildViewById(rootView, id);
      if (permissionsRow == null) {
        break missingId;
      }

      id = R.id.permissionsValue;
      TextView permissionsValue = ViewBindings.findChildViewById(rootView, id);
      if (permissionsValue == null) {
        break missingId;
      }

      id = R.id.progressGroup;
      LinearLayout progressGroup = ViewBindings.findChildViewById(rootView, id);
      if (progressGroup == null) {
        break missingId;
      }

      id = R.id.requestDetailsButton;
      Button requestDetailsButton = ViewBindings.findChildViewById(rootView, id);
      if (requestDetailsButton == null) {
        break missingId;
      }

      id = R.id.requestSummary;
      TextView requestSummary = ViewBindings.findChildViewById(rootView, id);
      if (requestSummary == null) {
        break missingId;
      }

      id = R.id.singleIdentityValue;
      TextView singleIdentityValue = ViewBindings.findChildViewById(rootView, id);
      if (singleIdentityValue == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.webOneShotNote;
      TextView webOneShotNote = ViewBindings.findChildViewById(rootView, id);
      if (webOneShotNote == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is cast, not looked up, so a root that
      // is not a FrameLayout throws ClassCastException here, after all children were found.
      return new ActivitySignerApprovalBinding((FrameLayout) rootView, appValue,
          approvalLifetimePicker, approvalScopePicker, approvalScopeSummary, approvalScroll,
          approveButton, batchCallerNote, batchPosition, callerLabel, decisionGroup, declineButton,
          denyAlwaysLink, identityPicker, identityRebindHint, identityRow, kindRow, kindValue,
          methodValue, nativePermissionControls, nativeRememberNote, permissionsRow,
          permissionsValue, progressGroup, requestDetailsButton, requestSummary,
          singleIdentityValue, title, webOneShotNote);
    }
    // getResourceName turns the numeric id into its package:type/entry form to keep the message
    // readable. For example, a missing approvalScopePicker yields a name ending in
    // id/approvalScopePicker.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals the missing view with NullPointerException; no partially filled binding is ever
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
