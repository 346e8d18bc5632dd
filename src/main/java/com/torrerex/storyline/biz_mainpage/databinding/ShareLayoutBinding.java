/*
 * Binds the views of the share sheet layout to typed fields, so callers can reach its close and
 * link icons, two share targets, title and content container without repeated lookups. The inflate
 * overloads create the view tree from the layout resource and hand it to bind. bind looks up each
 * required child by ID and builds the immutable binding. If any child is absent, bind aborts with
 * a NullPointerException naming that child's ID. getRoot returns the inflated top-level
 * ConstraintLayout.
 */
package com.torrerex.storyline.biz_mainpage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrerex.storyline.biz_mainpage.R;

public final class ShareLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivLink;

  @NonNull
  public final ImageView ivTopLine;

  @NonNull
  public final ImageView ivWechat;

  @NonNull
  public final ImageView ivWechatQuan;

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ConstraintLayout shareContentLayout;

  @NonNull
  public final TextView tvLink;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvWechat;

  @NonNull
  public final TextView tvWechatQuan;

  private ShareLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivClose,
      @NonNull ImageView ivLink, @NonNull ImageView ivTopLine, @NonNull ImageView ivWechat,
      @NonNull ImageView ivWechatQuan, @NonNull ConstraintLayout root,
      @NonNull ConstraintLayout shareContentLayout, @NonNull TextView tvLink,
      @NonNull TextView tvTitle, @NonNull TextView tvWechat, @NonNull TextView tvWechatQuan) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivLink = ivLink;
    this.ivTopLine = ivTopLine;
    this.ivWechat = ivWechat;
    this.ivWechatQuan = ivWechatQuan;
    this.root = root;
    this.shareContentLayout = shareContentLayout;
    this.tvLink = tvLink;
    this.tvTitle = tvTitle;
    this.tvWechat = tvWechat;
    this.tvWechatQuan = tvWechatQuan;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container, and the caller
    // must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from the parent, while the
    // view is added only when attachToParent asks for it below.
    View root = inflater.inflate(R.layout.share_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup first writes its resource ID into id, so when a lookup returns null the break
    // leaves id naming exactly that child. Lookups run in field order and stop at the first
    // missing child.
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_link;
      ImageView ivLink = ViewBindings.findChildViewById(rootView, id);
      if (ivLink == null) {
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

      // The root is cast directly rather than looked up, so a layout whose top-level element is
      // not a ConstraintLayout fails here with a ClassCastException.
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

      return new ShareLayoutBinding((ConstraintLayout) rootView, ivClose, ivLink, ivTopLine,
          ivWechat, ivWechatQuan, root, shareContentLayout, tvLink, tvTitle, tvWechat,
          tvWechatQuan);
    }
    // Reached only through a break, this resolves the ID of the first missing child to its
    // resource name. For example, a layout lacking iv_link yields a message ending in that
    // resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
