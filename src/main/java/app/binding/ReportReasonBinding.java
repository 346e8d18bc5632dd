/*
 * Wraps an inflated ConstraintLayout tree so a ComposeView, a RecyclerView, a nested
 * ConstraintLayout and a TextView inside it are reachable as typed final fields. bind looks up
 * these four child ids in order and stops at the first one missing, throwing a
 * NullPointerException that names it. Otherwise it passes the views and the root to the
 * constructor, which only stores them.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import res.R;

public final class ReportReasonBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ComposeView communityBox;

  @NonNull
  public final ConstraintLayout submitLayout;

  @NonNull
  public final RecyclerView reasonList;

  /**
   * Set by bind to the cast root, the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView commentTitle;

  public ReportReasonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView communityBox, @NonNull ConstraintLayout submitLayout,
      @NonNull RecyclerView reasonList, @NonNull ConstraintLayout container,
      @NonNull TextView commentTitle) {
    this.rootView = rootView;
    this.communityBox = communityBox;
    this.submitLayout = submitLayout;
    this.reasonList = reasonList;
    this.container = container;
    this.commentTitle = commentTitle;
  }

  @NonNull
  public static ReportReasonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.community_box;
      ComposeView communityBox = ViewBindings.findChildViewById(rootView, id);
      if (communityBox == null) {
        break missingId;
      }

      id = R.id.layout_submit;
      ConstraintLayout submitLayout = ViewBindings.findChildViewById(rootView, id);
      if (submitLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view_reason;
      RecyclerView reasonList = ViewBindings.findChildViewById(rootView, id);
      if (reasonList == null) {
        break missingId;
      }

      // If rootView is not a ConstraintLayout this cast throws ClassCastException, but only after
      // the three lookups above succeeded.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.tv_comment_title;
      TextView commentTitle = ViewBindings.findChildViewById(rootView, id);
      if (commentTitle == null) {
        break missingId;
      }

      return new ReportReasonBinding((ConstraintLayout) rootView, communityBox, submitLayout,
          reasonList, container, commentTitle);
    }
    // Reached only through a break, with id naming the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
