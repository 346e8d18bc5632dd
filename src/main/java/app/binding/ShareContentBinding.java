/*
 * Gives typed final access to five image views, five text views and one nested ConstraintLayout
 * inside an inflated ConstraintLayout tree. bind looks up each child id in a fixed order and stops
 * at the first one absent, reporting it through a NullPointerException. Otherwise it passes all
 * views and the root to the constructor, which only stores them.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import res.R;

public final class ShareContentBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivLink;

  @NonNull
  public final ImageView ivPoster;

  @NonNull
  public final ImageView ivTopLine;

  @NonNull
  public final ImageView ivWechat;

  @NonNull
  public final ImageView ivWechatQuan;

  /**
   * Filled by bind with the same cast root stored in rootView; only a direct constructor call can
   * make the two differ.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Found by id among the descendants of the root, so it is a separate container inside the root,
   * not the root itself.
   */
  @NonNull
  public final ConstraintLayout shareContentLayout;

  @NonNull
  public final TextView tvLink;

  @NonNull
  public final TextView tvPoster;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvWechat;

  @NonNull
  public final TextView tvWechatQuan;

  /**
   * Parameter order must match the argument list in bind; the image views and the text views each
   * come as a run of five parameters of one type, so a swap within a run would still compile.
   */
  public ShareContentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivLink,
      @NonNull ImageView ivPoster, @NonNull ImageView ivTopLine, @NonNull ImageView ivWechat,
      @NonNull ImageView ivWechatQuan, @NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout shareContentLayout,
      @NonNull TextView tvLink, @NonNull TextView tvPoster, @NonNull TextView tvTitle,
      @NonNull TextView tvWechat, @NonNull TextView tvWechatQuan) {
    this.rootView = rootView;
    this.ivLink = ivLink;
    this.ivPoster = ivPoster;
    this.ivTopLine = ivTopLine;
    this.ivWechat = ivWechat;
    this.ivWechatQuan = ivWechatQuan;
    this.rootLayout = rootLayout;
    this.shareContentLayout = shareContentLayout;
    this.tvLink = tvLink;
    this.tvPoster = tvPoster;
    this.tvTitle = tvTitle;
    this.tvWechat = tvWechat;
    this.tvWechatQuan = tvWechatQuan;
  }

  @NonNull
  public static ShareContentBinding bind(@NonNull View rootView) {
    // Written before each lookup so that after a break it holds the id of the first view not
    // found, for example R.id.iv_poster when only that image is missing.
    int id;
    missingId: {
      id = R.id.iv_link;
      ImageView ivLink = ViewBindings.findChildViewById(rootView, id);
      if (ivLink == null) {
        break missingId;
      }

      id = R.id.iv_poster;
      ImageView ivPoster = ViewBindings.findChildViewById(rootView, id);
      if (ivPoster == null) {
        break missingId;
      }

      id = R.id.iv_top_line;
      ImageView ivTopLine = ViewBindings.findChildViewById(rootView, id);
      if (ivTopLine == null) {
        break missingId;
      }

      id = R.id.iv_wechat;
      ImageView ivWechat = ViewBindings.findChildViewById(rootView, id);
      if (ivWechat == null) {
        break missingId;
      }

      id = R.id.iv_wechat_quan;
      ImageView ivWechatQuan = ViewBindings.findChildViewById(rootView, id);
      if (ivWechatQuan == null) {
        break missingId;
      }

      // Cast placed after the image lookups: a root that is not a ConstraintLayout throws
      // ClassCastException only once those five views were found, and this local is the value
      // passed as rootLayout.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.share_content_layout;
      ConstraintLayout shareContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareContentLayout == null) {
        break missingId;
      }

      id = R.id.tv_link;
      TextView tvLink = ViewBindings.findChildViewById(rootView, id);
      if (tvLink == null) {
        break missingId;
      }

      id = R.id.tv_poster;
      TextView tvPoster = ViewBindings.findChildViewById(rootView, id);
      if (tvPoster == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_wechat;
      TextView tvWechat = ViewBindings.findChildViewById(rootView, id);
      if (tvWechat == null) {
        break missingId;
      }

      id = R.id.tv_wechat_quan;
      TextView tvWechatQuan = ViewBindings.findChildViewById(rootView, id);
      if (tvWechatQuan == null) {
        break missingId;
      }

      return new ShareContentBinding((ConstraintLayout) rootView, ivLink, ivPoster, ivTopLine,
          ivWechat, ivWechatQuan, root, shareContentLayout, tvLink, tvPoster, tvTitle, tvWechat,
          tvWechatQuan);
    }
    // Turns that id into its full resource name for the message, so the exception names the
    // missing layout entry rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
